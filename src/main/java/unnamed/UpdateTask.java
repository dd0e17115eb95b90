package unnamed;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UpdateTask implements Runnable {
    private final HostSelector layer;
    private final String account;
    private final String data;
    private final NetworkGateway gateway;

    public UpdateTask(NetworkGateway gateway, HostSelector layer, String account, String data) {
        this.gateway = gateway;
        this.layer = layer;
        this.account = account;
        this.data = data;
    }

    public final void run() {
        if (this.layer.selectedHost == -1) {
            int host = NetworkGateway.findReachableHost(this.gateway, this.layer.config.primaryHost);
            this.layer.selectHost(host);
        }

        if (this.layer.selectedHost == -1) {
            return;
        }

        if (this.layer.selectedHost != 0 && NetworkGateway.isPreferPrimary()) {
            NetworkGateway.pingHost(this.gateway, this.layer.selectedHost);
        }

        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(this.gateway)[this.layer.selectedHost] + "/v4/logout.jsp");
            connection.setRequestMethod("POST");
            if (this.layer.selectedHost != 0) {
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
