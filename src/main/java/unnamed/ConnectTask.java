package unnamed;

/**
 * Connect: a VerifyTask that signs in to the account instead of registering it.
 */
public final class ConnectTask extends VerifyTask {
    public ConnectTask(String password, String account, ResultListener listener) {
        super(password, account, listener, "/v4/connect.jsp", "连接");
    }
}
