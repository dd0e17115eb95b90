/*
 * Runs a top-up request, as a Runnable, against a server host chosen through the shared
 * HostSelector, picking a reachable host first if none is chosen yet. It POSTs the account,
 * password, token and amount in binary form to that host. Every outcome is passed to the
 * ResultListener as success with an ID and token, or failure with a message.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 向服务器发送充值请求的线程类。
 */
public final class PaymentRequest implements Runnable {

    /**
     * Holds the shared host choice: selectedHost is -1 while none is chosen, and 0 is the primary
     * host.
     */
    private final HostSelector channel;

    private final ResultListener callback;

    private final String payAccount;

    private final String payPassword;

    private final String payToken;

    private final int amount;

    private final NetworkGateway owner;

    public PaymentRequest(NetworkGateway owner, HostSelector channel, ResultListener callback, String payAccount, String payPassword, String payToken, int amount) {
        this.owner = owner;
        this.channel = channel;
        this.callback = callback;
        this.payAccount = payAccount;
        this.payPassword = payPassword;
        this.payToken = payToken;
        this.amount = amount;
    }

    public final void run() {

        // 未选择服务器时
        if (channel.selectedHost == -1) {

            // 查找可用的服务器
            int fastest = NetworkGateway.findReachableHost(owner, channel.config.networkMode);

            // 选定服务器
            channel.selectHost(fastest);
        }
        // 仍然未选定服务器
        if (channel.selectedHost == -1) {
            // Returns early when no reachable host was found, so no connection is opened.
            callback.onFailure("充值失败，联网失败");
            return;
        }

        // 选定的不是主服务器时
        if (channel.selectedHost != 0) {
            if (NetworkGateway.isPreferPrimary()) {
                NetworkGateway.pingHost(owner, channel.selectedHost);
            }
        }

        HttpConnection con = null;

        try {

            // 创建连接
            con = (HttpConnection)Connector.open("http://"+ NetworkGateway.getHosts(owner)[channel.selectedHost] + "/v4/getmz.jsp");

            con.setRequestMethod(HttpConnection.POST);

            // 选定的不是主服务器时，通过 X-Online-Host 指明主服务器
            if (channel.selectedHost != 0) {
                con.setRequestProperty("X-Online-Host",
                        NetworkGateway.getHosts(owner)[0]);
            }

            // Field order must match what the server reads: three writeUTF strings, then a 4-byte
            // big-endian amount.
            DataOutputStream out = con.openDataOutputStream();

            // 帐号名
            out.writeUTF(payAccount);
            // 帐号密码
            out.writeUTF(payPassword);
            // 验证码
            out.writeUTF(payToken);
            // 金额
            out.writeInt(amount);

            // 发送
            out.flush();

            // Blocks until the status line arrives; any I/O error goes to the catch below.
            int responseCode = con.getResponseCode();

            // 200
            if (responseCode == HttpConnection.HTTP_OK) {

                DataInputStream in = con.openDataInputStream();

                // The reply body starts with a 4-byte status; only 1 means success and is followed
                // by two UTF strings.
                int status = in.readInt();

                // 充值成功
                if (status == 1) {

                    // 载入 ID
                    String uid = in.readUTF();
                    // 载入 TOKEN
                    String token = in.readUTF();

                    // 使支付回调
                    callback.onSuccess(uid, token);

                } else {
                    callback.onFailure("充值失败");
                }

            } else {
                // For example, a 404 reply yields the failure text with 404 appended.
                callback.onFailure("充值失败，错误" + responseCode);
            }

        } catch (Exception e) {
            // Every exception, including a short or malformed reply, is reported as a network
            // failure.
            e.printStackTrace();
            callback.onFailure("充值失败，联网失败");
        }
    }

}
