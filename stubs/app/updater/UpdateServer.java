package app.updater;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.net.LoopbackServer;

/**
 * UpdateServer — stand-in for the app's update server: a tiny HTTP server on the loopback address
 * that answers every request with the update JSON a run gives it. A run stores {@link #url()} as
 * the "update_server" setting.
 */
public final class UpdateServer extends LoopbackServer {
    private final byte[] body;

    public UpdateServer(String json) throws IOException {
        body = json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String url() {
        return super.url() + "/update.json";
    }

    @Override
    protected byte[] answer(String method, String path, byte[] sent) {
        return body;
    }
}
