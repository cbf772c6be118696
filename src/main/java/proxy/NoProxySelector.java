/*
 * Proxy selector that routes every connection directly: select answers each non-null URI with a
 * one-element list holding NO_PROXY, and connectFailed does nothing because there is no proxy to
 * skip or retry.
 */
package proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    /**
     * One shared instance serves every caller, since the selector keeps no state.
     */
    public static final NoProxySelector instance = new NoProxySelector();

    @Override // java.net.ProxySelector
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException iOException) {
    }

    /**
     * Every non-null URI connects directly. A null URI is refused, as ProxySelector requires.
     */
    @Override // java.net.ProxySelector
    public final List select(URI uri) {
        if (uri != null) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        throw new IllegalArgumentException("uri must not be null");
    }
}
