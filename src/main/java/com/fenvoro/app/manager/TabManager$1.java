package com.fenvoro.app.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.util.Log;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppGlobals;

// Saves the tab parcel to a local file in the background
public final class TabManager$1 extends AsyncTask {
    final TabManager manager;
    final String fileName;
    final Parcel parcel;

    public TabManager$1(TabManager tabManager, String str, Parcel parcel) {
        super();
        this.manager = tabManager;
        this.fileName = str;
        this.parcel = parcel;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        FileOutputStream fout = null;
        try {
            File f = new File(AppGlobals.context.getFilesDir(), this.fileName);
            fout = new FileOutputStream(f);
            fout.write(this.parcel.marshall());
            fout.close();
            // The version is recorded only after the file has been fully written and closed, so a
            // failed write leaves the previous version in place.
            AppGlobals.context.getSharedPreferences("tab_info", Context.MODE_PRIVATE).edit().putInt("tab_info_version", TabManager.tabInfoVersion).apply();
        } catch (Throwable e) {
            // Write errors are logged, and the task returns null whether or not it succeeded.
            String str = TabManager.LOGTAG;
            Log.e(str, "Failed to save tabs to " + this.fileName, e);
        } finally {
            // The parcel is recycled whether or not the write worked, so it cannot be reused after
            // this task runs.
            this.parcel.recycle();
            LemonUtilities.closeQuietly(fout);
        }
        return null;
    }
}
