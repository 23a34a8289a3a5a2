package unnamed;

import android.view.View;

import com.fenvoro.app.StartPage;

/**
 * The settings tab of the start page: lets the user choose the page's wallpaper (the main screen
 * opens the image picker and hands the choice back through StartPage.setWallpaperPath).
 */
public class SettingsTabClickListener implements View.OnClickListener {
    private final StartPage page;

    public SettingsTabClickListener(StartPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        BrowserControlListener listener = StartPage.getBrowserControlListener(page);
        if (listener != null) {
            listener.chooseWallpaper();
        }
    }
}
