/*
 * A clickable LinearLayout showing a title, a list of strings from ExtensionItems and an action
 * button, all inflated from extension_list_view. Click handling lives in separate listener objects
 * built with this view. Those objects read its private state through the static accessors.
 */
package com.fenvoro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.ActionClickListener;
import unnamed.BrowserControlListener;
import unnamed.ExtensionAdapter;
import unnamed.ExtensionItems;
import unnamed.ItemClickListener;
import unnamed.TitleClickListener;

public class ExtensionListView extends LinearLayout {
  private BrowserControlListener browserControlListener;

  private LayoutInflater inflater;
  private ListView listView;
  private TextView titleView;
  private ImageView actionButton;
  private ExtensionAdapter adapter;

  private String [] items;

  /**
   * Static accessors for the listener and adapter classes in the other package.
   */
  public static BrowserControlListener getBrowserControlListener(ExtensionListView view) {
    return view.browserControlListener;
  }

  public static String[] getItems(ExtensionListView view) {
    return view.items;
  }

  public static LayoutInflater getInflater(ExtensionListView view) {
    return view.inflater;
  }

  public ExtensionListView(Context context, BrowserControlListener browserControlListener) {
    super(context);
    // A clickable view consumes the touch events it receives, so they do not reach the views
    // beneath it.
    this.setClickable(true);
    this.inflater = LayoutInflater.from(context);
    this.inflater.inflate(R.layout.extension_list_view, this);
    this.browserControlListener = browserControlListener;
    this.titleView = (TextView)this.findViewById(R.id.extension_title_text);
    this.titleView.setOnClickListener(new TitleClickListener(this));
    this.listView = (ListView)this.findViewById(R.id.extension_list);
    // The items are loaded once here, and getItems returns this same array that the adapter was
    // given.
    this.items = ExtensionItems.load();
    this.adapter = new ExtensionAdapter(this, this.getContext(), R.id.extension_list, items);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new ItemClickListener(this));
    this.actionButton = (ImageView)this.findViewById(R.id.extension_action_button);
    this.actionButton.setOnClickListener(new ActionClickListener(this));
  }
}
