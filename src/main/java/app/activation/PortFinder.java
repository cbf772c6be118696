package app.activation;

import moe.heroman.eventtest.adbhelper.AdbKey;

public interface PortFinder {

    /**
     * WirelessPortFinder returns a usable port, or -1 after it has already reported the error
     * through the dispatcher.
     */
    int findPort(AdbKey adbKey);
}
