package unnamed;

import android.view.View;

import com.fenvoro.puffin.SetHomePageView;

/**
 * SetHomePageView's "use current page" click listener: puts the current page's address in the
 * home page field.
 */
public class HomePageCurrentUrlClickListener implements View.OnClickListener {
    private final SetHomePageView view;

    public HomePageCurrentUrlClickListener(SetHomePageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SetHomePageView.getHomepageEdit(view).setText(SetHomePageView.getCurrentUrlView(view).getText());
    }
}
