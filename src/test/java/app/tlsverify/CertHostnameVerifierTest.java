package app.tlsverify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

public class CertHostnameVerifierTest {
    static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** A certificate for subject, issued by issuer and signed with its key, naming altNames. */
    static X509Certificate cert(String subject, KeyPair subjectKeys, String issuer, PrivateKey signer,
            GeneralName... altNames) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3_600_000));
        generator.setPublicKey(subjectKeys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        if (altNames.length > 0) {
            generator.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(altNames));
        }
        return generator.generate(signer);
    }

    static SSLSession sessionWith(Certificate peer) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> new Certificate[] {peer});
    }

    @Test
    public void acceptsOnlyHostsTheCertificateNames() throws Exception {
        KeyPair keys = keys();
        X509Certificate server = cert("CN=server", keys, "CN=server", keys.getPrivate(),
                new GeneralName(GeneralName.dNSName, "*.example.com"),
                new GeneralName(GeneralName.dNSName, "Update.Example.org"),
                new GeneralName(GeneralName.iPAddress, "::1"));
        SSLSession session = sessionWith(server);
        CertHostnameVerifier verifier = CertHostnameVerifier.INSTANCE;

        assertTrue(verifier.verify("api.example.com", session));
        assertTrue(verifier.verify("UPDATE.example.org.", session));
        assertTrue(verifier.verify("0:0:0:0:0:0:0:1", session));
        assertFalse(verifier.verify("a.b.example.com", session));
        assertFalse(verifier.verify("example.com", session));
        assertFalse(verifier.verify("other.org", session));
        assertFalse(verifier.verify("127.0.0.1", session));
        assertFalse(verifier.verify("api.ex\u00e4mple.com", session));
    }

    @Test
    public void findsTheIssuerWhoseKeySignedTheCertificate() throws Exception {
        KeyPair rootKeys = keys();
        KeyPair impostorKeys = keys();
        X509Certificate root = cert("CN=root", rootKeys, "CN=root", rootKeys.getPrivate());
        X509Certificate impostor = cert("CN=root", impostorKeys, "CN=root", impostorKeys.getPrivate());
        X509Certificate leaf = cert("CN=leaf", keys(), "CN=root", rootKeys.getPrivate());

        assertSame(root, new CertificateIssuerIndex(impostor, root).findIssuer(leaf));
        assertNull(new CertificateIssuerIndex(impostor).findIssuer(leaf));
        assertNull(new CertificateIssuerIndex(root).findIssuer(cert("CN=x", keys(), "CN=other", rootKeys.getPrivate())));
    }
}
