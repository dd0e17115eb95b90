package unnamed.pay;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import static org.junit.Assert.assertNotNull;

/** A test server on 127.0.0.1: records each request with a body, answers with the reply the test sets. */
public class PayServerRule extends ExternalResource {
    final BlockingQueue<Object[]> requests = new LinkedBlockingQueue<>();
    volatile int code = 200;
    volatile byte[] reply = new byte[0];
    private HttpServer server;

    protected void before() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/v4/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            int status = 200;
            byte[] out = new byte[0];
            if (body.length > 0) {
                this.requests.add(new Object[]{exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("X-Online-Host"), body});
                status = this.code;
                out = this.reply;
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        this.server.start();
        System.setProperty("pay.host", "127.0.0.1:" + this.server.getAddress().getPort());
    }

    protected void after() {
        this.server.stop(0);
        System.setProperty("pay.host", "127.0.0.1:" + deadPort());
    }

    /** Sets the reply: Integers written with writeInt, Strings with writeUTF. */
    void answer(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object value : values) {
            if (value instanceof Integer) out.writeInt((Integer) value);
            else out.writeUTF((String) value);
        }
        this.reply = bytes.toByteArray();
    }

    /** The next request: path, X-Online-Host, then its body read as the given types ("UTF" or "Int"). */
    String next(String... types) throws Exception {
        Object[] request = this.requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        StringBuilder text = new StringBuilder(request[0] + " " + request[1]);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream((byte[]) request[2]));
        for (String type : types) text.append(' ').append(type.equals("Int") ? (Object) in.readInt() : in.readUTF());
        return text.toString();
    }

    static int deadPort() {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
