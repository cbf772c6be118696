package moe.heroman.eventtest.adbhelper;

import android.net.nsd.NsdServiceInfo;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * Adbd — stand-in for the phone's adbd, on loopback only. It listens for ADB connections in plain
 * TCP (wired; AUTH signatures checked against the keys its user allowed, a new key allowed when
 * allowNewKeys) or in TLS (wireless debugging; the certificate's key must have been paired), runs
 * "shell:" streams as processes of this machine (the phone's commands are the stand-ins in
 * stubs/bin, which runs put first on the PATH), answers "tcpip:N" by listening on N too, and opens
 * a pairing port that pairs a key with the code it was given; its ports are announced as mDNS services.
 */
public final class Adbd implements Closeable {
    /** Moduli of the RSA keys this adbd accepts. */
    public final Set<BigInteger> keys = ConcurrentHashMap.newKeySet();
    /** The user's answer when a new key asks to be allowed. */
    public volatile boolean allowNewKeys = true;
    private final AdbKey deviceKey;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();

    public Adbd(File keyFile) {
        deviceKey = new AdbKey(keyFile);
    }

    /** Listens on port (0 for any free one), in TLS if tls; returns the port. */
    public int listen(int port, boolean tls) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        accept(server, socket -> serve(socket, tls));
        return server.getLocalPort();
    }

    /** Opens a pairing port for the code shown to the user; returns the port. */
    public int pairing(String code) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        accept(server, socket -> {
            byte[] info = AdbPairingService.exchange(socket, deviceKey, code, false, AdbPairingService.peerInfo(1, "adb-standin"));
            keys.add(modulus(Arrays.copyOfRange(info, 1, info.length)));
        });
        return server.getLocalPort();
    }

    /** The mDNS service adbd announces for a port: _adb-tls-pairing._tcp for pairing, _adb-tls-connect._tcp for TLS. */
    public static NsdServiceInfo service(String type, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("adb-standin");
        info.setServiceType(type);
        info.setPort(port);
        return info;
    }

    private void accept(ServerSocket server, Session session) {
        open.add(server);
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    new Thread(() -> {
                        try (socket) {
                            session.run(socket);
                        } catch (Exception ignored) {
                        }
                    }).start();
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    private void serve(Socket socket, boolean tls) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        if (AdbClient.read(in).command != AdbClient.CNXN) {
            return;
        }
        if (tls) {
            AdbClient.write(out, AdbClient.STLS, 0x01000000, 0, new byte[0]);
            AdbClient.read(in);
            SSLSocket secure = (SSLSocket) deviceKey.sslContext(pairedOnly).getSocketFactory()
                    .createSocket(socket, null, socket.getPort(), true);
            secure.setUseClientMode(false);
            secure.setNeedClientAuth(true);
            secure.startHandshake();
            in = new DataInputStream(secure.getInputStream());
            out = secure.getOutputStream();
        } else {
            byte[] token = new byte[20];
            new SecureRandom().nextBytes(token);
            AdbClient.write(out, AdbClient.AUTH, 1, 0, token);
            if (!signedByKnownKey(token, AdbClient.read(in).data)) {
                AdbClient.write(out, AdbClient.AUTH, 1, 0, token);
                byte[] publicKey = AdbClient.read(in).data;
                if (!allowNewKeys) {
                    return;
                }
                keys.add(modulus(publicKey));
            }
        }
        AdbClient.write(out, AdbClient.CNXN, 0x01000001, 1024 * 1024, "device::\0".getBytes(StandardCharsets.UTF_8));
        Map<Integer, Process> shells = new ConcurrentHashMap<>();
        int nextId = 1;
        try {
            while (true) {
                AdbClient.Message message = AdbClient.read(in);
                if (message.command == AdbClient.CLSE) {
                    destroy(shells.remove(message.arg1));
                } else if (message.command == AdbClient.OPEN) {
                    String destination = new String(message.data, StandardCharsets.UTF_8).replace("\0", "");
                    int local = nextId++;
                    int remote = message.arg0;
                    AdbClient.write(out, AdbClient.OKAY, local, remote, new byte[0]);
                    if (destination.startsWith("shell:")) {
                        Process shell = new ProcessBuilder("sh", "-c", destination.substring(6)).redirectErrorStream(true).start();
                        shells.put(local, shell);
                        OutputStream stream = out;
                        new Thread(() -> relay(shell.getInputStream(), stream, local, remote)).start();
                    } else {
                        if (destination.startsWith("tcpip:")) {
                            int port = Integer.parseInt(destination.substring(6));
                            byte[] reply = ("restarting in TCP mode port: " + port + "\n").getBytes(StandardCharsets.UTF_8);
                            AdbClient.write(out, AdbClient.WRTE, local, remote, reply);
                            listen(port, false);
                        }
                        AdbClient.write(out, AdbClient.CLSE, local, remote, new byte[0]);
                    }
                }
            }
        } finally {
            shells.values().forEach(Adbd::destroy);
        }
    }

    /** Sends a shell's output as WRTE messages, then CLSE when it ends. */
    private static void relay(InputStream output, OutputStream out, int local, int remote) {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = output.read(buffer)) > 0; ) {
                AdbClient.write(out, AdbClient.WRTE, local, remote, Arrays.copyOf(buffer, n));
            }
            AdbClient.write(out, AdbClient.CLSE, local, remote, new byte[0]);
        } catch (IOException ignored) {
        }
    }

    private static void destroy(Process process) {
        if (process != null) {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
        }
    }

    private boolean signedByKnownKey(byte[] token, byte[] signature) {
        byte[] expected = Arrays.copyOf(AdbKey.SHA1_PREFIX, AdbKey.SHA1_PREFIX.length + token.length);
        System.arraycopy(token, 0, expected, AdbKey.SHA1_PREFIX.length, token.length);
        for (BigInteger modulus : keys) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, java.security.KeyFactory.getInstance("RSA")
                        .generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537))));
                if (Arrays.equals(cipher.doFinal(signature), expected)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /** The modulus in an adb public key ("Base64 name"). */
    private static BigInteger modulus(byte[] adbKey) {
        String text = new String(adbKey, StandardCharsets.UTF_8).replace("\0", "").trim();
        byte[] struct = Base64.getDecoder().decode(text.split(" ")[0]);
        byte[] be = new byte[256];
        for (int i = 0; i < 256; i++) {
            be[i] = struct[8 + 255 - i];
        }
        return new BigInteger(1, be);
    }

    private final X509TrustManager pairedOnly = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (!keys.contains(((RSAPublicKey) chain[0].getPublicKey()).getModulus())) {
                throw new CertificateException("Key not paired");
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    @Override
    public void close() {
        for (Closeable closeable : open) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private interface Session {
        void run(Socket socket) throws Exception;
    }
}
