/*
 * Holds a browser-style history as parallel title and URL arrays with a current index, and answers
 * the current, previous and next URL, giving an empty string when the index falls outside the
 * arrays. The back and forward methods only move the index and then assert it is still in range.
 * appendNewHistory drops every entry after the current one before adding the new page, the way a
 * browser forgets forward pages after navigating from the middle of its history.
 */
package com.fenvoro.lemon_java;

import junit.framework.Assert;

public class NavigationHistoryInfo {
    public int mCurrentIndex;
    public String[] mTitle;
    public String[] mUrl;

    /**
     * Both arrays are stored as given and must have the same length, since toString walks mTitle
     * and reads mUrl at each index.
     */
    public NavigationHistoryInfo(int currentIndex, String[] title, String[] url) {
        this.mCurrentIndex = currentIndex;
        this.mTitle = title;
        this.mUrl = url;
    }

    public String toString() {
        String message = "NavigationHistoryInfo index=" + this.mCurrentIndex + "\n";

        for (int i = 0; i < this.mTitle.length; ++i) {
            String title = this.mTitle[i];
            String url = this.mUrl[i];
            message = message + " history[" + i + "]: title=" + title + " url=" + url + "\n";
        }

        return message;
    }

    public String getCurrentUrl() {
        return this.mCurrentIndex >= 0 && this.mCurrentIndex < this.mUrl.length ? this.mUrl[this.mCurrentIndex] : "";
    }

    public String getPrevUrl() {
        int index = this.mCurrentIndex - 1;
        return index >= 0 && index < this.mUrl.length ? this.mUrl[index] : "";
    }

    public String getNextUrl() {
        int index = this.mCurrentIndex + 1;
        return index >= 0 && index < this.mUrl.length ? this.mUrl[index] : "";
    }

    public void onNavigationBack() {
        --this.mCurrentIndex;
        // The assert runs after the decrement, so a failing call has already moved the index.
        Assert.assertTrue(this.mCurrentIndex >= 0);
    }

    public void onNavigationNext() {
        ++this.mCurrentIndex;
        Assert.assertTrue(this.mCurrentIndex < this.mUrl.length);
    }

    /**
     * Example: three entries with index 1 give new arrays of length 3 holding entries 0 and 1 and
     * the new page, with index 2; the old entry 2 is gone.
     */
    public void appendNewHistory(String newUrl, String newTitle) {
        String[] url = new String[this.mCurrentIndex + 1 + 1];
        String[] title = new String[this.mCurrentIndex + 1 + 1];

        for (int i = 0; i < this.mCurrentIndex + 1; ++i) {
            url[i] = this.mUrl[i];
            title[i] = this.mTitle[i];
        }

        url[this.mCurrentIndex + 1] = newUrl;
        title[this.mCurrentIndex + 1] = newTitle;
        this.mUrl = url;
        this.mTitle = title;
        ++this.mCurrentIndex;
    }
}
