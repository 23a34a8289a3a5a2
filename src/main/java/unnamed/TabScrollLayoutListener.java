package unnamed;

import android.view.ViewTreeObserver;

import com.fenvoro.app.StartPage;

/**
 * Runs once, on the layout after the start page changed size: the pages have moved, so the
 * scroller is brought back to the current tab's page.
 */
public class TabScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final StartPage page;

    public TabScrollLayoutListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onGlobalLayout() {
        page.findViewById(com.fenvoro.puffin.R.id.tabScrollView).getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        page.refreshTab();
    }
}
