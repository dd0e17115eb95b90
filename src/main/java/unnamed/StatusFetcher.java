package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class StatusFetcher implements Runnable {
    private final HostSelector selector;
    private final ResultListener listener;
    private final String path;
    private final String action;
    private final String account;
    private final String data;
    private final NetworkGateway gateway;

    public StatusFetcher(NetworkGateway gateway, HostSelector selector, ResultListener listener, String account, String data) {
        this(gateway, selector, listener, account, data, "/v4/query.jsp", "查询");
    }

    StatusFetcher(NetworkGateway gateway, HostSelector selector, ResultListener listener, String account, String data, String path, String action) {
        this.gateway = gateway;
        this.selector = selector;
        this.listener = listener;
        this.account = account;
        this.data = data;
        this.path = path;
        this.action = action;
    }

    public final void run() {
        if (this.selector.selectedHost == -1) {
            int host = NetworkGateway.findReachableHost(this.gateway, this.selector.config.networkMode);
            this.selector.selectHost(host);
        }

        if (this.selector.selectedHost == -1) {
            this.listener.onFailure(this.action + "失败，联网失败");
            return;
        }

        if (this.selector.selectedHost != 0 && NetworkGateway.isPreferPrimary()) {
            NetworkGateway.pingHost(this.gateway, this.selector.selectedHost);
        }

        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(this.gateway)[this.selector.selectedHost] + this.path);
            connection.setRequestMethod(HttpConnection.POST);
            if (this.selector.selectedHost != 0) {
                connection.setRequestProperty("X-Online-Host", NetworkGateway.getHosts(this.gateway)[0]);
            }

            DataOutputStream output = connection.openDataOutputStream();
            output.writeUTF(this.account);
            output.writeUTF(this.data);
            output.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                DataInputStream input = connection.openDataInputStream();
                if (input.readInt() == 1) {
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
