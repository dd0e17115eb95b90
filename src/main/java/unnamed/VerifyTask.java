package unnamed;

/**
 * Register: the same request as StatusFetcher, sent to the primary host.
 */
public class VerifyTask extends StatusFetcher {

    public VerifyTask(String password, String account, ResultListener listener) {
        this(password, account, listener, "/v4/register.jsp", "注册");
    }

    VerifyTask(String password, String account, ResultListener listener, String path, String action) {
        super(new NetworkGateway(), primaryHost(), listener, account, password, path, action);
    }

    private static HostSelector primaryHost() {
        HostSelector selector = new HostSelector(0);
        selector.selectHost(0);
        return selector;
    }
}
