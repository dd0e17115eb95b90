package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LoginTask implements Runnable {
    private final HostSelector selector;
    private final ResultListener listener;
    private final String username;
    private final String password;
    private final NetworkGateway gateway;

    public LoginTask(NetworkGateway gateway, HostSelector selector, ResultListener listener, String username, String password) {
        this.gateway = gateway;
        this.selector = selector;
        this.listener = listener;
        this.username = username;
        this.password = password;
    }

    public final void run() {
        if (this.selector.selectedHost == -1) {
            int host = NetworkGateway.findReachableHost(this.gateway, this.selector.config.networkMode);
            this.selector.selectHost(host);
        }

        if (this.selector.selectedHost == -1) {
            this.listener.onLoginFailed("登录失败，联网失败");
            return;
        }

        if (this.selector.selectedHost != 0 && NetworkGateway.isPreferPrimary()) {
            NetworkGateway.pingHost(this.gateway, this.selector.selectedHost);
        }

        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(this.gateway)[this.selector.selectedHost] + "/v4/getkb.jsp");
            connection.setRequestMethod(HttpConnection.POST);
            if (this.selector.selectedHost != 0) {
                connection.setRequestProperty("X-Online-Host", NetworkGateway.getHosts(this.gateway)[0]);
            }

            DataOutputStream output = connection.openDataOutputStream();
            output.writeUTF(this.username);
            output.writeUTF(this.password);
            output.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                DataInputStream input = connection.openDataInputStream();
                if (input.readInt() == 1) {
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
