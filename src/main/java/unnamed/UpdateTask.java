package unnamed;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpdateTask implements Runnable {
    private final HostSelector selector;
    private final String account;
    private final String data;
    private final NetworkGateway gateway;

    public UpdateTask(NetworkGateway gateway, HostSelector selector, String account, String data) {
        this.gateway = gateway;
        this.selector = selector;
        this.account = account;
        this.data = data;
    }

    public final void run() {
        if (this.selector.selectedHost == -1) {
            int host = NetworkGateway.findReachableHost(this.gateway, this.selector.config.networkMode);
            this.selector.selectHost(host);
        }

        if (this.selector.selectedHost == -1) {
            return;
        }

        if (this.selector.selectedHost != 0 && NetworkGateway.isPreferPrimary()) {
            NetworkGateway.pingHost(this.gateway, this.selector.selectedHost);
        }

        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(this.gateway)[this.selector.selectedHost] + "/v4/logout.jsp");
            connection.setRequestMethod(HttpConnection.POST);
            if (this.selector.selectedHost != 0) {
                connection.setRequestProperty("X-Online-Host", NetworkGateway.getHosts(this.gateway)[0]);
            }

            DataOutputStream output = connection.openDataOutputStream();
            output.writeUTF(this.account);
            output.writeUTF(this.data);
            output.flush();
            connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
