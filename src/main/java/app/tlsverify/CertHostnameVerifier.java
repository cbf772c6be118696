package app.tlsverify;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import app.hostnames.DomainUtil;
import app.ui.UiUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class CertHostnameVerifier implements HostnameVerifier {
    public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

    /**
     * Returns the string values of subject alternative names of the given type (2 is a DNS name, 7
     * an IP address). Entries shorter than two items and null values are skipped. An absent
     * extension or a parse failure yields an empty list, which callers treat as no match.
     */
    public static List altNamesOfType(X509Certificate x509Certificate, int i) {
        try {
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            ArrayList arrayList = new ArrayList();
            for (List<?> list : subjectAlternativeNames) {
                if (list != null && list.size() >= 2) {
                    if (Intrinsics.areEqual(list.get(0), i)) {
                        String str = (String) list.get(1);
                        if (str != null) {
                            arrayList.add(str);
                        }
                    }
                }
            }
            return arrayList;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    // Counts the UTF-8 bytes of the string; the count equals the length only for ASCII text.
    public static boolean isAscii(String str) {
        int length = str.length();
        int endIndex = str.length();
        if (endIndex < 0) {
            throw new IllegalArgumentException(UiUtils.appendIntSuffix("endIndex < beginIndex: ", endIndex, " < 0"));
        } else if (endIndex <= str.length()) {
            long byteCount = 0;
            int i = 0;
            while (i < endIndex) {
                char charAt = str.charAt(i);
                if (charAt < 128) {
                    byteCount++;
                } else if (charAt < 2048) {
                    byteCount += 2;
                } else if (charAt < 55296 || charAt > 57343) {
                    byteCount += 3;
                } else {
                    int next = i + 1;
                    char charAt2 = next < endIndex ? str.charAt(next) : '\0';
                    // Only a valid high/low surrogate pair counts as 4 bytes and consumes both
                    // chars. A lone surrogate counts as one byte.
                    if (charAt <= 56319 && charAt2 >= '\udc00' && charAt2 <= 57343) {
                        byteCount += 4;
                        i += 2;
                        continue;
                    }
                    byteCount++;
                    i = next;
                    continue;
                }
                i++;
            }
            // For example, "é" counts 2 bytes against a length of 1, so it is not ASCII.
            return length == ((int) byteCount);
        } else {
            throw new IllegalArgumentException("endIndex > string.length: " + endIndex + " > " + str.length());
        }
    }

    public static boolean matchesHostname(String str, X509Certificate x509Certificate) {
        str.getClass();
        Regex ipAddressPattern = DomainUtil.IP_ADDRESS;
        ipAddressPattern.getClass();
        // IP literals are matched only against IP address entries, never against DNS names, and
        // both sides are normalized so different spellings of the same address compare equal.
        if (ipAddressPattern.matches(str)) {
            String normalizedIp = DomainUtil.normalizeIp(str);
            List ipAddresses = altNamesOfType(x509Certificate, 7);
            if (ipAddresses.isEmpty()) {
                return false;
            }
            Iterator it = ipAddresses.iterator();
            while (it.hasNext()) {
                if (Intrinsics.areEqual(normalizedIp, DomainUtil.normalizeIp((String) it.next()))) {
                    return true;
                }
            }
            return false;
        }
        // Locale.US keeps lowercasing free of locale-specific case rules, and only ASCII input is
        // lowercased.
        if (isAscii(str)) {
            Locale locale = Locale.US;
            locale.getClass();
            String lowerCase = str.toLowerCase(locale);
            lowerCase.getClass();
            str = lowerCase;
        }
        List dnsNames = altNamesOfType(x509Certificate, 2);
        if (dnsNames.isEmpty()) {
            return false;
        }
        Iterator dnsIterator = dnsNames.iterator();
        while (dnsIterator.hasNext()) {
            String altName = (String) dnsIterator.next();
            // A SAN is skipped if either name is empty, starts with "." or ends with "..".
            if (!(str.length() == 0 || str.startsWith(".") || str.endsWith("..") || altName == null || altName.length() == 0 || altName.startsWith(".") || altName.endsWith(".."))) {
                // Both names are made absolute with a trailing dot, so "example.com" and
                // "example.com." compare equal. The dot stays on str for later iterations, which
                // is harmless because the check is idempotent.
                if (!str.endsWith(".")) {
                    str = str.concat(".");
                }
                if (!altName.endsWith(".")) {
                    altName = altName.concat(".");
                }
                if (isAscii(altName)) {
                    Locale locale = Locale.US;
                    locale.getClass();
                    String lowerCase = altName.toLowerCase(locale);
                    lowerCase.getClass();
                    altName = lowerCase;
                }
                boolean z = false;
                // Without '*' the names must match exactly. A wildcard is honoured only as a
                // leading "*." with no other '*', never as a bare "*.", and only against a host at
                // least as long as the pattern.
                if (!altName.contains("*")) {
                    if (str.equals(altName)) {
                        z = true;
                    }
                } else if (altName.startsWith("*.") && altName.indexOf('*', 1) == -1 && str.length() >= altName.length() && !"*.".equals(altName)) {
                    // A wildcard matches exactly one leftmost label.
                    String substring = altName.substring(1);
                    if (str.endsWith(substring)) {
                        int length = str.length() - substring.length();
                        // With pattern "*.example.com.", host "a.example.com." leaves the prefix
                        // "a" and matches. "a.b.example.com." leaves "a.b", which contains a dot,
                        // so it does not match.
                        if (length <= 0 || str.lastIndexOf('.', length - 1) == -1) {
                            z = true;
                        }
                    }
                }
                if (z) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String str, SSLSession session) {
        str.getClass();
        session.getClass();
        // Non-ASCII hostnames are rejected before any certificate is read.
        if (!isAscii(str)) {
            return false;
        }
        try {
            // Only the first peer certificate is checked, and an SSLException from the session
            // counts as no match.
            Certificate certificate = session.getPeerCertificates()[0];
            certificate.getClass();
            return matchesHostname(str, (X509Certificate) certificate);
        } catch (SSLException e) {
            return false;
        }
    }
}
