package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class VerifyTask implements Runnable {
    private final String password;
    private final String account;
    private final ResultListener listener;

    public VerifyTask(String password, String account, ResultListener listener) {
        this.password = password;
        this.account = account;
        this.listener = listener;
    }

    public final void run() {
        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(new NetworkGateway())[0] + "/v4/register.jsp");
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

                this.listener.onFailure("注册失败");
                return;
            }

            this.listener.onFailure("注册失败，错误" + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onFailure("注册失败，联网失败");
        }

    }
}
