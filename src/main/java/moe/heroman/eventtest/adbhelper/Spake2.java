package moe.heroman.eventtest.adbhelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Spake2 — SPAKE2 over edwards25519 as BoringSSL computes it and adb's pairing uses it (the client
 * is "adb pair client", the server "adb pair server"): one 32-byte message each way, then a 64-byte
 * key that both sides share only when their passwords match.
 */
final class Spake2 {
    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final BigInteger D = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P)).mod(P);
    private static final BigInteger L = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
    private static final BigInteger SQRT_M1 = BigInteger.valueOf(2).modPow(P.subtract(BigInteger.ONE).shiftRight(2), P);
    private static final BigInteger[] B = decode(new BigInteger("6666666666666666666666666666666666666666666666666666666666666658", 16));
    private static final BigInteger[] M = decode(new BigInteger("2ed1ee881b44cfcf538f47a347e3a1515c6b1c13326d62b6add9ddf64b7eda5a", 16));
    private static final BigInteger[] N = decode(new BigInteger("78c73b69119a32710d68af06bddcbd3d107246b474feb5997a8e7de30adfe310", 16));
    private static final byte[] CLIENT = "adb pair client\0".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SERVER = "adb pair server\0".getBytes(StandardCharsets.US_ASCII);

    private final boolean client;
    private final BigInteger privateKey;
    private final BigInteger passwordScalar;
    private final byte[] passwordHash;
    final byte[] message;

    Spake2(boolean client, byte[] password) throws GeneralSecurityException {
        this.client = client;
        byte[] random = new byte[64];
        new SecureRandom().nextBytes(random);
        // A multiple of the cofactor 8, as BoringSSL makes it.
        privateKey = le(random).mod(L).shiftLeft(3);
        passwordHash = MessageDigest.getInstance("SHA-512").digest(password);
        // BoringSSL adds l, 2l and 4l as needed so that the password scalar is a multiple of 8 too.
        BigInteger scalar = le(passwordHash).mod(L);
        for (int bit = 0; bit < 3; bit++) {
            if (scalar.testBit(bit)) {
                scalar = scalar.add(L.shiftLeft(bit));
            }
        }
        passwordScalar = scalar;
        message = encode(add(mul(B, privateKey), mul(client ? M : N, passwordScalar)));
    }

    /** The shared key from the peer's message; throws for a message that is no curve point. */
    byte[] key(byte[] theirs) throws GeneralSecurityException {
        BigInteger[] point = theirs.length == 32 ? decode(le(theirs)) : null;
        if (point == null) {
            throw new GeneralSecurityException("Bad SPAKE2 message");
        }
        BigInteger[] mask = mul(client ? N : M, passwordScalar);
        BigInteger[] shared = mul(add(point, new BigInteger[] {P.subtract(mask[0]).mod(P), mask[1]}), privateKey);
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        byte[][] transcript = {CLIENT, SERVER, client ? message : theirs, client ? theirs : message, encode(shared), passwordHash};
        for (byte[] part : transcript) {
            for (int i = 0; i < 8; i++) {
                sha.update((byte) ((long) part.length >>> (8 * i)));
            }
            sha.update(part);
        }
        return sha.digest();
    }

    private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        BigInteger t = D.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P);
        BigInteger x = a[0].multiply(b[1]).add(a[1].multiply(b[0])).multiply(BigInteger.ONE.add(t).modInverse(P)).mod(P);
        BigInteger y = a[1].multiply(b[1]).add(a[0].multiply(b[0])).multiply(BigInteger.ONE.subtract(t).mod(P).modInverse(P)).mod(P);
        return new BigInteger[] {x, y};
    }

    private static BigInteger[] mul(BigInteger[] point, BigInteger scalar) {
        BigInteger[] result = {BigInteger.ZERO, BigInteger.ONE};
        for (int bit = scalar.bitLength() - 1; bit >= 0; bit--) {
            result = add(result, result);
            if (scalar.testBit(bit)) {
                result = add(result, point);
            }
        }
        return result;
    }

    private static byte[] encode(BigInteger[] point) {
        BigInteger value = point[0].testBit(0) ? point[1].setBit(255) : point[1];
        byte[] out = new byte[32];
        byte[] be = value.toByteArray();
        for (int i = 0; i < 32 && i < be.length; i++) {
            out[i] = be[be.length - 1 - i];
        }
        return out;
    }

    /** The point an encoding (read as a little-endian number) stands for, or null. */
    private static BigInteger[] decode(BigInteger value) {
        BigInteger y = value.clearBit(255);
        if (y.compareTo(P) >= 0) {
            return null;
        }
        BigInteger y2 = y.multiply(y).mod(P);
        BigInteger x2 = y2.subtract(BigInteger.ONE).multiply(D.multiply(y2).add(BigInteger.ONE).modInverse(P)).mod(P);
        BigInteger x = x2.modPow(P.add(BigInteger.valueOf(3)).shiftRight(3), P);
        if (!x.multiply(x).mod(P).equals(x2)) {
            x = x.multiply(SQRT_M1).mod(P);
        }
        if (!x.multiply(x).mod(P).equals(x2) || (x.signum() == 0 && value.testBit(255))) {
            return null;
        }
        return new BigInteger[] {x.testBit(0) == value.testBit(255) ? x : P.subtract(x), y};
    }

    private static BigInteger le(byte[] bytes) {
        byte[] be = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            be[i] = bytes[bytes.length - 1 - i];
        }
        return new BigInteger(1, be);
    }
}
