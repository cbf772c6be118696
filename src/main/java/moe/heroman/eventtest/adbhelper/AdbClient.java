package moe.heroman.eventtest.adbhelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

/**
 * AdbClient — an ADB host connection to the phone's adbd (127.0.0.1, wired TCP or wireless
 * debugging's TLS): CNXN, AUTH signed with the app's AdbKey (or TLS with its certificate after
 * STLS), then service streams such as "shell:cmd" and "tcpip:5555".
 */
public final class AdbClient implements AutoCloseable {
    static final int CNXN = 0x4e584e43;
    static final int AUTH = 0x48545541;
    static final int OPEN = 0x4e45504f;
    static final int OKAY = 0x59414b4f;
    static final int CLSE = 0x45534c43;
    static final int WRTE = 0x45545257;
    static final int STLS = 0x534c5453;

    public final String host;
    public final int port;
    private final AdbKey key;
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private int nextId = 1;

    public AdbClient(String host, int port, AdbKey key) {
        this.host = host;
        this.port = port;
        this.key = key;
    }

    /**
     * Connects and authenticates. A TLS peer that refuses the app's certificate (the phone has not
     * been paired) gives SSLProtocolException.
     */
    public void connect() throws IOException {
        socket = new Socket(host, port);
        setStreams(socket);
        write(out, CNXN, 0x01000001, 1024 * 1024, "host::\0".getBytes(StandardCharsets.UTF_8));
        Message message = read(in);
        try {
            if (message.command == STLS) {
                write(out, STLS, 0x01000000, 0, new byte[0]);
                SSLSocket tls = (SSLSocket) key.sslContext(AdbKey.TRUST_ALL).getSocketFactory()
                        .createSocket(socket, host, port, true);
                tls.startHandshake();
                setStreams(tls);
                message = read(in);
            }
        } catch (SSLException e) {
            throw new SSLProtocolException("TLS refused: " + e.getMessage());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The signed token first; if adbd does not know the key, the key itself for the user to
        // allow.
        boolean signed = false;
        while (message.command == AUTH) {
            try {
                byte[] data = signed ? (key.adbPublicKey() + "\0").getBytes(StandardCharsets.UTF_8) : key.sign(message.data);
                write(out, AUTH, signed ? 3 : 2, 0, data);
            } catch (Exception e) {
                throw new IOException(e);
            }
            signed = true;
            message = read(in);
        }
        if (message.command != CNXN) {
            throw new IOException("adbd did not accept the connection");
        }
    }

    private void setStreams(Socket socket) throws IOException {
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** Opens a service stream such as "tcpip:5555" and waits until adbd closes it. */
    public void command(String service) throws IOException {
        stream(service, null);
    }

    /** Runs cmd in a shell: stream and hands its output to listener until it ends. */
    public void shellCommand(String cmd, OutputListener listener) throws IOException {
        stream("shell:" + cmd, listener);
    }

    private void stream(String destination, OutputListener listener) throws IOException {
        int local = nextId++;
        write(out, OPEN, local, 0, (destination + "\0").getBytes(StandardCharsets.UTF_8));
        while (true) {
            Message message = read(in);
            if (message.command == CLSE) {
                return;
            }
            if (message.command == WRTE) {
                write(out, OKAY, local, message.arg0, new byte[0]);
                if (listener != null) {
                    listener.onOutput(message.data);
                }
            }
        }
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One ADB message: a 24-byte little-endian header (command, two arguments, length, checksum, magic), then data. */
    static void write(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
        synchronized (out) {
            out.write(header.array());
            out.write(data);
            out.flush();
        }
    }

    static Message read(DataInputStream in) throws IOException {
        byte[] header = new byte[24];
        in.readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        Message message = new Message(buffer.getInt(), buffer.getInt(), buffer.getInt(), new byte[buffer.getInt()]);
        in.readFully(message.data);
        return message;
    }

    static final class Message {
        final int command;
        final int arg0;
        final int arg1;
        final byte[] data;

        Message(int command, int arg0, int arg1, byte[] data) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.data = data;
        }
    }

    /** Receives a shell's output as it arrives. */
    public interface OutputListener {
        void onOutput(byte[] data) throws IOException;
    }
}
