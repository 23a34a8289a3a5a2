/*
 * Keeps a page's rendering cached as a grid of square tiles drawn at the current zoom, and
 * repaints dirty tiles on a dedicated looper thread. Callers report content size, viewport and
 * changed areas. updateCachedArea picks the tiles around the viewport, gives them bitmaps and
 * queues the dirty ones, and the update thread renders each one through a shared scratch bitmap
 * and then posts invalidations. Tile memory is counted in static totals shared by every instance,
 * and past the cap the least recently accessed tile gives up its bitmap. During a zoom, updates
 * pause while the thread builds snapshots that drawScaledRect shows until
 * updateViewportRectAfterZoom rebuilds the grid at the new zoom.
 */
package com.fenvoro.lemon_java;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;

public class TileBuffer
{
	/**
	 * Edge length of a tile in zoomed pixels: grid cell i spans i*TILE_SIZE to (i+1)*TILE_SIZE at
	 * mCurrentZoomFactor.
	 */
	public static final int TILE_SIZE = 400;
	/**
	 * Tiles added on each side of the visible tiles to form mCachedRect, the area in which
	 * updateRect queues repaints.
	 */
	public static final int UPDATE_AREA_EXTRA_X = 1;
	public static final int UPDATE_AREA_EXTRA_Y = 1;
	/**
	 * Tiles added on each side of the visible tiles that get bitmaps and are queued by
	 * updateCachedArea; the vertical margin is 5 tiles against 1 horizontally.
	 */
	public static final int CACHED_AREA_EXTRA_X = 1;
	public static final int CACHED_AREA_EXTRA_Y = 5;
	/**
	 * Bytes in one full ARGB tile: 400*400*4 = 640,000.
	 */
	public static final int TILE_MEMORY_SIZE = TILE_SIZE * TILE_SIZE * 4;
	
	/**
	 * Cap of 80 full tiles (51,200,000 bytes); once the running total passes it, allocateBitmap
	 * takes the bitmap of the least recently accessed tile instead of creating one.
	 */
	public static int MAX_MEMORY_USAGE = 80 * TILE_MEMORY_SIZE;
	/**
	 * Every tile that currently holds a bitmap, across all instances; releaseLessUsedTile searches
	 * this list.
	 */
	public static ArrayList<Tile> sAllTiles = new ArrayList<Tile>();
	/**
	 * Running byte and bitmap totals, added in allocateBitmap and subtracted in releaseBitmap.
	 */
	public static int mMemoryUsed = 0, mMemoryCount = 0;
	
	private static final String LOGTAG = "cache";
	
	/**
	 * Indexed [column][row], sized mCountX by mCountY; null until setContentSize first runs.
	 */
	private Tile[][] mTileBuffers = null;
	
	private static final String UPDATE_THREAD_NAME = "TileBufferUpdate";
	/**
	 * Single-tile scratch surface: each dirty region is rendered here first and then copied into
	 * its tile.
	 */
	private static CacheBitmap sBitmap = null; // use only in update_thread
	/**
	 * Holds a scaled composite of the old tiles when a zoom ends without a snapshot; it grows when
	 * too small and is never shrunk.
	 */
	private static CacheBitmap sZoomCacheBitmap = null;
	private int mCountX = 0, mCountY = 0;
	private int mContentWidth = 0, mContentHeight = 0;
	/**
	 * Both rects are in unzoomed content coordinates: the viewport is divided by its zoom on
	 * entry, and mCachedRect is the update area divided by mCurrentZoomFactor.
	 */
	private Rect mViewportRect = new Rect(), mCachedRect = new Rect();
	private BrowserFrameView mFrame;
	
	private float mCurrentZoomFactor = 1;
	
	private UpdateRunnable mUpdateRunnable = null;
	private Thread mUpdateThread = null;
	/**
	 * Render queue shared between caller threads and the update thread, always accessed under the
	 * lock on this TileBuffer.
	 */
	private ArrayList<Tile> mDirtyTileBuffers = new ArrayList<Tile>();
	/**
	 * True between startZooming and updateViewportRectAfterZoom; rendering and cache updates stop
	 * while it is set.
	 */
	private boolean mPauseUpdate = false;
	
	/**
	 * The update thread renders into the Tmp bitmap and then copies it whole into
	 * sZoomAnimationCacheBitmap, so drawScaledRect never shows a half-rendered snapshot.
	 */
	private static Bitmap sZoomAnimationCacheBitmapTmp;
	private static Bitmap sZoomAnimationCacheBitmap;
	
	/**
	 * Parallel FIFO queues, guarded by the level queue's lock; each updateZoomAnimationCache call
	 * adds one pair and each zoom-cache message removes one.
	 */
	private LinkedList<Float> mZoomAnimationCacheLevelTmp = new LinkedList<Float>();
	private LinkedList<Rect> mZoomAnimationCacheRectTmp = new LinkedList<Rect>();
	/**
	 * -1 means no zoom snapshot is ready yet.
	 */
	private float mZoomAnimationCacheLevel = -1;
	private Rect mZoomAnimationCacheRect;
	int test = 0;
	/**
	 * While false, updateCachedArea returns at once and updateRect marks tiles dirty without
	 * queuing them.
	 */
	private boolean mInViewport = true;
	
	/**
	 * One grid cell: its rect in zoomed pixels, the dirty part of it, its bitmap and the lock that
	 * guards that bitmap between caller threads and the update thread.
	 */
	public class Tile {
		private Rect mRect = new Rect();
		private Rect mDirtyRect = new Rect();
		/**
		 * Becomes true once the update thread has copied rendered pixels in; tiles still false are
		 * put at the front of the queue.
		 */
		private boolean mIsBitmapInitialized = false;
		/**
		 * Set by updateCachedArea and zoom rebuilds; visible tiles get now+1 so margin tiles from
		 * the same pass are evicted before them.
		 */
		private long mLastAccessTime;
		private float mZoomLevel;

		private CacheBitmap mBitmap;
		private Object mBitmapLock = new Object();
		
		public Tile(float zoomLevel, int x, int y, int w, int h)
		{
			reset(zoomLevel, x, y, w, h);
		}

		/**
		 * Moves the tile to a new rect and zoom and marks all of it dirty; a bitmap of the same
		 * size is kept with its flag cleared, otherwise it is released for later reallocation.
		 */
		public void reset(float zoomLevel, int x, int y, int w, int h) {
			
			mLastAccessTime = 0;
			mZoomLevel = zoomLevel;
			// The size check must read the old mRect, before it is overwritten below.
			if (w == mRect.width() && h == mRect.height()) {
				clear();
			}
			else {
				//size is different, release bitmap and let it be re allocated when needed
				releaseBitmap(false);
			}
			mRect.set(x, y, x+w, y+h);
			mDirtyRect.set(mRect);
		}
		
		public void updateAccessTime(long time)
		{
			mLastAccessTime = time;
		}
		
		public long getLastAccessTime()
		{
			return mLastAccessTime;
		}
		
		public Rect getRect()
		{
			return mRect;
		}
		
		public float getZoomLevel() {
			return mZoomLevel;
		}
		
		public boolean isBitmapInitialized() {
			return mIsBitmapInitialized;
		}
		
		public void setBitmapInitialized(boolean val) {
			mIsBitmapInitialized = val;
		}
		
		public boolean isDirty() {
			return !mDirtyRect.isEmpty();
		}
		
		public Rect getDirtyRect() {
			return mDirtyRect;
		}
		
		/**
		 * The dirty area grows to the bounding box of all added rects; callers hold the bitmap
		 * lock so the update thread never takes a half-updated rect.
		 */
		public void addDirtyRect(Rect rect) {
			mDirtyRect.union(rect);
		}
		
		public void clearDirtyRect() {
			mDirtyRect.setEmpty();
		}
		
		/**
		 * Charges the memory first, then either steals a bitmap or creates one. Example: with 80
		 * full tiles held, the 81st brings the total to 51,840,000, over the cap, so
		 * releaseLessUsedTile frees one tile (subtracting 640,000) and hands its bitmap over,
		 * leaving 80 charged. This tile joins sAllTiles only after success, so the search cannot
		 * pick it. On OutOfMemoryError the charge is undone and the tile stays without a bitmap,
		 * which callers check for.
		 */
		public void allocateBitmap() {
				try {
					mMemoryUsed += mRect.width() * mRect.height() * 4;
					mMemoryCount++;
					if(mMemoryUsed > MAX_MEMORY_USAGE) {
						mBitmap = releaseLessUsedTile();
					} else {
						mBitmap = new CacheBitmap(mRect.width(), mRect.height());
					}
				} catch (OutOfMemoryError ex) {
					Debug.MemoryInfo mi = new Debug.MemoryInfo();
					Debug.getMemoryInfo(mi);

					ex.printStackTrace();
					mMemoryUsed -= mRect.width() * mRect.height() * 4;
					mMemoryCount--;
					return;
				}
			// A new or reused bitmap holds nothing for this tile, so the whole tile must be
			// rendered.
			addDirtyRect(mRect);
			setBitmapInitialized(false);
			TileBuffer.sAllTiles.add(this);
		}
		
		public CacheBitmap getBitmap() {
			return mBitmap;
		}
		
		public Object getBitmapLock() {
			return mBitmapLock;
		}
		
		/**
		 * Keeps the bitmap and only clears its flag.
		 */
		public void clear() {
			if(mBitmap != null) {
				mBitmap.setFlag(false);
			}
		}
		
		/**
		 * Uncharges the memory and drops the tile from the render queue and sAllTiles. With reuse
		 * false the bitmap is freed under the tile lock; with reuse true it is detached, its flag
		 * cleared, and returned for another tile. Returns null when the tile held no bitmap.
		 */
		public CacheBitmap releaseBitmap(boolean reuse) {

			CacheBitmap tmpBitmap = null;
			if (mBitmap == null) {
				//already released
				return tmpBitmap;
			}
			mMemoryUsed -= mRect.width() * mRect.height() * 4;
			mMemoryCount--;
			
			// The render queue belongs to the owning TileBuffer, so its lock is taken, the same
			// one the update thread uses.
			synchronized (TileBuffer.this) {
				if(mDirtyTileBuffers.contains(this)) mDirtyTileBuffers.remove(this);
			}
			setBitmapInitialized(false);
			TileBuffer.sAllTiles.remove(this);
			
			// hold mBitmapLock so no other thread uses the bitmap while it is recycled
			if (!reuse) {
				synchronized (getBitmapLock()) {
					mBitmap.release();
					mBitmap = null;
				}
			}
			else {
				tmpBitmap = mBitmap;
				mBitmap = null;
				tmpBitmap.setFlag(false);
			}
			
			return tmpBitmap;
		}
	}
	
	/**
	 * Starts the update thread right away; its handler is ready only once that thread runs, which
	 * the UpdateRunnable methods wait for.
	 */
	public TileBuffer(BrowserFrameView frame, boolean inApp, float zoomLevel)
	{
		mFrame = frame;
		
		if (mUpdateRunnable == null)
		{
			mUpdateRunnable = new UpdateRunnable();
			mUpdateThread = new Thread(mUpdateRunnable); 
			mUpdateThread.setName(UPDATE_THREAD_NAME);
			mUpdateThread.start();
		}
		
		// The scratch bitmap is static, created by the first instance and shared by all later
		// ones.
		if (sBitmap == null) {
			sBitmap = new CacheBitmap(TILE_SIZE, TILE_SIZE);
		}
	}
	
	/**
	 * Runs on the update thread. The queue is copied and cleared under lock so callers can queue
	 * more tiles while rendering goes on. Each tile's dirty rect is taken and cleared atomically,
	 * then converted: tile at (400,0), zoom 2, dirty (450,10)-(550,60) gives content rect
	 * (225,5)-(275,30), bufferRect (50,10)-(150,60) inside the tile and bitmapRect (0,0)-(100,50)
	 * in the scratch bitmap. The scratch bitmap and both rects go to mFrame.b, and the result is
	 * copied into the tile.
	 */
	private void updateTileBuffer()
	{
		if (mPauseUpdate)
			return;
		
		ArrayList<Tile> dirtyTileBuffers;
		
		synchronized(TileBuffer.this) {
			dirtyTileBuffers = new ArrayList<Tile>(mDirtyTileBuffers);
			mDirtyTileBuffers.clear();
		}
		
		int count = 0;
		Rect invalidateRect = new Rect();
		
		for (int i=0 ;i < dirtyTileBuffers.size() ;i++){
			Tile buffer = dirtyTileBuffers.get(i);
			// A tile can be queued and then cleaned or released by another thread before this pass
			// reaches it.
			if (!buffer.isDirty()) continue;
			if (buffer.getBitmap() == null) {
				continue;
			}
			
			Rect bufferDirtyRect;
			synchronized (buffer.getBitmapLock()) {
				bufferDirtyRect = new Rect(buffer.getDirtyRect());
				buffer.clearDirtyRect();
			}
			
			Rect contentRect = scaleRect(bufferDirtyRect, 1/buffer.getZoomLevel());
			Rect bufferRect = new Rect(bufferDirtyRect);
			bufferRect.offset(-buffer.getRect().left, -buffer.getRect().top);
			Rect bitmapRect = new Rect(bufferDirtyRect);
			bitmapRect.offset(-bufferDirtyRect.left, -bufferDirtyRect.top);
			
			synchronized(sBitmap)
			{
				sBitmap.setFlag(false);
				mFrame.b(
						sBitmap.getNativeClass(), 
						bitmapRect.left, 
						bitmapRect.top, 
						bitmapRect.right, 
						bitmapRect.bottom, 
						contentRect.left, 
						contentRect.top, 
						contentRect.right, 
						contentRect.bottom);
				
				// A zoom started meanwhile; the tiles left in the copied list keep their dirty
				// rects, so a later updateCachedArea queues them again.
				if (mPauseUpdate) return;
				
				synchronized(buffer.getBitmapLock()) {
					// The caller thread may have released the bitmap since the check above, so it
					// is checked again under the tile lock.
					if (buffer.getBitmap() != null) {
						buffer.getBitmap().drawCacheBitmap(
								sBitmap, 
								bitmapRect, 
								bufferRect);
						buffer.setBitmapInitialized(true);
					}
				}
				
				invalidateRect.union(bufferDirtyRect);
			}
			// Invalidations are batched: after every four rendered tiles one invalidate covers
			// their union, and any remainder is posted after the loop.
			if (++count > 3) {
				mFrame.postInvalidate(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
				invalidateRect.setEmpty();
				count = 0;
			}
		}

		if(!invalidateRect.isEmpty())
			mFrame.postInvalidate(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
	}
	
	/**
	 * Maps the viewport to tile indices, left and top rounded down, right and bottom rounded up
	 * and clamped. Example at zoom 1 with viewport (0,500)-(480,1300) and a 3x20 grid: visible
	 * columns 0-1 and rows 1-3; cached columns 0-2 and rows 0-8; update columns 0-2 and rows 0-4,
	 * so mCachedRect is (0,0)-(1200,2000).
	 */
	private void updateCachedArea() {
		if (!mInViewport) {
			return;
		}
		
		if (mPauseUpdate) return;
		boolean needUpdate = false;

		Rect viewportRect = scaleRect(mViewportRect, mCurrentZoomFactor);
		int left = viewportRect.left/TILE_SIZE;
		int right = (int) Math.ceil((double)viewportRect.right/TILE_SIZE);
		int top = viewportRect.top/TILE_SIZE;
		int bottom = (int) Math.ceil((double)viewportRect.bottom/TILE_SIZE);
		if (right > mCountX) right = mCountX;
		if (bottom > mCountY) bottom = mCountY;

		int cachedLeft = left-CACHED_AREA_EXTRA_X>0?left-CACHED_AREA_EXTRA_X:0;
		int cachedRight = right+CACHED_AREA_EXTRA_X>mCountX?mCountX:right+CACHED_AREA_EXTRA_X;
		int cachedTop = top-CACHED_AREA_EXTRA_Y>0?top-CACHED_AREA_EXTRA_Y:0;
		int cachedBottom = bottom+CACHED_AREA_EXTRA_Y>mCountY?mCountY:bottom+CACHED_AREA_EXTRA_Y;

		int updateLeft = left-UPDATE_AREA_EXTRA_X>0?left-UPDATE_AREA_EXTRA_X:0;
		int updateRight = right+UPDATE_AREA_EXTRA_X>mCountX?mCountX:right+UPDATE_AREA_EXTRA_X;
		int updateTop = top-UPDATE_AREA_EXTRA_Y>0?top-UPDATE_AREA_EXTRA_Y:0;
		int updateBottom = bottom+UPDATE_AREA_EXTRA_Y>mCountY?mCountY:bottom+UPDATE_AREA_EXTRA_Y;
		
		mCachedRect.set(
				(int) (updateLeft * (float) TILE_SIZE / mCurrentZoomFactor), 
				(int) (updateTop * (float) TILE_SIZE / mCurrentZoomFactor), 
				(int) (updateRight * (float) TILE_SIZE / mCurrentZoomFactor), 
				(int) (updateBottom * (float) TILE_SIZE / mCurrentZoomFactor));
		
		Rect dirtyRect = new Rect();
		// Tiles outside the cached area keep older times, so eviction takes them before any tile
		// touched here.
		long now = System.currentTimeMillis();
		for (int i=cachedLeft;i<cachedRight;i++) {
			for(int j=cachedTop;j<cachedBottom;j++) {
				if (i>=left && i<right && j>=top && j<bottom) {
					mTileBuffers[i][j].updateAccessTime(now+1);
				} else {
					mTileBuffers[i][j].updateAccessTime(now);
				}
			}
		}
		
		// Visible or never-rendered tiles go to the front and the rest to the back; the update
		// thread renders in list order. The shared queue is then replaced wholesale, dropping
		// tiles that have left the area.
		ArrayList<Tile> dirtyTileBuffers = new ArrayList<Tile>();
		
		for (int i=cachedLeft;i<cachedRight;i++) {
			for(int j=cachedTop;j<cachedBottom;j++) {

				if (mTileBuffers[i][j].getBitmap() == null) 
					mTileBuffers[i][j].allocateBitmap();
				if (mTileBuffers[i][j].isDirty()) {
					if (((i >= left && i < right && j >= top && j < bottom)) ||
						(!mTileBuffers[i][j].isBitmapInitialized())) 
						dirtyTileBuffers.add(0, mTileBuffers[i][j]);
					else
						dirtyTileBuffers.add(mTileBuffers[i][j]);	
					Rect rect = new Rect(mTileBuffers[i][j].mRect);
					dirtyRect.union(rect);
					needUpdate = true;
				}
			}
		}
		
		synchronized(this) {
			mDirtyTileBuffers.clear();
			mDirtyTileBuffers.addAll(dirtyTileBuffers);
		}
		
		// Sent only when no render message is pending, so bursts of changes fold into one pass.
		if (needUpdate && !mUpdateRunnable.hasMessages(UpdateRunnable.ON_UPDATE_RECT)) {
			mUpdateRunnable.sendMessage(UpdateRunnable.ON_UPDATE_RECT);
		}
	}
	
	/**
	 * Takes a changed rect in zoomed pixels. Every tile it touches gets the overlap added to its
	 * dirty rect, even outside the cached area, so the tile renders when it is scrolled into view;
	 * only tiles overlapping the cached area that hold a bitmap are queued.
	 */
	public void updateRect(int left, int top, int right, int bottom)
	{
		Rect rect = new Rect(left, top, right, bottom);
		// mCachedRect is unzoomed, so it is scaled back to zoomed pixels before comparing with
		// tile rects.
		Rect cachedRect = scaleRect(mCachedRect, mCurrentZoomFactor);
		Rect intersectRect = new Rect();
		boolean needUpdate = false;
		for (int i=0;i<mCountX;i++) {
			for (int j=0;j<mCountY;j++) {
				if (intersectRect.setIntersect(mTileBuffers[i][j].getRect(), rect)) {
					synchronized(mTileBuffers[i][j].getBitmapLock()) {
						mTileBuffers[i][j].addDirtyRect(intersectRect);
					}
					
					
					if (Rect.intersects(cachedRect, intersectRect) && mTileBuffers[i][j].getBitmap() != null && mInViewport) {
						synchronized (this) {
							if(!mDirtyTileBuffers.contains(mTileBuffers[i][j]))
							{
								mDirtyTileBuffers.add(mTileBuffers[i][j]);
							}
							needUpdate = true;
						}
					}
				}				
			}
		}
		
		if (needUpdate && !mUpdateRunnable.hasMessages(UpdateRunnable.ON_UPDATE_RECT))
			mUpdateRunnable.sendMessage(UpdateRunnable.ON_UPDATE_RECT);
	}

	/**
	 * Ignores non-positive sizes. The grid count is ceil(size*zoom/TILE_SIZE); width 1000 at zoom
	 * 1.5 gives 1500/400 = 3.75, so 4 columns. The loop covers the larger of the old and new
	 * counts and sorts each cell into four cases: in both grids (kept, reset to a full square when
	 * its rect differs from the cell clipped to the content), only in the old grid (released), in
	 * neither, or only in the new grid (created).
	 */
	public void setContentSize(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		mContentWidth = width;
		mContentHeight = height;

		int newCountX = (int) Math.ceil(((double) width) * mCurrentZoomFactor / TILE_SIZE);
		int newCountY = (int) Math.ceil(((double) height) * mCurrentZoomFactor / TILE_SIZE);

		int oldCountX = mCountX > newCountX ? mCountX : newCountX;
		int oldCountY = mCountY > newCountY ? mCountY : newCountY;
		
		Rect contentRect = new Rect(0, 0, (int) (mContentWidth * mCurrentZoomFactor + 0.5), (int) (mContentHeight
				* mCurrentZoomFactor + 0.5));
		Rect tmpRect = new Rect();
		Tile[][] tmpTileBuffer = new Tile[newCountX][newCountY];
		for (int i=0;i<oldCountX;i++) {
			for (int j=0;j<oldCountY;j++) {
				tmpRect.set(i * TILE_SIZE, j * TILE_SIZE, (i + 1) * TILE_SIZE, (j + 1) * TILE_SIZE);
				tmpRect.intersect(contentRect);
				if (i < mCountX && j < mCountY && i < newCountX && j < newCountY) {
					tmpTileBuffer[i][j] = mTileBuffers[i][j];
					if (tmpRect.width() != tmpTileBuffer[i][j].mRect.width() || tmpRect.height() != tmpTileBuffer[i][j].mRect.height()) {
						tmpTileBuffer[i][j].reset(mCurrentZoomFactor, i * TILE_SIZE, j * TILE_SIZE, TILE_SIZE, TILE_SIZE);
					}
				} else if (i < mCountX && j < mCountY && (i >= newCountX || j >= newCountY)) {
					// was there but now gone
					mTileBuffers[i][j].releaseBitmap(false);
					mTileBuffers[i][j] = null;
				} else if ((i < mCountX && j < mCountY) || i >= newCountX || j >= newCountY) {
					// was not there & still not here
				} else {
					// previosly not there, so create new buffer
					tmpTileBuffer[i][j] = new Tile(mCurrentZoomFactor, i * TILE_SIZE, j * TILE_SIZE, TILE_SIZE, TILE_SIZE);
				}
			}
		}
		
		mTileBuffers = tmpTileBuffer;
		mCountX = newCountX;
		mCountY = newCountY;
		// With the new grid in place, the cached area is worked out again so new tiles get bitmaps
		// and are queued.
		updateCachedArea();
	}
	
	/**
	 * Pauses rendering and clears both the snapshot state and any pairs still waiting to be
	 * rendered.
	 */
	public void startZooming()
	{
		mPauseUpdate = true;
		mZoomAnimationCacheLevel = -1;
		synchronized (mZoomAnimationCacheLevelTmp) {
			mZoomAnimationCacheLevelTmp.clear();
			mZoomAnimationCacheRectTmp.clear();
		}
	}
	
	/**
	 * The rect is copied because the caller keeps its own; one message is sent per pair, so the
	 * thread takes pairs in the order they were added.
	 */
	public void updateZoomAnimationCache(float zoomLevel, Rect zoomAnimationRect)
	{
		synchronized (mZoomAnimationCacheLevelTmp) {
			mZoomAnimationCacheLevelTmp.add(new Float(zoomLevel));
			mZoomAnimationCacheRectTmp.add(new Rect(zoomAnimationRect));
		}
		
		mUpdateRunnable.sendMessage(UpdateRunnable.ON_UPDATE_ZOOM_CACHE);
	}
	
	/**
	 * Message loop for the update thread. The handler is created inside run, so hasMessages,
	 * removeMessages, sendMessage and quit first block in checkInitialization until the looper
	 * exists; run's notify wakes them.
	 */
	private class UpdateRunnable implements Runnable
	{
		private static final int ON_UPDATE_RECT = 0;
		private static final int ON_UPDATE_ZOOM_CACHE = 1;
		
		private Handler mHandler;
		private Looper mLooper;
		
		public boolean hasMessages(int what)
		{
			checkInitialization();
			return mHandler.hasMessages(what);
		}
		
		public void removeMessages(int what) {
			checkInitialization();
			mHandler.removeMessages(what);
		}
		
		public void sendMessage(int what)
		{
			checkInitialization();
			mHandler.sendMessage(Message.obtain(mHandler, what));
		}
		
		/**
		 * After the looper quits, run returns and the thread ends, which willDeactivate waits for
		 * with join.
		 */
		public void quit()
		{
			checkInitialization();
			mHandler = null;
			mLooper.quit();
		}
		
		@Override
		public void run() {
			// prepare must come before myLooper, which returns the looper bound to this thread.
			Looper.prepare();
			synchronized(this)
			{
				mLooper = Looper.myLooper();
				mHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case ON_UPDATE_RECT:
							updateTileBuffer();
							break;
						// Takes the oldest pair and renders that region into the Tmp bitmap;
						// source edges are divided by the zoom and rounded, so rect
						// (200,100)-(920,1380) at zoom 2 reads content (100,50)-(460,690).
						case ON_UPDATE_ZOOM_CACHE:
							
							float zoomLevel;
							Rect zoomAnimationRect;
							synchronized (mZoomAnimationCacheLevelTmp) {
								zoomLevel = mZoomAnimationCacheLevelTmp.remove();
								zoomAnimationRect = mZoomAnimationCacheRectTmp.remove();
							}
							
							// Same class lock that updateViewportRect holds while replacing these
							// bitmaps.
							synchronized (TileBuffer.class) {
							sZoomAnimationCacheBitmapTmp.eraseColor(0);
							mFrame.a(
									sZoomAnimationCacheBitmapTmp, 
									0, 
									0, 
									zoomAnimationRect.width(), 
									zoomAnimationRect.height(), 
									(int) ((float) zoomAnimationRect.left / zoomLevel + 0.5), 
									(int) ((float) zoomAnimationRect.top / zoomLevel + 0.5), 
									(int) ((float) zoomAnimationRect.right / zoomLevel + 0.5), 
									(int) ((float) zoomAnimationRect.bottom / zoomLevel + 0.5));
							
							synchronized(sZoomAnimationCacheBitmap) {
								Canvas canvas = new Canvas(sZoomAnimationCacheBitmap);

								Paint p = new Paint();
								// SRC mode replaces the target pixels, alpha included, instead of
								// blending over the previous snapshot.
								p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
								canvas.drawBitmap(sZoomAnimationCacheBitmapTmp, 0, 0, p);
								
								// Level and rect are set together under the displayed bitmap's
								// lock, so drawScaledRect always reads a matching pair.
								mZoomAnimationCacheLevel = zoomLevel;
								mZoomAnimationCacheRect = zoomAnimationRect;
							}
							}
							break;
						}
					}
				};
				
				notify();
			}
			Looper.loop();
		}
		
		/**
		 * The loop guards against wakeups that come before the looper is set; interrupts are
		 * ignored and waiting goes on.
		 */
		private void checkInitialization()
		{
			synchronized (this)
			{
				while (mLooper == null)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
	}
	
	/**
	 * Ends a zoom: resumes updates, drops pending snapshot jobs and rebuilds the grid at the new
	 * zoom, resetting every kept tile, which marks it wholly dirty. Tiles in reach get placeholder
	 * pixels so something shows until they render: from the last zoom snapshot if one exists,
	 * otherwise from a scaled composite of the old tiles.
	 */
	public void updateViewportRectAfterZoom(Rect viewportRect, float zoomLevel, float oriZoomLevel) {

		mPauseUpdate = false;
		mUpdateRunnable.removeMessages(UpdateRunnable.ON_UPDATE_ZOOM_CACHE);
		
		mViewportRect.set(scaleRect(viewportRect, 1/zoomLevel));

		int newCountX = (int) Math.ceil(((double) mContentWidth) * zoomLevel / TILE_SIZE);
		int newCountY = (int) Math.ceil(((double) mContentHeight) * zoomLevel / TILE_SIZE);

		int oldCountX = mCountX > newCountX ? mCountX : newCountX;
		int oldCountY = mCountY > newCountY ? mCountY : newCountY;
		
		Rect contentRect = new Rect(0, 0, (int) (mContentWidth * zoomLevel + 0.5), (int) (mContentHeight
				* zoomLevel + 0.5));
		Tile[][] tmpTileBuffer = new Tile[newCountX][newCountY];
		long now = System.currentTimeMillis();
		
		if (mZoomAnimationCacheLevel != -1) {
			
			// The source size is taken before the rect is rescaled below.
			Rect srcR = new Rect(0, 0, mZoomAnimationCacheRect.width(), mZoomAnimationCacheRect.height());
			// Rescales the snapshot rect from its zoom to the final one: snapshot at 1.5 with rect
			// (300,0)-(1020,1280), final zoom 2, scale 1.333, gives (400,0)-(1360,1707).
			float scale = zoomLevel/mZoomAnimationCacheLevel;

			mZoomAnimationCacheRect.left = (int)(mZoomAnimationCacheRect.left * scale + 0.5);
			mZoomAnimationCacheRect.top = (int) (mZoomAnimationCacheRect.top * scale + 0.5);
			mZoomAnimationCacheRect.right = (int) (mZoomAnimationCacheRect.right * scale + 0.5);
			mZoomAnimationCacheRect.bottom = (int) (mZoomAnimationCacheRect.bottom * scale + 0.5);
			
			for (int i=0;i<oldCountX;i++) {
				for (int j=0;j<oldCountY;j++) {
					Rect rect = new Rect(i * TILE_SIZE, j * TILE_SIZE, (i + 1) * TILE_SIZE, (j + 1) * TILE_SIZE);
					rect.intersect(contentRect);
					if (i < mCountX && j < mCountY && i < newCountX && j < newCountY) {
						tmpTileBuffer[i][j] = mTileBuffers[i][j];
						synchronized (tmpTileBuffer[i][j].getBitmapLock()) {
							tmpTileBuffer[i][j].reset(zoomLevel, i * TILE_SIZE, j * TILE_SIZE, TILE_SIZE, TILE_SIZE);
						}
					} else if (i < mCountX && j < mCountY && (i >= newCountX || j >= newCountY)) {
						// was there but now gone
						mTileBuffers[i][j].releaseBitmap(false);
						mTileBuffers[i][j] = null;
					} else if ((i < mCountX && j < mCountY) || i >= newCountX || j >= newCountY) {
						// was not there & still not here
					} else {
						// previosly not there, so create new buffer
						tmpTileBuffer[i][j] = new Tile(zoomLevel, i * TILE_SIZE, j * TILE_SIZE, TILE_SIZE, TILE_SIZE);
					}

					if (i < newCountX && j < newCountY) {
						if (Rect.intersects(tmpTileBuffer[i][j].mRect, mZoomAnimationCacheRect)) 
						{
							if (tmpTileBuffer[i][j].getBitmap() == null) 
								tmpTileBuffer[i][j].allocateBitmap();
							
							tmpTileBuffer[i][j].updateAccessTime(now);

							CacheBitmap dstBitmap = tmpTileBuffer[i][j].getBitmap();
							// Allocation may have failed with an OutOfMemoryError; the tile then
							// stays without a bitmap.
							if (dstBitmap == null) continue;
							synchronized (tmpTileBuffer[i][j].getBitmapLock()) {
								dstBitmap.reset();
								dstBitmap.setOrigin(-tmpTileBuffer[i][j].mRect.left, -tmpTileBuffer[i][j].mRect.top);
								dstBitmap.drawBitmap(sZoomAnimationCacheBitmap, srcR, mZoomAnimationCacheRect);
								dstBitmap.restore();
								tmpTileBuffer[i][j].addDirtyRect(tmpTileBuffer[i][j].getRect());
							}
						}
					}
					
				}
			}
			
		}
		else {
			// Grows the viewport by its longer side on every edge, clamped to the zoomed content.
			// Viewport (800,800)-(1520,2080) has longer side 1280, so the area becomes
			// (0,0)-(2800,3360) before clamping. Dividing by scale, the new zoom over the old,
			// gives the same area in old tile pixels, used to pick the old tiles to composite.
			float scale = zoomLevel/oriZoomLevel;
			Rect zoomCacheRect = new Rect();
			
			int extendSize = viewportRect.width() > viewportRect.height() ? viewportRect.width() : viewportRect.height();
			
			zoomCacheRect.left = (viewportRect.left - extendSize < 0 ? 0:viewportRect.left - extendSize);
			zoomCacheRect.top = (viewportRect.top - extendSize < 0 ? 0:viewportRect.top - extendSize);
			zoomCacheRect.right = (viewportRect.right + extendSize > (int) (mContentWidth * zoomLevel + 0.5) ? (int) (mContentWidth * zoomLevel + 0.5) : viewportRect.right + extendSize);
			zoomCacheRect.bottom = (viewportRect.bottom + extendSize > (int) (mContentHeight * zoomLevel + 0.5) ? (int) (mContentHeight * zoomLevel + 0.5) : viewportRect.bottom + extendSize);
			
			Rect zoomCacheRectOriginalScaled = scaleRect(zoomCacheRect, 1/scale);
			
			Rect srcR = new Rect(0, 0, zoomCacheRect.width(), zoomCacheRect.height());
			
			if (sZoomCacheBitmap == null) {
				sZoomCacheBitmap = new CacheBitmap(zoomCacheRect.width(), zoomCacheRect.height());
			}
			else 
			if (sZoomCacheBitmap.getWidth() < zoomCacheRect.width() ||
				sZoomCacheBitmap.getHeight() < zoomCacheRect.height()) 
			{
				sZoomCacheBitmap.release();
				sZoomCacheBitmap = new CacheBitmap(zoomCacheRect.width(), zoomCacheRect.height());
			}
			
			// The old tiles must be composited before the grid rebuild below, because reset clears
			// or releases their bitmaps.
			if (mInViewport == true)
			{
				sZoomCacheBitmap.setFlag(false);
				
				sZoomCacheBitmap.reset();
				sZoomCacheBitmap.setOrigin(-zoomCacheRect.left, -zoomCacheRect.top);
				sZoomCacheBitmap.setScale(scale);
				
				Rect srcRect = new Rect(0, 0, TILE_SIZE, TILE_SIZE);
				for (int i=0;i<mCountX;i++) {
					for (int j=0;j<mCountY;j++) {
						Tile buffer = mTileBuffers[i][j];
						if (Rect.intersects(buffer.mRect, zoomCacheRectOriginalScaled) && buffer.getBitmap() != null) {
							sZoomCacheBitmap.drawCacheBitmap(buffer.getBitmap(), srcRect, buffer.mRect);
							
						}
					}
				}
				
				sZoomCacheBitmap.restore();
			}
			for (int i=0;i<oldCountX;i++) {
				for (int j=0;j<oldCountY;j++) {
					Rect rect = new Rect(i * TILE_SIZE, j * TILE_SIZE, (i + 1) * TILE_SIZE, (j + 1) * TILE_SIZE);
					rect.intersect(contentRect);
					if (i < mCountX && j < mCountY && i < newCountX && j < newCountY) {
						tmpTileBuffer[i][j] = mTileBuffers[i][j];
						synchronized (tmpTileBuffer[i][j].getBitmapLock()) {
							tmpTileBuffer[i][j].reset(zoomLevel, i * TILE_SIZE, j * TILE_SIZE, TILE_SIZE, TILE_SIZE);
						}
					} else if (i < mCountX && j < mCountY && (i >= newCountX || j >= newCountY)) {
						// was there but now gone
						mTileBuffers[i][j].releaseBitmap(false);
						mTileBuffers[i][j] = null;
					} else if ((i < mCountX && j < mCountY) || i >= newCountX || j >= newCountY) {
						// was not there & still not here
					} else {
						// previosly not there, so create new buffer
						tmpTileBuffer[i][j] = new Tile(zoomLevel, i * TILE_SIZE, j * TILE_SIZE, TILE_SIZE, TILE_SIZE);
					}

					if (mInViewport == true && i < newCountX && j < newCountY) {
						if (Rect.intersects(tmpTileBuffer[i][j].mRect, zoomCacheRect)) {
							
							if (tmpTileBuffer[i][j].getBitmap() == null) 
								tmpTileBuffer[i][j].allocateBitmap();
							
							tmpTileBuffer[i][j].updateAccessTime(now);

							CacheBitmap dstBitmap = tmpTileBuffer[i][j].getBitmap();
							if (dstBitmap == null) continue;
							synchronized (tmpTileBuffer[i][j].getBitmapLock()) {
								dstBitmap.reset();
								dstBitmap.setOrigin(-tmpTileBuffer[i][j].mRect.left, -tmpTileBuffer[i][j].mRect.top);
								// Scaled old pixels fill the reset tiles as a placeholder; the tile is
								// marked fully dirty again after the draw, so it is rendered again at
								// the new zoom.
								dstBitmap.drawCacheBitmap(sZoomCacheBitmap, srcR, zoomCacheRect);
								dstBitmap.restore();
								tmpTileBuffer[i][j].addDirtyRect(tmpTileBuffer[i][j].getRect());
							}
						}
					}
					
				}
			}
		}
		
		// The new zoom and grid are committed only after all placeholders are drawn;
		// updateCachedArea then queues the dirty tiles.
		mCurrentZoomFactor = zoomLevel;
		mCountX = newCountX;
		mCountY = newCountY;
		mTileBuffers = tmpTileBuffer;
		updateCachedArea();
	}
	
	/**
	 * For the main frame, the two snapshot bitmaps are replaced at viewport size when absent or
	 * too small, under the class lock so the update thread is not rendering into them. The
	 * viewport is then stored unzoomed and the cached area recomputed.
	 */
	public void updateViewportRect(Rect viewportRect, float zoomLevel)
	{
		if (mFrame.isMainFrame) {
			if (sZoomAnimationCacheBitmap == null || sZoomAnimationCacheBitmap.getWidth() < viewportRect.width() || sZoomAnimationCacheBitmap.getHeight() < viewportRect.height()) {
				synchronized (TileBuffer.class) {
				if (sZoomAnimationCacheBitmap != null) {
					 sZoomAnimationCacheBitmap.recycle();
					 sZoomAnimationCacheBitmapTmp.recycle();
				}
				
				if (viewportRect.width() > 0 && viewportRect.height() > 0) {
					sZoomAnimationCacheBitmap = Bitmap.createBitmap(viewportRect.width(), viewportRect.height(), Bitmap.Config.ARGB_8888);
					sZoomAnimationCacheBitmapTmp = Bitmap.createBitmap(viewportRect.width(), viewportRect.height(), Bitmap.Config.ARGB_8888);
				}
				}
			}			
		}
		
		mViewportRect.set(scaleRect(viewportRect, 1/zoomLevel));
		
		if (mTileBuffers != null &&
			(mContentWidth < mViewportRect.right || mContentHeight < mViewportRect.bottom)) 
		{
		}
		
		updateCachedArea();
	}
	
	/**
	 * Scans every tile of every instance for the smallest access time; on a tie the earlier tile
	 * in the list wins. That tile's bitmap is detached and returned for reuse, and its bytes are
	 * uncharged.
	 */
	static public CacheBitmap releaseLessUsedTile()
	{
		Tile pickedTile = null;

		for (int i=0;i<sAllTiles.size();i++)
		{
			Tile tmpTile = sAllTiles.get(i);
			if (pickedTile == null)
			{
				pickedTile = tmpTile;
				continue;
			}

			if (tmpTile.getLastAccessTime() < pickedTile.getLastAccessTime()) {
				pickedTile = tmpTile;
			}
		}
		
		return pickedTile.releaseBitmap(true);
	}
	
	/**
	 * While paused with a snapshot ready, the viewport is mapped back to snapshot zoom and drawn
	 * stretched. Otherwise the canvas is scaled by zoomLevel over the current factor, and each
	 * tile under the viewport is copied under its lock into the shared LemonUtilities bitmap and
	 * drawn at its rect. Example: zoom 3 over current 2 is scale 1.5, so viewport
	 * (600,0)-(1320,1280) becomes (400,0)-(880,853), covering columns 1-2 and rows 0-2.
	 */
	public void drawScaledRect(Canvas canvas , Rect viewportRect, float zoomLevel)
	{
		
		if (mTileBuffers == null) return;

		if (mPauseUpdate) {
			
			synchronized(sZoomAnimationCacheBitmap) {
				if (mZoomAnimationCacheLevel != -1) {

					float scale = zoomLevel/mZoomAnimationCacheLevel;
					
					Rect srcRect = new Rect(viewportRect);
					srcRect.left = (int) (srcRect.left/scale + 0.5);
					srcRect.top = (int) (srcRect.top/scale + 0.5);
					srcRect.right = (int) (srcRect.right/scale + 0.5);
					srcRect.bottom = (int) (srcRect.bottom/scale + 0.5);
					
					// The snapshot bitmap starts at the snapshot rect's corner, so page
					// coordinates are shifted by it.
					srcRect.offset(-mZoomAnimationCacheRect.left, -mZoomAnimationCacheRect.top);
					canvas.drawBitmap(sZoomAnimationCacheBitmap, srcRect, viewportRect, null);
				
					return;
				}
			}
		}
		
		float scale = zoomLevel/mCurrentZoomFactor;
		Rect scaledRect = scaleRect(viewportRect, 1/scale);

		canvas.save();
		canvas.scale(scale, scale);
		
		Bitmap bitmap = LemonUtilities.getBitmap();
		Rect rect = new Rect();
		if (bitmap != null) {

			for (int i=scaledRect.left/TILE_SIZE;i<(int)Math.ceil((double)scaledRect.right/TILE_SIZE);i++) {
				for (int j=scaledRect.top/TILE_SIZE;j<(int)Math.ceil((double)scaledRect.bottom/TILE_SIZE);j++) {

					if (i >= mCountX || j >= mCountY) continue;
					rect.set(0,0,mTileBuffers[i][j].mRect.width(),mTileBuffers[i][j].mRect.height());
					if (mTileBuffers[i][j].getBitmap() != null) {
						synchronized (mTileBuffers[i][j].getBitmapLock()) {
							mTileBuffers[i][j].getBitmap().drawBitmapTiled(bitmap, rect, rect);
						}
						canvas.drawBitmap(bitmap, rect, mTileBuffers[i][j].getRect(), null);
					}
					else {
						// A tile without a bitmap is drawn with a fully transparent paint.
						Paint p1 = new Paint();
						p1.setColor(0x00000000);
						canvas.drawRect(mTileBuffers[i][j].getRect(), p1);
					}
					
				}
			}
		}
		
		canvas.restore();
	}
	
	/**
	 * The thread is stopped and joined before bitmaps are released, so no render can touch a tile
	 * bitmap once it is freed; each release also uncharges the shared memory totals.
	 */
	public void willDeactivate()
	{
		
		mUpdateRunnable.quit();
		try
		{
			mUpdateThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		for (int i=0;i<mCountX;i++) {
			for (int j=0;j<mCountY;j++) {
				mTileBuffers[i][j].releaseBitmap(false);
				mTileBuffers[i][j] = null;
			}
		}
		mTileBuffers = null;
	}
	
	/**
	 * Returns to zoom 1 and resets every tile in place at its current corner, marking each wholly
	 * dirty.
	 */
	public void flushContent() {
		mCurrentZoomFactor = 1;
		for (int i=0;i<mCountX;i++) {
			for (int j=0;j<mCountY;j++) {
				mTileBuffers[i][j].reset(mCurrentZoomFactor, mTileBuffers[i][j].mRect.left, mTileBuffers[i][j].mRect.top, TILE_SIZE, TILE_SIZE);
			}
		}
	}
	
	/**
	 * Scales each edge and rounds half up for non-negative values: (101,0)-(301,50) by 0.5 gives
	 * (51,0)-(151,25).
	 */
	public static Rect scaleRect(Rect rect, float factor)
	{
		Rect ret = new Rect();
		ret.left = (int) (rect.left * factor + 0.5);
		ret.top = (int) (rect.top * factor + 0.5);
		ret.right = (int) (rect.right * factor + 0.5);
		ret.bottom = (int) (rect.bottom * factor + 0.5);
		return ret;
	}
	
	/**
	 * Acts only on a change; becoming visible recomputes the cached area and queues renders, while
	 * becoming hidden keeps existing bitmaps.
	 */
	public void setInViewport(boolean value) {
		if (mInViewport != value) {
			mInViewport = value;
			if (value == true) {
				updateCachedArea();
			}
		}
	}
}
