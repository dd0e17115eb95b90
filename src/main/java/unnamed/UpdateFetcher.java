package unnamed;

/**
 * Sync: a StatusFetcher that stores instead of queries.
 */
public final class UpdateFetcher extends StatusFetcher {
    public UpdateFetcher(NetworkGateway gateway, HostSelector selector, ResultListener listener, String account, String data) {
        super(gateway, selector, listener, account, data, "/v4/sync.jsp", "同步");
    }
}
