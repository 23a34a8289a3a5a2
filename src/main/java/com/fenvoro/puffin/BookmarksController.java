/*
 * Routes bookmark, folder and history operations to one shared BookmarksDatabaseHelper held in a
 * static field. The exception is top-level bookmark listings, which are read from the system
 * browser provider through a ContentResolver. init must run first. Until then the edit, remove and
 * history-update methods do nothing. Every query, import, export, visit-reset and clear method
 * dereferences the helper directly and throws a NullPointerException.
 */
package com.fenvoro.puffin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.Browser;

import junit.framework.Assert;

public class BookmarksController
{
	/** The database handler for managing the bookmark database */
    private static BookmarksDatabaseHelper sDbHelper = null;

    /**
     * Each call builds a new helper and replaces the previous one, so all later calls use the
     * newest helper. The same helper is also returned to the caller.
     */
    static BookmarksDatabaseHelper init(Context context) {
    	sDbHelper = new BookmarksDatabaseHelper(context);
    	return sDbHelper;
    }

    /** Updates an existing bookmark. */
    public static void editBookmark(Context context, String url, String name, Bitmap thumbnail, 
    					boolean retainIcon, boolean showToast, int parentId, int myId) 
    {
    	// Before init the update is dropped silently rather than failing.
    	if (sDbHelper != null) {
			sDbHelper.editBookmark(url, name, parentId, myId);
		}
    }

    /** Updates an existing folder. */
    public static void editFolder(String title, int parent, int position) 
    {
    	if (sDbHelper != null) {
			sDbHelper.editFolder(title, parent, position);
		}
    }

    /** Removes an existing bookmark. */
    static void removeFromBookmarks(int rowId) 
    {
        if(sDbHelper != null) {
            sDbHelper.removeFromBookmarks(rowId, true);
        }
    }

    /** Removes multiple bookmarks. */
    public static void removeFromBookmarks(long[] rowIds) 
    {
    	if (sDbHelper != null) {
			sDbHelper.removeFromBookmarks(rowIds);
		}
    }
    
    static void updateVisitedHistory(String url, String title, Bitmap favicon, boolean incrementVisits) 
    {
        if(sDbHelper != null) {
            sDbHelper.updateVisitedHistory(url, title, favicon, incrementVisits);
        }
    }
    
    /**
     * Unlike the update methods above, the query methods have no null guard.
     */
    static int queryFolderCount() 
    {
        return sDbHelper.queryFolderCount();
    }
    
    static String queryBookmarkName(int id) 
    {
        return sDbHelper.queryBookmarkName(id);
    }
    
    static int queryParentId(int id) 
    {
        return sDbHelper.queryParentId(id);
    }
    
    static int queryFolderId(int level) 
    {
        return sDbHelper.queryFolderId(level);
    }

    static Cursor queryFolders() 
    {
        return sDbHelper.queryFolders();
    }
    
    public static Cursor queryBookmarks(ContentResolver r, int sort, int parent)
    {
    	Cursor c = null;
    	// Parent id 1 selects the top level, read from the system provider; any other id is looked
    	// up in the local helper.
    	if (parent == 1) {
    		// Top level bookmarks come from the system browser provider.
	        String orderBy = null;
	        // Sort 1 orders by title A to Z. Sort 0 and every other value order by visit count,
	        // most first, then newest date first, so sort 5 behaves like sort 0.
	        switch (sort) {
	            case 0:
	                orderBy = Browser.BookmarkColumns.VISITS + " DESC, " + Browser.BookmarkColumns.DATE + " DESC";
	                break;
	            case 1:
	                orderBy = Browser.BookmarkColumns.TITLE + " ASC";
	                break;
	            default:
	            orderBy = Browser.BookmarkColumns.VISITS + " DESC, " + Browser.BookmarkColumns.DATE + " DESC";
	            break;
	        }

	        // Keeps only rows whose bookmark flag is 1, leaving out plain history entries.
	        String where = Browser.BookmarkColumns.BOOKMARK + " = 1";

	        // ContentResolver.query can return null, and this branch passes that straight to the
	        // caller.
	        c = r.query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, where, null, orderBy);
    	} else {

	        c = sDbHelper.queryBookmarks(sort, parent);
	        // A null cursor from the helper fails here with a JUnit assertion error instead of
	        // reaching the caller.
	        Assert.assertNotNull(c);
    	}
    	return c;
    }
    
    public static Cursor querySuggestion(ContentResolver r, String query) 
    {        
        return sDbHelper.querySuggestion(query);
    }

    public static Cursor queryHistory() 
    {
        return sDbHelper.queryHistory();
    }

    public static String queryTitle(String url)
    {
        return sDbHelper.queryTitle(url);
    }
    
    public static Bitmap queryFavicon(String url) 
    {
        return sDbHelper.queryFavicon(url);
    }

    public static Cursor queryTopSites(int numberOfSites)
    {
        return sDbHelper.queryTopSites(numberOfSites);
    }

     public static Cursor queryFavoriteCandidate(String title, String url)
     {
        return sDbHelper.queryFavoriteCandidate(title, url);
     }

    public static void resetVisitCount(String title, String url)
    {
        sDbHelper.resetVisitCount(title, url);
    }

    /** Removes all history items from the database. */
    public static void clearHistory() 
    {
        sDbHelper.clearHistory();
    }

    static boolean importBookmarks(String bookmarkXML)
    {
        return sDbHelper.importBookmarks(bookmarkXML);
    }

    static String exportBookmarks(ContentResolver r)
    {
        return sDbHelper.exportBookmarks(r);
    }
}
