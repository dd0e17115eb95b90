package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkGateway {
    private String host = System.getProperty("pay.host");
    private String[] hosts = this.host != null ? new String[]{this.host, this.host, this.host, this.host} : new String[]{"203.0.113.10:82", "10.0.0.172:80", "10.0.0.165:80", "10.0.0.200:80"};
    private static boolean preferPrimary = true;

    public final void startRegister(String account, String password, ResultListener listener) {
        (new Thread(new VerifyTask(password, account, listener))).start();
    }

    public final void startConnect(String account, String password, ResultListener listener) {
        (new Thread(new ConnectTask(password, account, listener))).start();
    }

    private boolean pingHost(int index) {
        try {
            HttpConnection connection = (HttpConnection)Connector.open("http://" + this.hosts[index] + "/v4/getkb.jsp");
            connection.setRequestMethod(HttpConnection.POST);
            if (index != 0) {
                connection.setRequestProperty("X-Online-Host", this.hosts[0]);
            }

            connection.openDataOutputStream().flush();
            connection.getResponseCode();
            if (preferPrimary && index != 0) {
                preferPrimary = false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int findReachableHost(int mode) {
        int[] candidates;
        if (mode == 1) candidates = new int[]{0, 1};
        else if (mode == 3) candidates = new int[]{3};
        else candidates = new int[]{0, 2};

        int found = -1;
        // probe results indexed by host: 0 while pending, 1 when reachable
        int[] results = new int[this.hosts.length];

        for (int i = 0; found == -1 && i < candidates.length; ++i) {
            int host = candidates[i];
            (new Thread(new HostProbeTask(this, results, host))).start();

            while (results[host] == 0) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (results[host] == 1) found = host;
        }

        return found;
    }

    public final void startLogin(String username, String password, ResultListener listener, HostSelector selector) {
        (new Thread(new LoginTask(this, selector, listener, username, password))).start();
    }

    public final void startPurchase(String itemId, int quantity, ResultListener listener, HostSelector selector) {
        (new Thread(new PurchaseTask(this, selector, listener, itemId, quantity))).start();
    }

    public final void startOrder(String account, String password, String details, int amount, ResultListener listener, HostSelector selector) {
        (new Thread(new PaymentRequest(this, selector, listener, account, password, details, amount))).start();
    }

    public final void startQuery(String account, String data, ResultListener listener, HostSelector selector) {
        (new Thread(new StatusFetcher(this, selector, listener, account, data))).start();
    }

    public final void startSync(String account, String data, ResultListener listener, HostSelector selector) {
        (new Thread(new UpdateFetcher(this, selector, listener, account, data))).start();
    }

    public final void startLogout(String account, String data, HostSelector selector) {
        (new Thread(new UpdateTask(this, selector, account, data))).start();
    }

    public static boolean pingHost(NetworkGateway gateway, int index) {
        return gateway.pingHost(index);
    }

    public static int findReachableHost(NetworkGateway gateway, int mode) {
        return gateway.findReachableHost(mode);
    }

    public static boolean isPreferPrimary() {
        return preferPrimary;
    }

    public static String[] getHosts(NetworkGateway gateway) {
        return gateway.hosts;
    }
}
