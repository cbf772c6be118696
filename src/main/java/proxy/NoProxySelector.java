package proxy;

import ui.EdgeInsetsHelper;

import logging.Logger2;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    public static final NoProxySelector instance = new NoProxySelector();

    /**
     * Nothing to do here, since connections never go through a proxy.
     */
    @Override // java.net.ProxySelector
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException iOException) {
    }

    /**
     * Every non-null URI connects directly. A null URI is logged and yields null.
     */
    @Override // java.net.ProxySelector
    public final List select(URI uri) {
        if (uri != null) {
            return EdgeInsetsHelper.listOf(Proxy.NO_PROXY);
        }
        Logger2.error("uri must not be null");
        return null;
    }
}
