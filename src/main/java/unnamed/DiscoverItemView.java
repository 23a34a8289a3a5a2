/*
 * Builds a discover tile in its constructor: a picture slot above headline and source texts, which
 * are filled from the item when there is one. The picture is fetched on a new thread, and a
 * returned bitmap is set on the UI thread through post. Each layout pass copies the picture's
 * laid-out height into itemHeight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A discover tile: the article's picture over its headline (two lines) and source (one line).
 * itemHeight is the height the picture gets once laid out, which the grid asks the feed for.
 * Without an item the tile is empty and only measures that height.
 */
public class DiscoverItemView extends LinearLayout {
    public int itemHeight;

    private final DiscoverItem item;
    private final ImageView imageView;

    public DiscoverItemView(Context context, DiscoverItem item) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 gives the picture whatever height is left after the two text
        // rows, so its size follows the tile's height.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        TextView titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setLines(2);
        titleView.setPadding(6, 4, 6, 0);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView sourceView = new TextView(context);
        sourceView.setTextColor(0xFFAAAAAA);
        sourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        sourceView.setSingleLine(true);
        sourceView.setPadding(6, 0, 6, 4);
        addView(sourceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (item != null) {
            titleView.setText(item.title);
            sourceView.setText(item.source);
            // A null or empty image url skips the download and leaves the picture blank.
            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                loadImage(item.imageUrl);
            }
        }
    }

    public DiscoverItem getItem() {
        return item;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This is read after super has laid out the children, so it is the picture's final height;
        // before the first layout it stays 0.
        itemHeight = imageView.getHeight();
    }

    private void loadImage(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on its own thread named DiscoverImage. A null bitmap posts nothing and
                // leaves the picture empty.
                final Bitmap bitmap = IconFetchRunnable.download(imageUrl, "discover image", false);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }, "DiscoverImage").start();
    }
}
