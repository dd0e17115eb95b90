package unnamed.pay;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.ResultListener;

/** Records each callback as one line of text. */
public class Recorder implements ResultListener {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    public void onLoginSucceeded(int amount, String info) { this.events.add("login " + amount + " " + info); }

    public void onLoginFailed(String message) { this.events.add(message); }

    public void onPurchaseSucceeded(int amount) { this.events.add("purchase " + amount); }

    public void onPurchaseFailed(String message) { this.events.add(message); }

    public void onSuccess(String first, String second) { this.events.add("success " + first + " " + second); }

    public void onFailure(String message) { this.events.add(message); }

    String next() throws InterruptedException {
        String event = this.events.poll(5, TimeUnit.SECONDS);
        return event == null ? "no callback" : event;
    }
}
