package unnamed;

public final class HostProbeTask implements Runnable {
    private final NetworkGateway gateway;
    private final int[] results;
    private final int host;

    public HostProbeTask(NetworkGateway gateway, int[] results, int host) {
        this.gateway = gateway;
        this.results = results;
        this.host = host;
    }

    public final void run() {
        this.results[this.host] = NetworkGateway.pingHost(this.gateway, this.host) ? 1 : 2;
    }
}
