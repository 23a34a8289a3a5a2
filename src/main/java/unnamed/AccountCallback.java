package unnamed;

/**
 * Answers of the account service to the account and upgrade screens.
 */
public interface AccountCallback {
    void onPuffinAccountActivateSucceeded();

    void onPuffinAccountActivateFailed(String message);

    void onPuffinAccountRegisterSucceeded();

    void onPuffinAccountRegisterFailed(String message);

    void onPuffinAccountGetSucceeded();

    void onPuffinAccountSubscriptionFailed(String message);

    void onPuffinAccountError(String message);
}
