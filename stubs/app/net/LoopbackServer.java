package app.net;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * LoopbackServer — base of the stand-ins for the outside HTTP servers the app talks to: a tiny
 * HTTP server on the loopback address; a subclass answers each request. A run stores the address
 * as the setting the app reads.
 */
public abstract class LoopbackServer implements AutoCloseable {
    private final ServerSocket socket;

    protected LoopbackServer() throws IOException {
        socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** The body of the answer to one request; null answers 404. */
    protected abstract byte[] answer(String method, String path, byte[] body);

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                InputStream in = new BufferedInputStream(client.getInputStream());
                String[] request = readLine(in).split(" ");
                int length = 0;
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] answer = answer(request[0], request[1], in.readNBytes(length));
                OutputStream out = client.getOutputStream();
                out.write(((answer != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                        + (answer != null ? answer.length : 0) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                if (answer != null) {
                    out.write(answer);
                }
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
