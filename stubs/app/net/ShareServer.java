package app.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ShareServer — stand-in for the maker's share server: keeps each config it is sent
 * (POST /share/&lt;kind&gt;/&lt;mode&gt;) under a new share code and returns it by that code
 * (GET /share/&lt;code&gt;). A run stores {@link #url()} as the "share_server" setting.
 */
public final class ShareServer extends LoopbackServer {
    /** Code prefixes by config kind, as ShareManager.isValidShareCode knows them. */
    private static final Map<String, String> PREFIXES = Map.of("mapping", "mp", "recognition", "rc", "recoil", "rl");
    private final Map<String, byte[]> shares = new ConcurrentHashMap<>();

    public ShareServer() throws IOException {
    }

    @Override
    protected byte[] answer(String method, String path, byte[] body) {
        String[] parts = path.split("/");
        if (method.equals("GET")) {
            return shares.get(parts[2]);
        }
        String code = PREFIXES.get(parts[2]) + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        shares.put(code, body);
        return code.getBytes(StandardCharsets.UTF_8);
    }
}
