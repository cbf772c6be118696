package app.hostnames;

import java.net.InetAddress;
import java.net.UnknownHostException;

import kotlin.text.Regex;

/** DomainUtil — tells IP-literal host names and gives one spelling per IP address. */
public final class DomainUtil {
    public static final Regex IP_ADDRESS = new Regex("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * IPv6 literals (bracketed or not) are parsed, never looked up, so spellings of one address
     * give one text (an IPv4-mapped address gives its IPv4 form); null when not an address. IPv4
     * text is returned as it is.
     */
    public static String normalizeIp(String host) {
        if (!host.contains(":")) {
            return host;
        }
        try {
            String literal = host.startsWith("[") ? host : "[" + host + "]";
            return InetAddress.getByName(literal).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
