package app.tlsverify;

import java.security.cert.X509Certificate;

/** IssuerLookup — finds the trusted certificate that issued and signed a given certificate. */
public interface IssuerLookup {
    X509Certificate findIssuer(X509Certificate certificate);
}
