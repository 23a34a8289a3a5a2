package unnamed;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvoro.puffin.MenuIcon;
import com.fenvoro.puffin.MenuIconGridView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of MenuIconGridView: one MenuIcon cell per item of a menu resource, in the order the
 * user arranged them. Each cell carries its menu item id as its view id, so the grid can switch on
 * it. A tap runs the item through the grid; in edit mode a touch starts dragging the cell instead.
 * During a drag previewMove shows the tentative order with the dragged item's slot marked, and
 * commitMove keeps the new order and saves it in the preference "menu_icon_order" (item resource
 * names, comma separated; items missing from the saved order are appended in menu order).
 */
public class MenuIconAdapter extends BaseAdapter {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String ORDER_KEY = "menu_icon_order";

    private final MenuIconGridView grid;
    /** Items in the committed order. */
    private List<Item> items = new ArrayList<Item>();
    /** The order shown while a drag is in progress, or null. */
    private List<Item> preview = null;
    /** Slot of the dragged item in the preview, -1 when none. */
    private int draggedPosition = -1;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuIconGridView.onMenuItemClick(grid, (MenuIcon) v);
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (grid.isDragEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
                grid.startDrag(v);
                return true;
            }
            return false;
        }
    };

    private static class Item {
        int id;
        int icon;
        String title;
        String name;
    }

    public MenuIconAdapter(MenuIconGridView grid, int menuResId) {
        this.grid = grid;
        List<Item> parsed = parseMenu(grid.getResources(), menuResId);
        items = applySavedOrder(parsed);
    }

    private static List<Item> parseMenu(Resources res, int menuResId) {
        List<Item> list = new ArrayList<Item>();
        XmlResourceParser parser = res.getXml(menuResId);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                Item item = new Item();
                item.id = parser.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
                item.icon = parser.getAttributeResourceValue(ANDROID_NS, "icon", 0);
                int titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                item.title = titleRes != 0 ? res.getString(titleRes) : parser.getAttributeValue(ANDROID_NS, "title");
                item.name = item.id != View.NO_ID ? res.getResourceEntryName(item.id) : String.valueOf(list.size());
                list.add(item);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read menu resource " + menuResId, e);
        } finally {
            parser.close();
        }
        return list;
    }

    private List<Item> applySavedOrder(List<Item> parsed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(grid.getContext());
        String saved = prefs.getString(ORDER_KEY, null);
        if (saved == null || saved.length() == 0) {
            return parsed;
        }
        List<Item> remaining = new ArrayList<Item>(parsed);
        List<Item> ordered = new ArrayList<Item>();
        for (String name : saved.split(",")) {
            for (int i = 0; i < remaining.size(); i++) {
                if (remaining.get(i).name.equals(name)) {
                    ordered.add(remaining.remove(i));
                    break;
                }
            }
        }
        ordered.addAll(remaining);
        return ordered;
    }

    private void saveOrder() {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.name);
        }
        PreferenceManager.getDefaultSharedPreferences(grid.getContext()).edit()
                .putString(ORDER_KEY, sb.toString()).apply();
    }

    private static List<Item> moved(List<Item> list, int from, int to) {
        List<Item> result = new ArrayList<Item>(list);
        if (from >= 0 && from < result.size() && to >= 0 && to < result.size() && from != to) {
            result.add(to, result.remove(from));
        }
        return result;
    }

    /** Shows the order with the item at from moved to to; the committed order is unchanged. */
    public void previewMove(int from, int to) {
        preview = moved(items, from, to);
        draggedPosition = to >= 0 && to < preview.size() ? to : from;
    }

    /** Makes the move final, ends the preview and saves the order. */
    public void commitMove(int from, int to) {
        items = moved(items, from, to);
        preview = null;
        draggedPosition = -1;
        saveOrder();
    }

    private List<Item> shown() {
        return preview != null ? preview : items;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public Object getItem(int position) {
        return shown().get(position).title;
    }

    @Override
    public long getItemId(int position) {
        return shown().get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuIcon icon = convertView instanceof MenuIcon ? (MenuIcon) convertView : new MenuIcon(grid.getContext());
        Item item = shown().get(position);
        icon.setId(item.id);
        icon.setImage(item.icon);
        icon.setText(item.title);
        icon.setDraggable(position == draggedPosition);
        MenuIconGridView.updateItemEnabled(grid, icon);
        icon.setOnClickListener(clickListener);
        icon.setOnTouchListener(touchListener);
        return icon;
    }
}
