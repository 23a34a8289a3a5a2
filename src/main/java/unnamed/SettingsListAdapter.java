/*
 * Turns a preference XML resource into settings rows and serves them to the owning list in one of
 * two modes, picked by asking the view for its screen on every adapter call. The constructor
 * parses once into the view's settingsItems. After that, switching the view's screen and calling
 * notifyDataSetChanged is all that changes what the list shows. Selection rows read key, entries,
 * entryValues and checkedIndex straight from the view, and choose writes the picked value back
 * there and into the matching settings row.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvoro.puffin.SettingsItemView;
import com.fenvoro.puffin.SettingsListSelectionView;
import com.fenvoro.puffin.SettingsListView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * SettingsListView's adapter. Its preference XML is read once into the view's settingsItems, one
 * SettingsInfo per element under the root screen (categories become header rows, check boxes
 * take their stored state, list preferences their stored value). On the SETTINGS screen it shows
 * a SettingsItemView per item, with list values read again from the preferences on each bind. On
 * the LIST_SELECTION screen it shows the choices of the list preference the view holds (key,
 * entries, entryValues, checkedIndex); tapping one stores it, goes back to the list at the row
 * it came from (selectedIndex) and tells the browser the preference changed.
 */
public class SettingsListAdapter extends BaseAdapter {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * One past the last SettingsItemType ordinal, so selection rows never share a recycled view
     * type with settings rows; with five kinds this is 5, and getViewTypeCount reports 6.
     */
    private static final int SELECTION_VIEW_TYPE = SettingsItemType.values().length;

    private final SettingsListView view;

    public SettingsListAdapter(SettingsListView view, int xmlResId) {
        this.view = view;
        // Clearing first means a second adapter on the same view replaces the rows instead of
        // appending to them.
        view.settingsItems.clear();
        view.settingsItems.addAll(parse(view.getContext(), xmlResId));
    }

    private static ArrayList<SettingsInfo> parse(Context context, int xmlResId) {
        ArrayList<SettingsInfo> items = new ArrayList<SettingsInfo>();
        Resources res = context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        XmlResourceParser parser = res.getXml(xmlResId);
        try {
            int type;
            boolean inRoot = false;
            // Every start tag after the first becomes a row, and only PREF_SCREEN subtrees are
            // skipped, so category children are listed flat; a root screen holding a category that
            // holds a check box gives two rows, the header then the check box.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (!inRoot) {
                    // The root PreferenceScreen holds the rows.
                    inRoot = true;
                    continue;
                }
                SettingsInfo info = new SettingsInfo();
                info.key = parser.getAttributeValue(ANDROID_NS, "key");
                // An empty key keeps the later preference lookups and the view's key comparisons
                // away from null.
                if (info.key == null) {
                    info.key = "";
                }
                info.title = text(res, parser, "title");
                // Matching on the name's ending also accepts package-qualified element names that
                // end the same way.
                if (tag.endsWith("PreferenceCategory")) {
                    info.type = SettingsItemType.PREF_CAT;
                } else if (tag.endsWith("PreferenceScreen")) {
                    info.type = SettingsItemType.PREF_SCREEN;
                } else if (tag.endsWith("CheckBoxPreference") || tag.endsWith("SwitchPreference")) {
                    info.type = SettingsItemType.CHECK_PREF;
                    // A stored value wins; the XML defaultValue, or false without one, applies
                    // only when nothing is stored.
                    info.checked = prefs.getBoolean(info.key,
                            parser.getAttributeBooleanValue(ANDROID_NS, "defaultValue", false));
                } else if (tag.endsWith("ListPreference")) {
                    info.type = SettingsItemType.LIST_PREF;
                    // Without an entries or entryValues attribute the id is 0, getStringArray
                    // fails, and the catch below turns that into IllegalStateException.
                    info.entries = res.getStringArray(parser.getAttributeResourceValue(ANDROID_NS, "entries", 0));
                    info.entryValues = res.getStringArray(parser.getAttributeResourceValue(ANDROID_NS, "entryValues", 0));
                    // Stays null when nothing is stored and the element has no defaultValue.
                    info.value = prefs.getString(info.key, parser.getAttributeValue(ANDROID_NS, "defaultValue"));
                } else {
                    info.type = SettingsItemType.PREF;
                }
                items.add(info);
                if (info.type == SettingsItemType.PREF_SCREEN) {
                    // A nested screen is one row; its own children are not listed.
                    skipSubtree(parser);
                }
            }
        } catch (Exception e) {
            // Any parse or resource failure is fatal to building the adapter and carries the
            // resource id.
            throw new IllegalStateException("Cannot read settings resource " + xmlResId, e);
        } finally {
            parser.close();
        }
        return items;
    }

    private static String text(Resources res, XmlResourceParser parser, String attribute) {
        int resId = parser.getAttributeResourceValue(ANDROID_NS, attribute, 0);
        // A title given as a resource reference is resolved; a literal is returned as written, and
        // a missing one gives null.
        return resId != 0 ? res.getString(resId) : parser.getAttributeValue(ANDROID_NS, attribute);
    }

    /**
     * Called just after a START_TAG, so depth starts at 1; for a screen holding one Preference the
     * depth goes 2, 1, 0 and the loop ends at the screen's END_TAG.
     */
    private static void skipSubtree(XmlResourceParser parser) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                // A truncated document ends the skip instead of looping.
                return;
            }
        }
    }

    private boolean onSettingsScreen() {
        return SettingsListView.getScreen(view) == SettingsScreen.SETTINGS;
    }

    @Override
    public int getCount() {
        if (onSettingsScreen()) {
            return view.settingsItems.size();
        }
        // A selection screen with no entries shows an empty list.
        return view.entries == null ? 0 : view.entries.length;
    }

    @Override
    public Object getItem(int position) {
        return onSettingsScreen() ? view.settingsItems.get(position) : view.entryValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return SELECTION_VIEW_TYPE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The kind's ordinal keeps recycled views within rows of the same kind.
        return onSettingsScreen() ? ((SettingsInfo) view.settingsItems.get(position)).type.ordinal() : SELECTION_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Category headers cannot be tapped; every selection row can.
        return !onSettingsScreen() || ((SettingsInfo) view.settingsItems.get(position)).type != SettingsItemType.PREF_CAT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (onSettingsScreen()) {
            SettingsInfo info = (SettingsInfo) view.settingsItems.get(position);
            if (info.type == SettingsItemType.LIST_PREF) {
                // Read again from the preferences so a value stored since parsing is shown; the
                // cached value is the fallback.
                info.value = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getString(info.key, info.value);
            }
            // A recycled row is reused only for the same kind; either way setSettingsInfo binds it
            // to this row's info.
            SettingsItemView itemView = convertView instanceof SettingsItemView
                    && ((SettingsItemView) convertView).settingsInfo.type == info.type
                    ? (SettingsItemView) convertView : new SettingsItemView(view.getContext(), info, view);
            itemView.setSettingsInfo(info);
            return itemView;
        }
        SettingsListSelectionView selection = convertView instanceof SettingsListSelectionView
                ? (SettingsListSelectionView) convertView : new SettingsListSelectionView(view.getContext());
        selection.setKey(view.key);
        selection.setValue(view.entries[position], view.entryValues[position]);
        selection.setChecked(position == view.checkedIndex);
        final int choice = position;
        // The listener is set again on each bind, so a recycled row picks its current position and
        // not the one it was first made for.
        selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(choice);
            }
        });
        return selection;
    }

    /** Stores the chosen value of the list preference and returns to the settings list. */
    private void choose(int choice) {
        String key = view.key;
        String value = view.entryValues[choice].toString();
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putString(key, value).apply();
        view.value = value;
        view.checkedIndex = choice;
        // The originating row's cached value is updated only when selectedIndex is a valid row.
        if (view.selectedIndex >= 0 && view.selectedIndex < view.settingsItems.size()) {
            ((SettingsInfo) view.settingsItems.get(view.selectedIndex)).value = value;
        }
        // The screen changes before notifyDataSetChanged so the rebuild produces settings rows;
        // the list then scrolls back to the row the choice came from, and the browser hears of the
        // change last.
        SettingsListView.setScreen(view, SettingsScreen.SETTINGS);
        notifyDataSetChanged();
        SettingsListView.getListView(view).setSelection(view.selectedIndex);
        SettingsListView.getBrowserControl(view).onPreferenceChanged(key);
    }
}
