package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.puffin.SetHomePageView;

/**
 * SetHomePageView's title click listener: leaves the panel without saving. The soft keyboard of
 * the home page field is hidden and the menu steps back to the panel below.
 */
public class HomePageTitleClickListener implements View.OnClickListener {
    private final SetHomePageView view;

    public HomePageTitleClickListener(SetHomePageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(SetHomePageView.getHomepageEdit(view).getWindowToken(), 0);
        SetHomePageView.getBrowserController(view).refreshMenu();
    }
}
