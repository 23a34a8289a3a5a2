package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvoro.puffin.SetHomePageView;

/**
 * SetHomePageView's done button click listener: stores a non-empty field as the "set_home_page"
 * preference, hides the soft keyboard and steps the menu back to the panel below.
 */
public class HomePageDoneClickListener implements View.OnClickListener {
    private final SetHomePageView view;

    public HomePageDoneClickListener(SetHomePageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EditText edit = SetHomePageView.getHomepageEdit(view);
        String url = edit.getText().toString().trim();
        if (url.length() == 0) {
            return; // as SetHomePageActivity: an empty address is not stored and the panel stays
        }
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit()
                .putString("set_home_page", url).apply();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        SetHomePageView.getBrowserController(view).refreshMenu();
    }
}
