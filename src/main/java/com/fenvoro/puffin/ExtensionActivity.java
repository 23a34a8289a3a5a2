/*
 * Lists the extensions returned by ExtensionRepository and offers one menu, opened either by the
 * device menu key or by an on-screen button that shows it as a popup. Menu-key selections reach
 * handleMenuItem through onOptionsItemSelected, and the static handleMenuItem lets other classes
 * route items there too. The one handled item sends an edit_page result back to the caller and
 * closes the activity. Resume and pause tell the shared BrowserClient to stay in or schedule
 * leaving the foreground, as the downloads screen does.
 */
package com.fenvoro.puffin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.ExtensionItemClickListener;
import unnamed.ExtensionOptionsClickListener;
import unnamed.ExtensionPopupMenuListener;
import unnamed.ExtensionListAdapter;
import unnamed.ExtensionRepository;

public class ExtensionActivity extends Activity {
    private LayoutInflater inflater;
    private ExtensionListAdapter adapter;
    private ListView listView;
    /**
     * The array is read once in onCreate; the adapter and getExtensions share it, so both see the
     * same entries.
     */
    private String[] extensions;
    private ImageView optionsMenuButton;
    private PopupMenu popupMenu = null;

    public static String[] getExtensions(ExtensionActivity activity) {
        return activity.extensions;
    }

    public static ImageView getOptionsMenuButton(ExtensionActivity activity) {
        return activity.optionsMenuButton;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.extension_activity, null);
        setContentView(view);

        listView = (android.widget.ListView) view.findViewById(R.id.extension_list);
        extensions = ExtensionRepository.getExtensions();
        adapter = new ExtensionListAdapter(this, this, R.id.extension_list, extensions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ExtensionItemClickListener(this));

        optionsMenuButton = (ImageView) view.findViewById(R.id.extension_options_menu);
        // The on-screen options button is hidden when a permanent menu key exists, since that key
        // already opens the menu.
        optionsMenuButton.setVisibility(LemonUtilities.hasPermanentMenuKey() ? View.GONE : View.VISIBLE);
        optionsMenuButton.setOnClickListener(new ExtensionOptionsClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BrowserClient client = BrowserClient.getInstance();
        if (client == null) return;
        // Cancels the background transition that onPause schedules; if no client instance exists,
        // both lifecycle hooks return early.
        client.cancelEnterBackground();
        if(client.isBackground()) {
            client.enterForeground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BrowserClient client = BrowserClient.getInstance();
        if (client == null) return;
        client.postEnterBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.extension, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    public static boolean handleMenuItem(
            ExtensionActivity activity, MenuItem item) {
        return activity.handleMenuItem(item);
    }

    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_add_ons: {
                // Returns RESULT_OK with an intent whose action is edit_page, then finishes; any
                // other item returns false.
                setResult(Activity.RESULT_OK, new Intent().setAction("edit_page"));
                finish();
                return true;
            }
        }
        return false;
    }

    public void showPopup(View v) {
        popupMenu = new PopupMenu(this, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.extension, menu);
        // Passes the popup's menu through onPrepareOptionsMenu, the same hook the menu-key menu
        // goes through.
        onPrepareOptionsMenu(menu);
        popupMenu.setOnMenuItemClickListener(new ExtensionPopupMenuListener(this));
        popupMenu.show();
    }
}
