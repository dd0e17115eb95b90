package unnamed;

public interface ResultListener {
    void onLoginSucceeded(int amount, String info);

    void onLoginFailed(String message);

    void onPurchaseSucceeded(int amount);

    void onPurchaseFailed(String message);

    void onSuccess(String first, String second);

    void onFailure(String message);
}
