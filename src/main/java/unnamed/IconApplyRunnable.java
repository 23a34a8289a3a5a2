package unnamed;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvoro.app.StartPagePushAdItem;

/**
 * Shows a pushed bookmark's picture as the whole tile (the picture is fetched at the tile's size).
 */
public class IconApplyRunnable implements Runnable {
    private final StartPagePushAdItem item;
    private final Bitmap icon;

    public IconApplyRunnable(StartPagePushAdItem item, Bitmap icon) {
        this.item = item;
        this.icon = icon;
    }

    @Override
    public void run() {
        ImageView image = new ImageView(item.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(icon);
        item.removeAllViews();
        item.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
