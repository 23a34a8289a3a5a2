package unnamed;

import android.view.View;

import com.fenvoro.puffin.SetHomePageView;

/**
 * SetHomePageView's "use default" click listener: puts the default home page in the home page
 * field.
 */
public class HomePageDefaultUrlClickListener implements View.OnClickListener {
    private final SetHomePageView view;

    public HomePageDefaultUrlClickListener(SetHomePageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SetHomePageView.getHomepageEdit(view).setText(SetHomePageView.getDefaultUrlView(view).getText());
    }
}
