package proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.net.Proxy;
import java.net.URI;
import java.util.List;

public class NoProxySelectorTest {
    @Test
    public void everyUriConnectsDirectly() {
        assertEquals(List.of(Proxy.NO_PROXY), NoProxySelector.instance.select(URI.create("https://example.com/update")));
        assertThrows(IllegalArgumentException.class, () -> NoProxySelector.instance.select(null));
    }
}
