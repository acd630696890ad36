/*
 * Supplies the rows of a submenu list, each an icon with an optional caption, in one of two modes.
 * In plain mode the icon comes from a resource id or a bitmap. In skin mode it layers a skin's
 * block drawable and an overlay over the skin's background. getView inflates and sizes a row only
 * when no recycled view is passed, caches its children in a ViewHolder, and then binds the image,
 * caption and highlight for the position. The row whose item string equals selected_item gets the
 * highlight, and setSelectedItem moves it.
 */
package com.meldatia.game.arrangefree;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SubMenuAdapter extends ArrayAdapter<String> {
	
    private Context _context;
    private String[] items;
    private String selected_item;
    private int[] images = null;
    private Bitmap[] bmps = null;
    String[] texts = null;
    private Skin[] skins = null;
    private int icon_size;
    private int text_size;

	public SubMenuAdapter(Context context, String[] items, int[] images, Bitmap[] bmps, String[] texts, String selected_item, int icon_size) {
		super(context, android.R.layout.select_dialog_item, items);
        this._context = context;
        this.items = items;
        this.images = images;
        this.bmps = bmps;
        this.texts = texts;
        this.selected_item = selected_item;
        this.icon_size = icon_size;
		// Text size is the larger of 1/32 of the smallest screen dimension and 14dp. For example,
		// a 1080px minimum at density 3 gives 33px against 42px, so 42px is used.
		this.text_size = Math.max(SkinActivity.minScreenDimension/32, dpToPX(context, 14));
	}
	
	public SubMenuAdapter(Context context, String[] items, Skin[] skins, String selected_item, int icon_size) {
		super(context, android.R.layout.select_dialog_item, items);
        this._context = context;
        this.items = items;
        this.selected_item = selected_item;
        this.icon_size = icon_size;
        this.skins = skins;
		this.text_size = Math.max(SkinActivity.minScreenDimension/32, dpToPX(context, 14));
	}
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
  
    ViewHolder holder = null;

    if (convertView == null) { // if it's not recycled, initialize some attributes
      convertView = View.inflate(_context, R.layout.submenu_row, null);
      holder = new ViewHolder();
      holder.image = (ImageView) convertView.findViewById(R.id.imgSubMenuRow);
      holder.text = (TextView) convertView.findViewById(R.id.txtSubMenuRow);
      holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
      if (bmps != null) {
    	  int padding = icon_size/32;
    	  holder.image.setPadding(padding, padding, padding, padding);
      }
      int margins = icon_size/12;
      // In skin mode the image shrinks by two margins of icon_size/12 so that image plus margins
      // still spans icon_size; an icon_size of 96 gives margins of 8 and an 80px image.
      resizeView(holder.image, (skins == null)? icon_size : icon_size - 2*margins);
      if (skins != null) {
          LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
          lp.setMargins(margins, margins, margins, margins);
          holder.image.setLayoutParams(lp);
      }
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
	    
    if (bmps != null) {
	    // A null bitmap falls back to the resource id at the same index, so images must have an
	    // entry for every position whose bitmap is null.
	    if (bmps[position] != null)
	        holder.image.setImageBitmap(bmps[position]);
	    else
	    	holder.image.setImageResource(images[position]);
    } else {
	    if (skins == null)
	    	holder.image.setImageResource(images[position]);
	    else {
	    	holder.image.setBackgroundResource(skins[position].getBackgroundDrawableResId());
	        Drawable[] layers = new Drawable[] {
	        	ContextCompat.getDrawable(_context, skins[position].getBlockDrawableResId()),
	        	ContextCompat.getDrawable(_context, R.drawable.button_overlay)
	        };
	        LayerDrawable ld = new LayerDrawable(layers);
	        holder.image.setImageDrawable(ld);
	        // The padding is reapplied on every bind in skin mode, so it insets the layered
	        // drawable within the skin background.
	        int padding = icon_size/8;
	        holder.image.setPadding(padding, padding, padding, padding);
	    }
    }

    // When texts is non-null it needs an entry for each position; the visibility is reset because
    // a recycled row may have been hidden or shown before.
    if (texts == null)
        holder.text.setVisibility(View.GONE);	
    else {
      	holder.text.setText(texts[position]);
      	holder.text.setVisibility(View.VISIBLE);
    }
	    
	// A value of zero clears any highlight left on a recycled row, because
	// setBackgroundResource(0) removes the background.
	int item_color = 0;
	if (items[position] != null) {
		if (items[position].equals(selected_item)) {
			item_color = R.drawable.menu_hilite;
		}
	}
    // In skin mode the image background already holds the skin's background, so the highlight goes
    // on the whole row instead.
    if (skins == null)
    	holder.image.setBackgroundResource(item_color);
    else
    	convertView.setBackgroundResource(item_color);
  
    return convertView;	  
  }
  
  public class ViewHolder {
	ImageView image;
	TextView text;
  }
  
  /*
  Converts a value in dp (density-independent pixels) to px.
  */
  public int dpToPX(Context context, int dp) {
      Resources r = context.getResources();
      float px = TypedValue.applyDimension(
    		  TypedValue.COMPLEX_UNIT_DIP, 
    		  dp, 
    		  r.getDisplayMetrics()
      );
      // The cast truncates toward zero, so 14dp at density 2.625 gives 36.75, which becomes 36.
      return (int) px;
  }
  
  boolean isLandscape() {
	  int orientation = _context.getResources().getConfiguration().orientation;
	  
	  return orientation == Configuration.ORIENTATION_LANDSCAPE;
  }
  
  void resizeView(View v, int size) {
      ViewGroup.LayoutParams params = v.getLayoutParams();
      params.height = size;
      params.width = size;
      v.setLayoutParams(params);  
  }
  
  public void setSelectedItem(String selected_item) {
	  this.selected_item = selected_item;
	  // Rebinding the visible rows moves the highlight to the newly selected item.
	  notifyDataSetChanged();
  }
}
