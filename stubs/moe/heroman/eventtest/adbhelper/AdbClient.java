package moe.heroman.eventtest.adbhelper;

import java.io.IOException;

/**
 * AdbClient — stand-in for the ADB client that talks to the phone's adbd (on 127.0.0.1, wired TCP
 * or wireless TLS) to run the touch service's launch command. There is no adbd here: connecting
 * always fails.
 */
public final class AdbClient implements AutoCloseable {
    public final String host;
    public final int port;

    public AdbClient(String host, int port, AdbKey key) {
        this.host = host;
        this.port = port;
    }

    public void connect() throws IOException {
        throw new IOException("adbd not reachable at " + host + ":" + port);
    }

    /** Opens a service stream such as "tcpip:5555". */
    public void command(String service) throws IOException {
        throw new IOException("not connected");
    }

    /** Runs cmd in a shell: stream and hands its output to listener until it ends. */
    public void shellCommand(String cmd, OutputListener listener) throws IOException {
        throw new IOException("not connected");
    }

    @Override
    public void close() {
    }

    /** Receives a shell's output as it arrives. */
    public interface OutputListener {
        void onOutput(byte[] data) throws IOException;
    }
}
