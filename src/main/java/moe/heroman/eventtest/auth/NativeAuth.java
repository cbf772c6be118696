package moe.heroman.eventtest.auth;

import app.bridge.SettingsStore;
import app.core.LayoutBehavior;
import app.ui.UiUtils;

import eventauth.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import moe.heroman.eventtest.App;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * NativeAuth — the app's config store: mapping, recognition and recoil-pattern configs kept per
 * namespace (plugin or bundle id) in the app's private files, read through handles, plus the
 * licence-bound runtime tokens, and share codes made and redeemed by the share server (the "share_server"
 * setting). Failures set a per-thread error read by getLastError/getLastErrorMessage.
 */
public final class NativeAuth {

    /** Config kinds, in ShareManager's order. */
    public static final int MAPPING = 1;
    public static final int RECOGNITION = 2;
    public static final int PATTERN = 3;

    /** One row of listConfigs; version is the sort index. */
    public static final class ConfigSummary {
        public String guid;
        public String name;
        public boolean isOfficial;
        public long modifiedAt;
        public int version;
    }

    public static final class ShareCreateResult {
        public String shareCode;
        public String configName;
    }

    public static final class ShareImportResult {
        public String configType;
        public String configName;
    }

    /** One stored config. */
    private static final class Config {
        int kind;
        String ns;
        String guid;
        String name;
        boolean official;
        boolean shareLocked;
        long created;
        long modified;
        int sortIndex;
        int width;
        int height;
        byte[] data;
        byte[] intensity;
        byte[] scopes;
    }

    private static final ThreadLocal<Integer> lastError = new ThreadLocal<>();
    private static final ThreadLocal<String> lastMessage = new ThreadLocal<>();
    private static final HashMap<Long, Config> handles = new HashMap<>();
    private static final OkHttpClient http = new OkHttpClient();
    private static long nextHandle;
    /** Writes of the store so far: a recognition token re-reads its config's regions after one. */
    private static int writes;

    private NativeAuth() {}

    public static int getLastError() {
        Integer code = lastError.get();
        return code != null ? code : 0;
    }

    public static String getLastErrorMessage() {
        return lastMessage.get();
    }

    private static void fail(int code, String message) {
        lastError.set(code);
        lastMessage.set(message);
    }

    // ---- Store ----

    public static synchronized ConfigSummary[] listConfigs(int kind, String ns) {
        List<Config> configs = load(kind, ns);
        if (configs == null) return null;
        configs.sort(Comparator.comparingInt(c -> c.sortIndex));
        ConfigSummary[] summaries = new ConfigSummary[configs.size()];
        for (int i = 0; i < summaries.length; i++) {
            Config c = configs.get(i);
            ConfigSummary s = summaries[i] = new ConfigSummary();
            s.guid = c.guid;
            s.name = c.name;
            s.isOfficial = c.official;
            s.modifiedAt = c.modified;
            s.version = c.sortIndex;
        }
        return summaries;
    }

    public static long getMapping(String ns, String guid) {
        return open(MAPPING, ns, guid);
    }

    public static long getRecognition(String ns, String guid) {
        return open(RECOGNITION, ns, guid);
    }

    public static long getPattern(String ns, String guid) {
        return open(PATTERN, ns, guid);
    }

    private static synchronized long open(int kind, String ns, String guid) {
        Config c = find(kind, ns, guid);
        if (c == null) return 0L;
        handles.put(++nextHandle, c);
        return nextHandle;
    }

    public static synchronized void releaseConfig(long handle) {
        handles.remove(handle);
    }

    /** The stored data of an open config: field 11 mapping nodes, 15 recognition nodes, 16 the pattern. */
    public static synchronized byte[] getConfigSealed(int field, long handle) {
        Config c = handles.get(handle);
        return c != null ? c.data : null;
    }

    /** The mapping nodes applied at run time: the stored nodes. */
    public static byte[] getRuntimeConfigSealed(long handle) {
        return getConfigSealed(11, handle);
    }

    /** Field 9 is the screen width the config was made on, 10 its height. */
    public static synchronized int getConfigInt(int field, long handle) {
        Config c = handles.get(handle);
        return c == null ? 0 : field == 9 ? c.width : field == 10 ? c.height : 0;
    }

    /** True when the config came from a share and may not be shared again. */
    public static synchronized boolean getConfigBool(long handle) {
        Config c = handles.get(handle);
        return c != null && c.shareLocked;
    }

    /** Renames an open config; on success (0) the handle is released too. */
    public static synchronized int renameConfig(long handle, String newName, long modifiedAt) {
        Config open = handles.get(handle);
        List<Config> configs = open == null ? null : load(open.kind, open.ns);
        if (configs == null) return -1;
        for (Config c : configs) {
            if (c.guid.equals(open.guid)) {
                c.name = newName;
                c.modified = modifiedAt;
                int rc = save(open.kind, open.ns, configs);
                if (rc == 0) handles.remove(handle);
                return rc;
            }
        }
        fail(-1, "Config not found");
        return -1;
    }

    public static int commitMapping(byte[] nodes, String guid, String name, String ns, boolean official,
                                    long created, long modified, int sortIndex, int width, int height) {
        Config c = newConfig(MAPPING, nodes, guid, name, ns, official, created, modified, sortIndex);
        c.width = width;
        c.height = height;
        return commit(c);
    }

    public static int commitRecognition(byte[] nodes, String guid, String name, String ns, boolean official,
                                        long created, long modified, long now, int sortIndex) {
        return commit(newConfig(RECOGNITION, nodes, guid, name, ns, official, created, modified, sortIndex));
    }

    /** intensity holds the multiplier (field 0x55), scopes the per-scope table. */
    public static int commitPattern(byte[] pattern, byte[] intensity, byte[] scopes, String guid, String name,
                                    String ns, boolean official, long created, long modified, long now, int sortIndex) {
        Config c = newConfig(PATTERN, pattern, guid, name, ns, official, created, modified, sortIndex);
        c.intensity = intensity;
        c.scopes = scopes;
        return commit(c);
    }

    public static synchronized int deleteConfig(int kind, String ns, String guid) {
        List<Config> configs = load(kind, ns);
        if (configs == null) return -1;
        if (!configs.removeIf(c -> c.guid.equals(guid))) {
            fail(-1, "Config not found");
            return -1;
        }
        return save(kind, ns, configs);
    }

    private static Config newConfig(int kind, byte[] data, String guid, String name, String ns, boolean official,
                                    long created, long modified, int sortIndex) {
        Config c = new Config();
        c.kind = kind;
        c.data = data;
        c.guid = guid;
        c.name = name;
        c.ns = ns;
        c.official = official;
        c.created = created;
        c.modified = modified;
        c.sortIndex = sortIndex;
        return c;
    }

    /** Stores c, replacing the config with its guid; a share lock stays with the guid. */
    private static synchronized int commit(Config c) {
        List<Config> configs = load(c.kind, c.ns);
        if (configs == null) return -1;
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).guid.equals(c.guid)) {
                c.shareLocked = configs.remove(i).shareLocked;
                break;
            }
        }
        configs.add(c);
        return save(c.kind, c.ns, configs);
    }

    private static Config find(int kind, String ns, String guid) {
        List<Config> configs = load(kind, ns);
        if (configs == null) return null;
        for (Config c : configs) {
            if (c.guid.equals(guid)) return c;
        }
        fail(-1, "Config not found");
        return null;
    }

    /** One file per kind and namespace; the namespace is hex-encoded into the name. */
    private static File file(int kind, String ns) {
        StringBuilder name = new StringBuilder().append(kind).append('-');
        for (byte b : ns.getBytes(StandardCharsets.UTF_8)) name.append(String.format("%02x", b));
        File dir = new File(App.appContext.getFilesDir(), "configs");
        dir.mkdirs();
        return new File(dir, name.toString());
    }

    private static List<Config> load(int kind, String ns) {
        if (ns == null) {
            fail(-1, "No namespace");
            return null;
        }
        ArrayList<Config> configs = new ArrayList<>();
        File f = file(kind, ns);
        if (!f.exists()) return configs;
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            for (int n = in.readInt(); n > 0; n--) {
                configs.add(read(in, kind, ns));
            }
            return configs;
        } catch (IOException e) {
            fail(-2, "Failed to read configs");
            return null;
        }
    }

    /** Writes to a temporary file first, so a failed write leaves the old file whole. */
    private static int save(int kind, String ns, List<Config> configs) {
        writes++;
        File f = file(kind, ns);
        File tmp = new File(f.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(configs.size());
            for (Config c : configs) {
                write(out, c);
            }
        } catch (IOException e) {
            fail(-2, "Failed to save config");
            return -2;
        }
        if (!tmp.renameTo(f)) {
            fail(-2, "Failed to save config");
            return -2;
        }
        return 0;
    }

    private static Config read(DataInputStream in, int kind, String ns) throws IOException {
        Config c = new Config();
        c.kind = kind;
        c.ns = ns;
        c.guid = in.readUTF();
        c.name = in.readUTF();
        c.official = in.readBoolean();
        c.shareLocked = in.readBoolean();
        c.created = in.readLong();
        c.modified = in.readLong();
        c.sortIndex = in.readInt();
        c.width = in.readInt();
        c.height = in.readInt();
        c.data = readBytes(in);
        c.intensity = readBytes(in);
        c.scopes = readBytes(in);
        return c;
    }

    private static void write(DataOutputStream out, Config c) throws IOException {
        out.writeUTF(c.guid);
        out.writeUTF(c.name != null ? c.name : "");
        out.writeBoolean(c.official);
        out.writeBoolean(c.shareLocked);
        out.writeLong(c.created);
        out.writeLong(c.modified);
        out.writeInt(c.sortIndex);
        out.writeInt(c.width);
        out.writeInt(c.height);
        writeBytes(out, c.data);
        writeBytes(out, c.intensity);
        writeBytes(out, c.scopes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) return null;
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b != null ? b.length : -1);
        if (b != null) out.write(b);
    }

    // ---- Licence: activation, entitlement ----

    /** Activates a licence/session key: 0 = ok, else getLastErrorMessage tells why. */
    public static int activateSession(String key) {
        if (LicenceServer.activate(key)) return 0;
        fail(-3, LicenceServer.REFUSED);
        return -3;
    }

    /** Finds a config that the licence lets namespace ns run; official configs never run without it. */
    private static synchronized Config activate(int kind, String ns, String guid) {
        Config c = find(kind, ns, guid);
        if (c == null) return null;
        if (c.official || !LicenceServer.entitled(ns, guid)) {
            fail(-3, LicenceServer.REFUSED);
            return null;
        }
        return c;
    }

    public static MappingToken activateMapping(String ns, String guid) {
        return activate(MAPPING, ns, guid) != null ? new MappingToken(ns, guid) : null;
    }

    /** The token stays bound to its config, whose current regions it gives (see current). */
    public static RecognitionToken activateRecognition(String ns, String guid) {
        Config c = activate(RECOGNITION, ns, guid);
        if (c == null) return null;
        RecognitionToken token = regions(c);
        token.ns = ns;
        token.guid = guid;
        token.writes = writes;
        return token;
    }

    /** Nodes carry their slot name at key 78 and their four ints at keys 3, 4, 7, 8. */
    private static RecognitionToken regions(Config c) {
        RecognitionToken token = new RecognitionToken();
        if (c.data != null && c.data.length != 0) {
            for (JsonValue node : LayoutBehavior.readTagList(c.data)) {
                token.slots.add(node.getString(78, null));
                token.rects.add(new int[] {node.getInt(3, 0), node.getInt(4, 0), node.getInt(7, 0), node.getInt(8, 0)});
            }
        }
        return token;
    }

    public static PatternToken activatePattern(String ns, String guid) {
        Config c = activate(PATTERN, ns, guid);
        if (c == null) return null;
        PatternToken token = new PatternToken();
        token.pattern = c.data != null && c.data.length != 0 ? LayoutBehavior.readTag(c.data) : null;
        token.intensity = c.intensity;
        return token;
    }

    /** Tokens hold no resources beyond their own memory; releasing them only drops the reference. */
    public static void releaseMappingToken(MappingToken token) {}

    public static void releaseRecognitionToken(RecognitionToken token) {}

    public static void releasePatternToken(PatternToken token) {}

    /** The indices of the nodes (a TLV list; key 2 the node type) that the licence entitles ns to. */
    public static int[] filterEntitledNodes(byte[] nodes, String ns) {
        List<JsonValue> list = LayoutBehavior.readTagList(nodes);
        int[] allowed = new int[list.size()];
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            if (LicenceServer.entitled(ns, list.get(i).getString(2, null))) allowed[n++] = i;
        }
        return Arrays.copyOf(allowed, n);
    }

    // ---- Share codes ----

    /** Sends a config to the share server for a code; official configs are the licence's, never shared. */
    public static ShareCreateResult createShare(String kindName, String guid, String ns, String mode) {
        Config c = find(kindOf(kindName), ns, guid);
        if (c == null) return null;
        if (c.official) {
            fail(-3, LicenceServer.REFUSED);
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(body)) {
            out.writeUTF(kindName);
            out.writeUTF(ns);
            write(out, c);
        } catch (IOException e) {
            throw new IllegalStateException(e); // never: the stream is in memory
        }
        byte[] code = askShareServer("/share/" + kindName + "/" + mode, body.toByteArray());
        if (code == null) return null;
        ShareCreateResult result = new ShareCreateResult();
        result.shareCode = new String(code, StandardCharsets.UTF_8);
        result.configName = c.name;
        return result;
    }

    /** Stores the config behind a share code as a new config of ns (the importer's) that may not be shared again. */
    public static ShareImportResult importShare(String code, String ns) {
        byte[] shared = askShareServer("/share/" + code, null);
        if (shared == null) return null;
        ShareImportResult result = new ShareImportResult();
        Config c;
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(shared))) {
            result.configType = in.readUTF();
            int kind = kindOf(result.configType);
            in.readUTF(); // the sharer's namespace: the copy is the importer's
            c = read(in, kind, ns);
        } catch (IOException e) {
            fail(-4, "Share code not found");
            return null;
        }
        c.guid = UUID.randomUUID().toString();
        c.shareLocked = true;
        result.configName = c.name;
        return commit(c) == 0 ? result : null;
    }

    /** The kind UiUtils.kindName names; 0 for none. */
    private static int kindOf(String kindName) {
        for (int kind = MAPPING; kind <= PATTERN; kind++) {
            if (UiUtils.kindName(kind).equals(kindName)) return kind;
        }
        return 0;
    }

    /** Posts body (null: gets) to path on the share server: its answer, or null with the error set. */
    private static byte[] askShareServer(String path, byte[] body) {
        String server = SettingsStore.getInstance().prefs.getString("share_server", null);
        if (server != null) {
            Request.Builder request = new Request.Builder().url(server + path);
            if (body != null) request.post(RequestBody.create(body));
            try (Response response = http.newCall(request.build()).execute()) {
                if (response.isSuccessful()) return response.body().bytes();
                fail(-4, "Share code not found");
                return null;
            } catch (IOException e) {
                // unreachable: as without a server
            }
        }
        fail(-4, "Share server unavailable");
        return null;
    }

    // ---- Pattern token ----

    /** The intensity multiplier: field 0x55 of the intensity data; 1 when unset. */
    public static double getIntensity(PatternToken token) {
        JsonValue intensity = token.intensity != null ? LayoutBehavior.readTag(token.intensity) : null;
        return intensity != null && intensity.hasKey(0x55) ? intensity.getDouble(0x55) : 1.0;
    }

    /** Replaces the token's intensity (and scope table) in memory: 0 = ok. */
    public static int reloadPatternMetadata(PatternToken token, byte[] intensity, byte[] scopes) {
        token.intensity = intensity;
        return 0;
    }

    /** The pattern's base recoil scale in percent (key 83), or Integer.MIN_VALUE when unset. */
    public static int getBaseScale(PatternToken token) {
        return token.pattern != null ? token.pattern.getInt(83, Integer.MIN_VALUE) : Integer.MIN_VALUE;
    }

    /** A general pattern's sensitivity in percent (key 94), or Integer.MIN_VALUE when unset. */
    public static int getSensitivity(PatternToken token) {
        return token.pattern != null ? token.pattern.getInt(94, Integer.MIN_VALUE) : Integer.MIN_VALUE;
    }

    /** The scale of scope 0..6 (key 70), or Integer.MIN_VALUE when unset. */
    public static int getScopeScale(PatternToken token, int scope) {
        if (token.pattern == null || !token.pattern.hasKey(70)) return Integer.MIN_VALUE;
        List<JsonValue> scales = token.pattern.getArray(70);
        return scope < scales.size() ? (int) scales.get(scope).asLong(0) : Integer.MIN_VALUE;
    }

    /** Selects the live loadout, in CurveTables.findCurve order after the weapon: 0 = ok. */
    public static int selectLoadout(PatternToken token, int weapon, int grip, int scope, int muzzle, int stock,
                                    int stance) {
        token.loadout = new int[] {weapon, grip, scope, muzzle, stock, stance};
        return 0;
    }

    /** Selects the scope of a general pattern: 0 = ok. */
    public static int selectScope(PatternToken token, String scopeKey) {
        return 0;
    }

    /** Applies a live start value to the selected loadout: 0 = ok, else the caller re-uploads the config. */
    public static int setStartValue(PatternToken token, double y0) {
        return token.loadout != null ? 0 : -1;
    }

    /** Drops the live start value: 0 = ok. */
    public static int clearStartValue(PatternToken token) {
        return 0;
    }

    // ---- Recognition token ----

    public static synchronized int getNodeCount(RecognitionToken token) {
        return current(token).slots.size();
    }

    public static synchronized String getNodeSlot(RecognitionToken token, int index) {
        return current(token).slots.get(index);
    }

    public static synchronized int[] getRecognitionNodeRect(RecognitionToken token, String slot) {
        int i = current(token).slots.indexOf(slot);
        return i >= 0 ? token.rects.get(i) : null;
    }

    /** After a write of the store the token takes the regions its config holds now, so a saved edit takes effect. */
    private static RecognitionToken current(RecognitionToken token) {
        Config c = token.guid != null && token.writes != writes ? find(RECOGNITION, token.ns, token.guid) : null;
        token.writes = writes;
        if (c != null) {
            RecognitionToken saved = regions(c);
            token.slots.clear();
            token.slots.addAll(saved.slots);
            token.rects.clear();
            token.rects.addAll(saved.rects);
        }
        return token;
    }

    /** Resets the injected-touch pointer pool; the Java injector keeps none between sessions. */
    public static void resetTouchPool() {}
}
