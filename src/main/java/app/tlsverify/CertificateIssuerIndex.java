package app.tlsverify;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

/**
 * Groups certificates by subject, so an issuer lookup is one map hit on the issuer name.
 * Certificates that share a subject go into one insertion-ordered set, and equal certificates
 * collapse into one entry.
 */
public final class CertificateIssuerIndex implements IssuerLookup {
    public final LinkedHashMap certsByIssuer;

    public CertificateIssuerIndex(X509Certificate... certificates) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : certificates) {
            X500Principal x500Principal = x509Certificate.getSubjectX500Principal();
            Object obj = linkedHashMap.get(x500Principal);
            if (obj == null) {
                obj = new LinkedHashSet();
                linkedHashMap.put(x500Principal, obj);
            }
            ((Set) obj).add(x509Certificate);
        }
        this.certsByIssuer = linkedHashMap;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof CertificateIssuerIndex) && Intrinsics.areEqual(((CertificateIssuerIndex) obj).certsByIssuer, this.certsByIssuer));
    }

    @Override // app.tlsverify.IssuerLookup
    public final X509Certificate findIssuer(X509Certificate x509Certificate) {
        Object obj;
        // Null when no indexed certificate has the requested issuer as its subject.
        Set set = (Set) this.certsByIssuer.get(x509Certificate.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        Iterator it = set.iterator();
        // The first candidate whose public key verifies the certificate's signature is its issuer.
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            // A failed verification with one candidate is swallowed and the next candidate is
            // tried in insertion order. The result is null if none verifies.
            try {
                x509Certificate.verify(((X509Certificate) obj).getPublicKey());
                break;
            } catch (Exception e) {
            }
        }
        return (X509Certificate) obj;
    }

    @Override
    public final int hashCode() {
        return this.certsByIssuer.hashCode();
    }
}
