// Stand-in for the payment / sign-in service that NetworkGateway's tasks call (that service is not rebuilt).
// Start: java stubs/PayServer.java 8099   (binds 127.0.0.1 only; point the program at it with -Dpay.host=127.0.0.1:8099)
// Each /v4/....jsp reads the request as the task writes it and answers as the task reads it.
// Billing (/v4/buy.jsp buying, /v4/getmz.jsp recharging) always answers unpaid (status 0).

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class PayServer {
    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, Integer> balances = new HashMap<>();
    static final Map<String, String> data = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/v4/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            String path = exchange.getRequestURI().getPath();
            if (body.length > 0) {
                answer(path, new DataInputStream(new ByteArrayInputStream(body)), new DataOutputStream(reply));
            }
            System.out.println(path + " " + body.length + " bytes in, " + reply.size() + " bytes out");
            exchange.sendResponseHeaders(200, reply.size() == 0 ? -1 : reply.size());
            exchange.getResponseBody().write(reply.toByteArray());
            exchange.close();
        });
        server.start();
        System.out.println("PayServer listening on 127.0.0.1:" + args[0]);
    }

    static synchronized void answer(String path, DataInputStream in, DataOutputStream out) throws IOException {
        if (path.equals("/v4/getkb.jsp")) { // login: user, password -> 1, user, info, the account's balance; else 0
            String user = in.readUTF();
            boolean ok = in.readUTF().equals(passwords.get(user));
            out.writeInt(ok ? 1 : 0);
            if (ok) {
                out.writeUTF(user);
                out.writeUTF(user);
                out.writeInt(balances.get(user));
            }
        } else if (path.equals("/v4/buy.jsp") || path.equals("/v4/getmz.jsp")) { // billing: unpaid
            out.writeInt(0);
        } else if (path.equals("/v4/logout.jsp")) { // account, data: recorded
            System.out.println("logout " + in.readUTF() + " " + in.readUTF());
        } else { // register, connect, query, sync: account, password or data -> 1, account, stored data
            String account = in.readUTF();
            String value = in.readUTF();
            boolean ok = true;
            if (path.equals("/v4/register.jsp")) {
                ok = passwords.putIfAbsent(account, value) == null;
                if (ok) {
                    balances.put(account, 0); // billing stays unpaid, so nothing raises it
                }
            } else if (path.equals("/v4/connect.jsp")) {
                ok = value.equals(passwords.get(account));
            } else if (path.equals("/v4/sync.jsp")) {
                data.put(account, value);
            }
            out.writeInt(ok ? 1 : 0);
            if (ok) {
                out.writeUTF(account);
                out.writeUTF(data.getOrDefault(account, ""));
            }
        }
    }
}
