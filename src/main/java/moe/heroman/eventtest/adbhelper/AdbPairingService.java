package moe.heroman.eventtest.adbhelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateEntry;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsProtocol;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import app.activation.WirelessTask;
import app.settings3.AdbPortDiscovery;
import moe.heroman.eventtest.R;

/**
 * AdbPairingService — the foreground service of wireless-debugging pairing: it finds the pairing
 * port that the phone announces over mDNS, takes the pairing code the user types into its
 * notification, and pairs the app's AdbKey with adbd (TLS, SPAKE2 on the code, then the keys
 * exchanged under AES-GCM).
 */
public final class AdbPairingService extends Service {
    private static final String CHANNEL = "adb_pairing";

    /** The pairing port found over mDNS; -1 until then. */
    public volatile int port = -1;
    /** Finds the pairing port; a lost service leaves the port found last. */
    private AdbPortDiscovery discovery;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "reply".equals(intent.getAction())) {
            Bundle input = RemoteInput.getResultsFromIntent(intent);
            CharSequence code = input == null ? null : input.getCharSequence("code");
            if (code == null || code.toString().trim().isEmpty()) {
                show(R.string.pairing_code_required);
            } else if (port <= 0) {
                show(R.string.pairing_port_required);
            } else {
                new Thread(new WirelessTask(this, port, code.toString().trim(), 1)).start();
            }
            return START_NOT_STICKY;
        }
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL, getString(R.string.adb_setup_title), NotificationManager.IMPORTANCE_HIGH));
        startForeground(1, notification(R.string.adb_step_5_help));
        if (discovery == null) {
            discovery = new AdbPortDiscovery(getSystemService(NsdManager.class), found -> {
                if (found > 0) {
                    port = found;
                }
            });
            discovery.nsd.discoverServices("_adb-tls-pairing._tcp", NsdManager.PROTOCOL_DNS_SD, discovery);
        }
        return START_NOT_STICKY;
    }

    /** The notification with a reply field for the pairing code. */
    private Notification notification(int text) {
        PendingIntent reply = PendingIntent.getService(this, 1, new Intent(this, AdbPairingService.class).setAction("reply"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        RemoteInput code = new RemoteInput.Builder("code").setLabel(getString(R.string.adb_btn_pair)).build();
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_info)
                .setContentTitle(getString(R.string.adb_step_5_title))
                .setContentText(getString(text))
                .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.adb_btn_pair), reply).addRemoteInput(code).build())
                .build();
    }

    private void show(int text) {
        getSystemService(NotificationManager.class).notify(1, notification(text));
    }

    /** Pairs with the code on the port and tells the user how it went; a success ends the service. */
    public static void pair(AdbPairingService service, int port, String code) {
        boolean paired = pair(port, code, new AdbKey());
        if (paired) {
            service.stopForeground(STOP_FOREGROUND_DETACH);
        }
        service.show(paired ? R.string.pairing_success : R.string.pairing_failed);
        if (paired) {
            service.stopSelf();
        }
    }

    /** True when adbd on 127.0.0.1:port took the app's key; a wrong code fails the exchange. */
    static boolean pair(int port, String code, AdbKey key) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            exchange(socket, key, code, true, peerInfo(0, key.adbPublicKey()));
            return true;
        } catch (Exception e) {
            Log.w("AdbPairing", "Pairing failed", e);
            return false;
        }
    }

    /** adb's PeerInfo: a type (0 RSA public key, 1 device GUID) and the text, in 8192 bytes. */
    static byte[] peerInfo(int type, String text) {
        byte[] info = new byte[8192];
        info[0] = (byte) type;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, info, 1, Math.min(bytes.length, 8191));
        return info;
    }

    /**
     * The pairing exchange on a connection (client or server side): TLS 1.3 showing key's
     * certificate, SPAKE2 messages on the code and the keying material exported from the TLS
     * handshake, then each side's PeerInfo sealed with the key that SPAKE2 gave. Returns the
     * peer's PeerInfo; throws when the codes differ.
     */
    static byte[] exchange(Socket socket, AdbKey key, String code, boolean client, byte[] peerInfo)
            throws IOException, GeneralSecurityException {
        BcTlsCrypto crypto = new BcTlsCrypto(new SecureRandom());
        byte[] certificate = key.certificate.getEncoded();
        // Bouncy Castle lets the keying material be exported only while the handshake completes.
        byte[][] exported = new byte[1][];
        TlsProtocol protocol;
        if (client) {
            TlsClientProtocol clientProtocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream());
            clientProtocol.connect(new DefaultTlsClient(crypto) {
                @Override
                protected ProtocolVersion[] getSupportedVersions() {
                    return ProtocolVersion.TLSv13.only();
                }

                @Override
                public TlsAuthentication getAuthentication() {
                    return new TlsAuthentication() {
                        @Override
                        public void notifyServerCertificate(TlsServerCertificate certificate) {
                        }

                        @Override
                        public TlsCredentials getClientCredentials(CertificateRequest request) throws IOException {
                            return signer(context, crypto, key, certificate, request.getCertificateRequestContext());
                        }
                    };
                }

                @Override
                public void notifyHandshakeComplete() throws IOException {
                    exported[0] = context.exportKeyingMaterial("adb-label\0", null, 64);
                }
            });
            protocol = clientProtocol;
        } else {
            TlsServerProtocol serverProtocol = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream());
            serverProtocol.accept(new DefaultTlsServer(crypto) {
                @Override
                protected ProtocolVersion[] getSupportedVersions() {
                    return ProtocolVersion.TLSv13.only();
                }

                @Override
                public TlsCredentials getCredentials() throws IOException {
                    return signer(context, crypto, key, certificate, TlsUtils.EMPTY_BYTES);
                }

                @Override
                public void notifyHandshakeComplete() throws IOException {
                    exported[0] = context.exportKeyingMaterial("adb-label\0", null, 64);
                }
            });
            protocol = serverProtocol;
        }
        byte[] codeBytes = code.getBytes(StandardCharsets.UTF_8);
        byte[] password = Arrays.copyOf(codeBytes, codeBytes.length + exported[0].length);
        System.arraycopy(exported[0], 0, password, codeBytes.length, exported[0].length);
        Spake2 spake = new Spake2(client, password);
        DataOutputStream out = new DataOutputStream(protocol.getOutputStream());
        DataInputStream in = new DataInputStream(protocol.getInputStream());
        writePacket(out, 0, spake.message);
        byte[] shared = spake.key(readPacket(in, 0));
        byte[] aesKey = new byte[16];
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(shared, null, "adb pairing_auth aes-128-gcm key".getBytes(StandardCharsets.UTF_8)));
        hkdf.generateBytes(aesKey, 0, aesKey.length);
        writePacket(out, 1, seal(Cipher.ENCRYPT_MODE, aesKey, peerInfo));
        return seal(Cipher.DECRYPT_MODE, aesKey, readPacket(in, 1));
    }

    /** The certificate and RSA-PSS signing of key, for one side of the TLS handshake. */
    private static TlsCredentialedSigner signer(TlsContext context, BcTlsCrypto crypto, AdbKey key, byte[] certificate,
            byte[] requestContext) throws IOException {
        CertificateEntry entry = new CertificateEntry(crypto.createCertificate(certificate), null);
        return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto,
                PrivateKeyFactory.createKey(key.privateKey.getEncoded()), new Certificate(requestContext, new CertificateEntry[] {entry}),
                SignatureAndHashAlgorithm.rsa_pss_rsae_sha256);
    }

    /** AES-128-GCM with adb's nonce: the message counter, 0 for the one message each way. */
    private static byte[] seal(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
        return cipher.doFinal(data);
    }

    /** A pairing packet: version 1, type (0 SPAKE2 message, 1 PeerInfo), big-endian length, payload. */
    private static void writePacket(DataOutputStream out, int type, byte[] payload) throws IOException {
        out.writeByte(1);
        out.writeByte(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    private static byte[] readPacket(DataInputStream in, int type) throws IOException {
        int version = in.readUnsignedByte();
        int actual = in.readUnsignedByte();
        int length = in.readInt();
        if (version != 1 || actual != type || length <= 0 || length > 16384) {
            throw new IOException("Bad pairing packet");
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        return payload;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (discovery != null) {
            discovery.nsd.stopServiceDiscovery(discovery);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
