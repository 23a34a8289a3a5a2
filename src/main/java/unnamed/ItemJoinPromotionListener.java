package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenvoro.puffin.PuffinAccountSignInActivity;
import com.fenvoro.puffin.PuffinAccountSignedInActivity;
import com.fenvoro.puffin.UpgradeItem;

/**
 * "Join the promotion" on an upgrade row: promotions come with the account, so this opens the
 * account screen when signed in (where a promotion is shown and renewed), else sign-in.
 */
public class ItemJoinPromotionListener implements View.OnClickListener {
    private final UpgradeItem item;

    public ItemJoinPromotionListener(UpgradeItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Context context = item.getContext();
        boolean signedIn = AccountPrefs.getState(context.getApplicationContext()) == AccountState.SIGNED_IN;
        context.startActivity(new Intent(context,
                signedIn ? PuffinAccountSignedInActivity.class : PuffinAccountSignInActivity.class));
    }
}
