/*
 * Row view for one bookmark that inflates its own layout and offers setters for the title, URL,
 * icon and their visibility. In editable mode it shows a delete checkbox image, and the Checkable
 * methods swap that image between a checked and an unchecked drawable.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BookmarkItemView extends LinearLayout implements Checkable {

  private ImageView deleteCheckbox;
  private TextView title, url;
  private ImageView icon;
  /**
   * Changes only while editable is true; setEditable never clears it.
   */
  private boolean checked = false;
  private boolean editable = false;

  public BookmarkItemView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.bookmark_item_view, this);

    deleteCheckbox = (ImageView) findViewById(R.id.delete_checkbox);
    title = (TextView) findViewById(R.id.title);
    url = (TextView) findViewById(R.id.url);
    icon = (ImageView) findViewById(R.id.bookmark_icon);
  }

  public void setUrl(String url) {
    this.url.setText(url);
  }

  public void setTitle(String title) {
    this.title.setText(title);
  }

  public void setTitleColor(int color) {
    title.setTextColor(color);
  }

  public void setIconBitmap(Bitmap bitmap) {
    icon.setImageBitmap(bitmap);
  }

  public void setIconResource(int resId) {
    icon.setImageResource(resId);
  }

  public void setUrlVisibility(int visibility) {
    url.setVisibility(visibility);
  }

  public void setIconVisibility(int visibility) {
    icon.setVisibility(visibility);
  }

  public boolean isEditable() {
    return this.editable;
  }
  
  /**
   * GONE rather than INVISIBLE, so the checkbox takes no space outside editing.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
    
    if (this.editable) {
      deleteCheckbox.setVisibility(VISIBLE);
    } else {
      deleteCheckbox.setVisibility(GONE);
    }
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    // Outside editable mode the call is ignored, so both the flag and the image stay as they were.
    if (editable) {
      this.checked = checked;

      if (this.checked) {
        deleteCheckbox.setImageResource(R.drawable.bookmark_delete_checkbox_checked);
      } else {
        deleteCheckbox.setImageResource(R.drawable.bookmark_delete_checkbox);
      }
    }
  }

  @Override
  public void toggle() {
    // Flips the flag and passes it back through setChecked so the checkbox image follows. Does
    // nothing when not editable.
    if (editable) {
      checked = !checked;
      setChecked(checked);
    }
  }
}
