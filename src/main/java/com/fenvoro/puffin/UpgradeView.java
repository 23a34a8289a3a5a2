/*
 * Builds the upgrade screen by inflating the shared settings list layout into itself, titling it
 * with the upgrade string and binding its list to an UpgradeAdapter made from this view. Clicks on
 * the title, the empty placeholder and list rows go to listener objects that each receive this
 * view. An UpdateCallback for this view is registered with the UpdateManager singleton once
 * construction is done.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.UpdateManager;
import unnamed.BrowserControlListener;
import unnamed.UpgradeTitleClickListener;
import unnamed.UpgradeEmptyClickListener;
import unnamed.UpgradeItemClickListener;
import unnamed.UpdateCallback;
import unnamed.UpgradeAdapter;

public class UpgradeView extends LinearLayout {

    /**
     * Starts empty in the constructor; it is package-visible and has no element type.
     */
    ArrayList items;
    public LayoutInflater inflater;
    private BrowserControlListener controller;
    private TextView titleView;
    private ListView listView;
    private UpgradeAdapter adapter;
    
    /**
     * These static accessors give code outside the class read access to the private controller and
     * adapter; neither checks view for null.
     */
    public static BrowserControlListener getController(UpgradeView view) {
        return view.controller;
    }
    
    public static UpgradeAdapter getAdapter(UpgradeView view) {
        return view.adapter;
    }
    
    public UpgradeView(Context context, BrowserControlListener controller) {
        super(context);
        items = new ArrayList();
        // A clickable layout consumes touches on its blank areas instead of letting them reach
        // what lies behind it.
        setClickable(true);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.settings_list_view, this);
        this.controller = controller;
        titleView = (TextView) findViewById(R.id.settings_title);
        titleView.setText(R.string.upgrade);
        titleView.setOnClickListener(new UpgradeTitleClickListener(this));

        listView = (ListView) findViewById(R.id.settings_list);
        View emptyView = findViewById(R.id.upgrade_empty_view);
        emptyView.setOnClickListener(new UpgradeEmptyClickListener(this));
        // The list shows this placeholder whenever the adapter reports zero items.
        listView.setEmptyView(emptyView);
        adapter = new UpgradeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UpgradeItemClickListener(this));
        
        // Registered last, after the adapter and listeners exist.
        UpdateManager.getInstance().registerCallback(new UpdateCallback(this));
    }
}
