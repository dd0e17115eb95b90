package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class VerifyTask implements Runnable {
    private final String password;
    private final String account;
    private final ResultListener listener;
    private final String path;
    private final String action;

    public VerifyTask(String password, String account, ResultListener listener) {
        this(password, account, listener, "/v4/register.jsp", "注册");
    }

    VerifyTask(String password, String account, ResultListener listener, String path, String action) {
        this.password = password;
        this.account = account;
        this.listener = listener;
        this.path = path;
        this.action = action;
    }

    public final void run() {
        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(new NetworkGateway())[0] + this.path);
            connection.setRequestMethod("POST");
            DataOutputStream output = connection.openDataOutputStream();
            output.writeUTF(this.account);
            output.writeUTF(this.password);
            output.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                DataInputStream input;
                if ((input = connection.openDataInputStream()).readInt() == 1) {
                    String name = input.readUTF();
                    String info = input.readUTF();
                    this.listener.onSuccess(name, info);
                    return;
                }

                this.listener.onFailure(this.action + "失败");
                return;
            }

            this.listener.onFailure(this.action + "失败，错误" + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onFailure(this.action + "失败，联网失败");
        }

    }
}
