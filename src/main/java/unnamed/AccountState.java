package unnamed;

/**
 * Where the user's account stands on this device.
 */
public enum AccountState {
    SIGNED_OUT,
    /** An address was given; the code sent to it has not been confirmed yet. */
    VERIFYING,
    SIGNED_IN,
    /** Signed in, with a referral being added to the account. */
    ADDING_REFERRAL
}
