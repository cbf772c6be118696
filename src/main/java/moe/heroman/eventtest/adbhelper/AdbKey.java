package moe.heroman.eventtest.adbhelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import moe.heroman.eventtest.App;

/**
 * AdbKey — the app's ADB RSA key pair (kept in its files as "adbkey"), its adb public-key form and
 * the self-signed certificate it shows over TLS (wireless debugging and pairing).
 */
public final class AdbKey {
    /** DigestInfo prefix of SHA-1: adbd's AUTH token is signed as if it were a SHA-1 digest. */
    static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    final PrivateKey privateKey;
    final RSAPublicKey publicKey;
    final X509Certificate certificate;

    /** Loads the app's key pair, or makes and saves one on first use. */
    public AdbKey() {
        this(new File(App.appContext.getFilesDir(), "adbkey"));
    }

    AdbKey(File file) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            if (!file.exists()) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                Files.write(file.toPath(), generator.generateKeyPair().getPrivate().getEncoded());
            }
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(file.toPath())));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
            publicKey = (RSAPublicKey) factory.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
            certificate = selfSigned();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the ADB key", e);
        }
    }

    private X509Certificate selfSigned() throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        X500Name name = new X500Name("CN=eventtest");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(0)));
        tbs.setEndDate(new Time(new Date(2524608000000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
        tbs.setSignature(algorithm);
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(certificate.getEncoded("DER"));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(certificate);
        parts.add(algorithm);
        parts.add(new DERBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(parts).getEncoded("DER")));
    }

    /** Signs adbd's AUTH token. */
    public byte[] sign(byte[] token) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        cipher.update(SHA1_PREFIX);
        return cipher.doFinal(token);
    }

    /**
     * The adb form of the public key: Base64 of adb's RSAPublicKey struct (word count, -1/n mod
     * 2^32, n and R^2 mod n as 64 little-endian words, exponent), then a name.
     */
    public String adbPublicKey() {
        BigInteger n = publicKey.getModulus();
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        ByteBuffer buffer = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(64);
        buffer.putInt(n.mod(r32).modInverse(r32).negate().intValue());
        putWords(buffer, n);
        putWords(buffer, BigInteger.ONE.shiftLeft(4096).mod(n));
        buffer.putInt(publicKey.getPublicExponent().intValue());
        return Base64.getEncoder().encodeToString(buffer.array()) + " eventtest@eventtest";
    }

    private static void putWords(ByteBuffer buffer, BigInteger value) {
        byte[] be = value.toByteArray();
        for (int i = 0; i < 256; i++) {
            buffer.put(i < be.length ? be[be.length - 1 - i] : 0);
        }
    }

    /**
     * A TLS context that shows this key's certificate and checks the peer's with trust; the app
     * trusts any (adbd's certificate is self-signed).
     */
    public SSLContext sslContext(X509TrustManager trust) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setKeyEntry("adb", privateKey, new char[0], new Certificate[] {certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLSv1.3");
        context.init(keys.getKeyManagers(), new TrustManager[] {trust}, null);
        return context;
    }

    static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
}
