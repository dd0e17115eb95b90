package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LoginTask implements Runnable {
    private final HostSelector layer;
    private final ResultListener listener;
    private final String username;
    private final String password;
    private final NetworkGateway gateway;

    public LoginTask(NetworkGateway gateway, HostSelector layer, ResultListener listener, String username, String password) {
        this.gateway = gateway;
        this.layer = layer;
        this.listener = listener;
        this.username = username;
        this.password = password;
    }

    public final void run() {
        if (this.layer.selectedHost == -1) {
            int host = NetworkGateway.findReachableHost(this.gateway, this.layer.config.primaryHost);
            this.layer.selectHost(host);
        }

        if (this.layer.selectedHost == -1) {
            this.listener.onLoginFailed("登录失败，联网失败");
            return;
        }

        if (this.layer.selectedHost != 0 && NetworkGateway.isPreferPrimary()) {
            NetworkGateway.pingHost(this.gateway, this.layer.selectedHost);
        }

        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(this.gateway)[this.layer.selectedHost] + "/v4/getkb.jsp");
            connection.setRequestMethod("POST");
            if (this.layer.selectedHost != 0) {
                connection.setRequestProperty("X-Online-Host", NetworkGateway.getHosts(this.gateway)[0]);
            }

            DataOutputStream output = connection.openDataOutputStream();
            output.writeUTF(this.username);
            output.writeUTF(this.password);
            output.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                DataInputStream input;
                if ((input = connection.openDataInputStream()).readInt() == 1) {
                    input.readUTF();
                    String info = input.readUTF();
                    int amount = input.readInt();
                    this.listener.onLoginSucceeded(amount, info);
                    return;
                }

                this.listener.onLoginFailed("登录失败");
                return;
            }

            this.listener.onLoginFailed("登录失败，错误" + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onLoginFailed("登录失败，联网失败");
        }

    }
}
