package unnamed;

import android.view.animation.AlphaAnimation;

import com.fenvoro.app.PuffinAppsItem;

/**
 * The periodic refresh of an app tile, which keeps the tile looking alive: the icon fades to half
 * and back on alternate refreshes (the tile's active flag says which half it is in), then the
 * next refresh is scheduled.
 */
public class AppsItemRefreshTask implements Runnable {
    private final PuffinAppsItem item;

    public AppsItemRefreshTask(PuffinAppsItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        boolean active = PuffinAppsItem.setActive(item, !PuffinAppsItem.isActive(item));
        AlphaAnimation fade = active ? new AlphaAnimation(1.0f, 0.5f) : new AlphaAnimation(0.5f, 1.0f);
        fade.setDuration(500);
        fade.setFillAfter(true);
        PuffinAppsItem.getIconView(item).startAnimation(fade);
        PuffinAppsItem.scheduleRefresh(item);
    }
}
