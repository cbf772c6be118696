package moe.heroman.eventtest.adbhelper;

/**
 * AdbKey — stand-in for the app's ADB RSA key pair (and TLS certificate) with which AdbClient
 * authenticates to the phone's adbd. There is no adbd here, so no key is made.
 */
public final class AdbKey {
}
