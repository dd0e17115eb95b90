package unnamed.pay;

import org.junit.Rule;
import org.junit.Test;

import unnamed.HostSelector;
import unnamed.NetworkGateway;

import static org.junit.Assert.assertEquals;

public class NetworkGatewayTest {
    @Rule
    public final PayServerRule server = new PayServerRule();
    private final Recorder listener = new Recorder();

    @Test(timeout = 10000)
    public void login() throws Exception {
        this.server.answer(1, "ann", "info of ann", 42);
        new NetworkGateway().startLogin("ann", "pw", this.listener, new HostSelector(1));
        assertEquals("login 42 info of ann", this.listener.next());
        assertEquals("/v4/getkb.jsp null ann pw", this.server.next("UTF", "UTF"));
    }

    @Test(timeout = 10000)
    public void purchase() throws Exception {
        this.server.answer(1, 95);
        new NetworkGateway().startPurchase("bomb", 3, this.listener, new HostSelector(1));
        assertEquals("purchase 95", this.listener.next());
        assertEquals("/v4/buy.jsp null bomb 3", this.server.next("UTF", "Int"));
    }

    @Test(timeout = 10000)
    public void orderPaidByTestServer() throws Exception {
        this.server.answer(1, "uid7", "token7");
        new NetworkGateway().startOrder("ann", "pw", "code", 5, this.listener, new HostSelector(1));
        assertEquals("success uid7 token7", this.listener.next());
        assertEquals("/v4/getmz.jsp null ann pw code 5", this.server.next("UTF", "UTF", "UTF", "Int"));
    }

    @Test(timeout = 10000)
    public void register() throws Exception {
        this.server.answer(1, "ann", "");
        new NetworkGateway().startRegister("ann", "pw", this.listener);
        assertEquals("success ann ", this.listener.next());
        assertEquals("/v4/register.jsp null ann pw", this.server.next("UTF", "UTF"));
    }

    @Test(timeout = 10000)
    public void connect() throws Exception {
        this.server.answer(1, "ann", "saved");
        new NetworkGateway().startConnect("ann", "pw", this.listener);
        assertEquals("success ann saved", this.listener.next());
        assertEquals("/v4/connect.jsp null ann pw", this.server.next("UTF", "UTF"));
    }

    @Test(timeout = 10000)
    public void query() throws Exception {
        this.server.answer(1, "ann", "level 3");
        new NetworkGateway().startQuery("ann", "", this.listener, new HostSelector(1));
        assertEquals("success ann level 3", this.listener.next());
        assertEquals("/v4/query.jsp null ann ", this.server.next("UTF", "UTF"));
    }

    @Test(timeout = 10000)
    public void sync() throws Exception {
        this.server.answer(1, "ann", "level 4");
        new NetworkGateway().startSync("ann", "level 4", this.listener, new HostSelector(1));
        assertEquals("success ann level 4", this.listener.next());
        assertEquals("/v4/sync.jsp null ann level 4", this.server.next("UTF", "UTF"));
    }

    @Test(timeout = 10000)
    public void logout() throws Exception {
        new NetworkGateway().startLogout("ann", "bye", new HostSelector(1));
        assertEquals("/v4/logout.jsp null ann bye", this.server.next("UTF", "UTF"));
    }

    @Test(timeout = 10000)
    public void hostSelectionByMode() throws Exception {
        NetworkGateway gateway = new NetworkGateway();
        assertEquals(0, NetworkGateway.findReachableHost(gateway, 1));
        String dead = "127.0.0.1:" + PayServerRule.deadPort();
        NetworkGateway.getHosts(gateway)[0] = dead;
        assertEquals(1, NetworkGateway.findReachableHost(gateway, 1));
        assertEquals(2, NetworkGateway.findReachableHost(gateway, 2));
        assertEquals(3, NetworkGateway.findReachableHost(gateway, 3));
    }

    @Test(timeout = 10000)
    public void proxyHostNamesPrimaryInOnlineHost() throws Exception {
        NetworkGateway gateway = new NetworkGateway();
        String dead = "127.0.0.1:" + PayServerRule.deadPort();
        NetworkGateway.getHosts(gateway)[0] = dead;
        HostSelector selector = new HostSelector(1);
        this.server.answer(1, "ann", "info", 1);
        gateway.startLogin("ann", "pw", this.listener, selector);
        assertEquals("login 1 info", this.listener.next());
        assertEquals(1, selector.selectedHost);
        assertEquals("/v4/getkb.jsp " + dead + " ann", this.server.next("UTF"));
    }

    @Test(timeout = 10000)
    public void noHostAnswers() throws Exception {
        System.setProperty("pay.host", "127.0.0.1:" + PayServerRule.deadPort());
        new NetworkGateway().startLogin("ann", "pw", this.listener, new HostSelector(1));
        assertEquals("登录失败，联网失败", this.listener.next());
        new NetworkGateway().startRegister("ann", "pw", this.listener);
        assertEquals("注册失败，联网失败", this.listener.next());
    }

    @Test(timeout = 10000)
    public void serverRefuses() throws Exception {
        this.server.answer(0);
        new NetworkGateway().startPurchase("bomb", 1, this.listener, new HostSelector(1));
        assertEquals("购买失败", this.listener.next());
    }

    @Test(timeout = 10000)
    public void serverErrorCode() throws Exception {
        this.server.code = 500;
        new NetworkGateway().startQuery("ann", "", this.listener, new HostSelector(1));
        assertEquals("查询失败，错误500", this.listener.next());
    }
}
