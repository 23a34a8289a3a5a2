package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvoro.puffin.PuffinAccountSignInActivity;
import com.fenvoro.puffin.PuffinAccountSignedInActivity;

/**
 * The user's account as this device remembers it: its e-mail address and its state, in the
 * default preferences.
 */
public class AccountPrefs {
    private static final String KEY_EMAIL = "puffin_account_email";
    private static final String KEY_STATE = "puffin_account_state";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored address, "" when none. */
    public static String getEmail(Context context) {
        return prefs(context).getString(KEY_EMAIL, "");
    }

    public static void setEmail(Context context, String email) {
        prefs(context).edit().putString(KEY_EMAIL, email).apply();
    }

    public static AccountState getState(Context context) {
        String name = prefs(context).getString(KEY_STATE, AccountState.SIGNED_OUT.name());
        try {
            return AccountState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return AccountState.SIGNED_OUT;
        }
    }

    public static void setState(Context context, AccountState state) {
        prefs(context).edit().putString(KEY_STATE, state.name()).apply();
    }

    /** Forgets the address and stores SIGNED_OUT, in one write. */
    public static void signOut(Context context) {
        prefs(context).edit().putString(KEY_EMAIL, "").putString(KEY_STATE, AccountState.SIGNED_OUT.name()).apply();
    }

    /** Opens the account screen from context when signed in, else the sign-in screen. */
    public static void openAccountScreen(Context context) {
        boolean signedIn = getState(context.getApplicationContext()) == AccountState.SIGNED_IN;
        context.startActivity(new Intent(context,
                signedIn ? PuffinAccountSignedInActivity.class : PuffinAccountSignInActivity.class));
    }
}
