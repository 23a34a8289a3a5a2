/*
 * Shows a grid of TAB_SIZE (9) slots, one per tab position. The adapter asks TabManager for each
 * slot's URL, title, active position and screenshot, and draws a background bitmap per cell. The
 * active tab gets a rounded gray frame, and an empty slot gets a dashed rounded square with a plus
 * sign. Clicks on a cell or its background go through itemClicked, which asks the listener to open
 * a speed-dial page, load a saved URL or switch tabs, then close this view. setSize must run
 * first, because a zero sBackgroundSize makes Bitmap.createBitmap throw.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.lemon_java.ComboPuffinView;

public class TabThumbnailsView extends FrameLayout {
	private final static String  LOGTAG  = "lemon_java";

	public final static int TAB_SIZE = 9;

	private final TabManager mTabManager;
	/**
	 * Must be set before any click, because itemClicked and the close button call it
	 * unconditionally.
	 */
	private OnBrowserControlListener mOnBrowserControlListener;

	private final TabManagerAdapter mGridAdapter;
	private final GridView mGridView;
	private final LayoutInflater mFactory;

	public static int sThumbnailSize;
	public static int sBackgroundSize;

	/**
	 * Sizes come from the shorter side of the screen. For example, w=720 and h=1280 give width
	 * 720, so sThumbnailSize is 144 and sBackgroundSize is 180.
	 */
	public static void setSize(int w, int h) {
		int width = w > h ? h : w;
		sThumbnailSize = (int) (width * 0.2);
		sBackgroundSize = (int) (width * 0.25);
	}

	public TabThumbnailsView(Context context, TabManager tabManager) {
		super(context);

		setClickable(true);

		mTabManager = tabManager;

		mGridAdapter = new TabManagerAdapter();
		mFactory = LayoutInflater.from(context);
		mFactory.inflate(R.layout.tab_thmubnals_view, this);

		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setAdapter(mGridAdapter);
		mGridView.requestFocus();
		mGridView.setFocusable(true);
		mGridView.setFocusableInTouchMode(true);
		mGridView.setClickable(true);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				itemClicked(position);
			}
		});
	}

	public void setOnBrowserControlListener(OnBrowserControlListener l) {
		mOnBrowserControlListener = l;
	}


	/**
	 * A slot with no view and no URL opens a speed-dial page. A slot with a URL but no view
	 * reopens that URL. A slot with a live view becomes the active tab. The tab manager view is
	 * closed in all three cases.
	 */
	public void itemClicked(int position) {
		ComboPuffinView webview = mTabManager.getView(position);
		String url = mTabManager.getUrl(position);
		if (webview == null && url == null) {
			// open a new speed dialog page
			mOnBrowserControlListener.onOpenNewTab(position, "about:speeddial");
		} else if (webview == null) {
			// load the uri
			mOnBrowserControlListener.onOpenNewTab(position, url);
		} else {
			mOnBrowserControlListener.onChangeActiveTab(position);
		}
		mOnBrowserControlListener.onCloseTabManagerView();
	}

	enum Background_type {
		TYPE_ADD,
		TYPE_SELECTED
	}

	private class TabManagerAdapter extends BaseAdapter {

		public TabManagerAdapter() {
		}

		/**
		 * The grid always has nine cells, whatever the number of open tabs.
		 */
		public int getCount() {
			return TAB_SIZE;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}


		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType (int position) {
			return 1;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, so every field below is reset on each bind to avoid
			// showing a previous slot's state.
			if (convertView == null) {
				convertView = mFactory.inflate(R.layout.tab_thumbnails_view_item, null);
			}

			ImageView thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
			ImageView background = (ImageView)convertView.findViewById(R.id.background);
			TextView title = (TextView)convertView.findViewById(R.id.title);
			View close = convertView.findViewById(R.id.close);

			// A fresh square bitmap of sBackgroundSize is allocated for each bind and left
			// transparent unless a background is drawn.
			Bitmap bitmap = Bitmap.createBitmap(sBackgroundSize, sBackgroundSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			canvas.drawColor(Color.TRANSPARENT);

			String url = mTabManager.getUrl(position);
			// A non-null URL marks an occupied slot. Only the active occupied slot gets the
			// selected frame.
			if (url != null) {
				close.setVisibility(View.VISIBLE);
				title.setText(mTabManager.getTitle(position));

				if (position == mTabManager.getActivePosition()){
					drawBackground(canvas, Background_type.TYPE_SELECTED);
				}

				// The screenshot is requested as an sThumbnailSize square.
				thumbnail.setImageBitmap(mTabManager.getScreenShot(position, sThumbnailSize, sThumbnailSize));
			} else {
				title.setText(" ");
				// INVISIBLE hides the close button but keeps its layout space, so empty and
				// occupied cells stay the same size.
				close.setVisibility(View.INVISIBLE);
				drawBackground(canvas, Background_type.TYPE_ADD);
				thumbnail.setImageBitmap(null);
			}

			final int pos = position;

			background.setImageBitmap(bitmap);
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mOnBrowserControlListener.onCloseTab(pos);
					// Setting the adapter again makes the grid rebuild every cell after the tab
					// list changes.
					mGridView.setAdapter(mGridAdapter);
				}
			});

			background.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					itemClicked(pos);
				}
			});

			return convertView;
		}
	}

	/**
	 * Geometry scales with the canvas width. For size 180, the stroke is min(7, 4) = 4, the outer
	 * corner radius is 36 and the inner radius is 32.
	 */
	private void drawBackground(Canvas canvas, Background_type type){
		int size = canvas.getWidth();

		int STROKE_WIDTH = Math.min(size / 25, 4);
		int WINDOW_ROUND = size / 5;
		int CORNER_ROUND = WINDOW_ROUND - STROKE_WIDTH;

		float radius[] = {WINDOW_ROUND, WINDOW_ROUND, WINDOW_ROUND, WINDOW_ROUND, WINDOW_ROUND, WINDOW_ROUND, WINDOW_ROUND, WINDOW_ROUND};
		float inner_radius[] = {CORNER_ROUND, CORNER_ROUND, CORNER_ROUND, CORNER_ROUND, CORNER_ROUND, CORNER_ROUND, CORNER_ROUND, CORNER_ROUND};
		// Used as insets for RoundRectShape, cutting each side in by the stroke width so only a
		// ring is filled.
		RectF inset = new RectF(STROKE_WIDTH, STROKE_WIDTH, STROKE_WIDTH, STROKE_WIDTH);

		switch (type) {
			case TYPE_ADD:
				// The dashed outline sits 2 strokes in from the edge. For size 180 it spans 8 to
				// 172, with 12px dashes and 12px gaps.
				int offset = STROKE_WIDTH * 2;
				float[] intervals = new float[] {STROKE_WIDTH * 3, STROKE_WIDTH * 3};
				Path path = new Path();
				RectF Rect = new RectF(offset, offset, size - offset, size - offset);
				path.addRoundRect(Rect, radius, Path.Direction.CW);
				Paint paint = new Paint();
				paint.setColor(0xffaaaaaa);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(STROKE_WIDTH);
				paint.setPathEffect(new DashPathEffect(intervals, 0));
				canvas.drawPath(path, paint);

				// The plus arms run from 3/7 to 4/7 of the size. For size 180 that is about 77.1
				// to 102.9, centered on 90, drawn one pixel thinner than the stroke.
				float line_offset = size / 7.0f * 3.0f;
				float line_length = size / 7.0f * 4.0f;
				Paint   plus = new Paint();
				plus.setColor(0xffaaaaaa);
				plus.setStrokeWidth(STROKE_WIDTH - 1);

				canvas.drawLine(line_offset, size / 2, line_length, size / 2, plus);
				canvas.drawLine(size / 2, line_offset, size / 2, line_length, plus);
				break;
			case TYPE_SELECTED:
				// The selected frame is a gray ring: outer radius 36, hole radius 32, inset 4 on
				// each side for size 180.
				ShapeDrawable drawable = new ShapeDrawable (new RoundRectShape(radius, inset, inner_radius));
				drawable.getPaint().setColor(0xffaaaaaa);
				drawable.setBounds(0, 0, size, size);
				drawable.draw(canvas);
				break;
		}
	}
}
