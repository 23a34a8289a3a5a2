/*
 * Lists the extension names from ExtensionRepository in a ListView through ExtensionAdapter,
 * inside a clickable panel. Title, item and options-menu clicks go to listener objects built with
 * this view. Those listeners reach its inflater, name array and BrowserControlListener through the
 * static accessors.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.BrowserControlListener;
import unnamed.ExtensionAdapter;
import unnamed.ExtensionPanelItemClickListener;
import unnamed.ExtensionPanelOptionsClickListener;
import unnamed.ExtensionRepository;
import unnamed.ExtensionTitleClickListener;

public class ExtensionListView extends LinearLayout {
  private BrowserControlListener listener;
  private LayoutInflater inflater;
  private TextView titleView;
  private ListView listView;
  private ExtensionAdapter adapter;
  private String[] extensions;
  private ImageView optionsButton;

  public static LayoutInflater getInflater(ExtensionListView view)
  {
    return view.inflater;
  }

  public static String[] getExtensions(ExtensionListView view)
  {
    return view.extensions;
  }

  public static BrowserControlListener getListener(ExtensionListView view)
  {
    return view.listener;
  }

  public ExtensionListView(Context context, BrowserControlListener listener)
  {
    super(context);
    // Being clickable makes the panel consume touches instead of letting them reach the views
    // beneath it.
    setClickable(true);
    this.inflater = LayoutInflater.from(context);
    this.inflater.inflate(R.layout.extension_list_view, this);
    this.listener = listener;
    this.titleView = ((TextView)findViewById(R.id.extension_title));
    this.titleView.setOnClickListener(new ExtensionTitleClickListener(this));
    this.listView = ((ListView)findViewById(R.id.extension_list));
    // The names are read once here, and the adapter and getExtensions share this same array. A
    // change in the repository therefore shows only in a newly built view.
    this.extensions = ExtensionRepository.getExtensions();
    this.adapter = new ExtensionAdapter(this, getContext(), R.id.extension_list, this.extensions);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new ExtensionPanelItemClickListener(this));
    this.optionsButton = ((ImageView)findViewById(R.id.extension_options_menu));
    this.optionsButton.setOnClickListener(new ExtensionPanelOptionsClickListener(this));
  }
}
