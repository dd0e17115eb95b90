package unnamed;

public final class HostSelector {
    public int selectedHost = -1;
    public final Config config = new Config();

    public HostSelector(int mode) {
        this.config.networkMode = mode;
    }

    public final void selectHost(int host) {
        this.selectedHost = host;
    }

    public static final class Config {
        public int networkMode;
    }
}
