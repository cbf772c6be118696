package app.vms;

import android.content.Context;

/**
 * IdStatsReporter — stand-in for the statistics part of the vivo VMS device-identifier SDK, which
 * counts OAID/VAID/AAID requests and writes them to the vendor's provider (ActionTask 12). Nothing
 * here counts anything; the counters stay 0, so nothing is ever written.
 */
public final class IdStatsReporter {
    public static Context database;
    public static int oaidCalls, oaidHits, oaidMisses, oaidErrors;
    public static int vaidCalls, vaidHits, vaidMisses, vaidErrors;
    public static int aaidCalls, aaidHits, aaidMisses, aaidErrors;

    public static String formatStats(IdStatsReporter reporter, int calls, int hits, int misses, int errors) {
        return calls + "," + hits + "," + misses + "," + errors;
    }
}
