package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PurchaseTask implements Runnable {
    private final HostSelector selector;
    private final ResultListener listener;
    private final String itemId;
    private final int quantity;
    private final NetworkGateway gateway;

    public PurchaseTask(NetworkGateway gateway, HostSelector selector, ResultListener listener, String itemId, int quantity) {
        this.gateway = gateway;
        this.selector = selector;
        this.listener = listener;
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public final void run() {
        if (this.selector.selectedHost == -1) {
            int host = NetworkGateway.findReachableHost(this.gateway, this.selector.config.networkMode);
            this.selector.selectHost(host);
        }

        if (this.selector.selectedHost == -1) {
            this.listener.onPurchaseFailed("购买失败，联网失败");
            return;
        }

        if (this.selector.selectedHost != 0 && NetworkGateway.isPreferPrimary()) {
            NetworkGateway.pingHost(this.gateway, this.selector.selectedHost);
        }

        try {
            HttpConnection connection = (HttpConnection) Connector.open("http://" + NetworkGateway.getHosts(this.gateway)[this.selector.selectedHost] + "/v4/buy.jsp");
            if (this.selector.selectedHost != 0) {
                connection.setRequestProperty("X-Online-Host", NetworkGateway.getHosts(this.gateway)[0]);
            }

            connection.setRequestMethod(HttpConnection.POST);
            DataOutputStream output = connection.openDataOutputStream();
            output.writeUTF(this.itemId);
            output.writeInt(this.quantity);
            output.flush();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                DataInputStream input = connection.openDataInputStream();
                if (input.readInt() == 1) {
                    int amount = input.readInt();
                    this.listener.onPurchaseSucceeded(amount);
                    return;
                }

                this.listener.onPurchaseFailed("购买失败");
                return;
            }

            this.listener.onPurchaseFailed("购买失败，错误" + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onPurchaseFailed("购买失败，联网失败");
        }

    }
}
