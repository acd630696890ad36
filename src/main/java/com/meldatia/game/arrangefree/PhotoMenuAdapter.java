/*
 * Shows a grid or list of photo choices, each either a bundled drawable or a bitmap, with the
 * selected entry highlighted. items, images and bmps are parallel arrays read by position. The
 * superclass gets an array of nulls only so its count equals items.length. Rows are recycled
 * through a ViewHolder, so every visual state is reset on each getView call.
 */
package com.meldatia.game.arrangefree;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

////////////////////////////////////////////////////////////////////////////////////
//
//  Custom ArrayAdapter.
//
////////////////////////////////////////////////////////////////////////////////////
public class PhotoMenuAdapter extends ArrayAdapter<String>{
	private int 	 selected_item,
					 icon_size;
	private int[] 	 images,
			         items;
	private Bitmap[] bmps;
	private Context  _context;

	@Override
	public View				getView(int position, View convertView, ViewGroup parent) {
		// Inflation, sizing and padding happen only for new rows; recycled rows reuse the holder
		// stored in the tag.
		ViewHolder		holder;
		
		// ViewHolder pattern
		if (convertView == null) {
			convertView = View.inflate(_context, R.layout.photomenu_row, null);
			
			holder = new ViewHolder();
			holder.image     = (ImageView) convertView.findViewById(R.id.imgPhoto);
			resizeView(holder.image, icon_size);
			
		    holder.imageDel  = (ImageView) convertView.findViewById(R.id.imgPhotoDel);			
			resizeView(holder.image,    icon_size);
			resizeView(holder.imageDel, icon_size / 3);
					    
			// Example: an icon_size of 160 gives 10 px padding and a 53 px delete icon.
			int p = icon_size / 16;
			holder.image.setPadding   (p, p, p, p);
			holder.imageDel.setPadding(0, p, p, 0);
				
			convertView.setTag(holder);
		} 
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reset on each call because a recycled row may still show the delete icon from a bitmap
		// entry.
		holder.imageDel.setVisibility(View.GONE);
		
		// A positive resource id wins; otherwise the bitmap is shown, or the placeholder drawable
		// when no bitmap exists.
		if (images[position] > 0) {
			holder.image.setImageResource(images[position]);		
		}
		else {
			if (bmps[position] == null) {
				holder.image.setImageResource(R.drawable.custom);
			}
			else {
				holder.image.setImageBitmap(bmps[position]);
				holder.imageDel.setVisibility(View.VISIBLE);
				// The position is stored on the delete icon so its click handler can tell which
				// entry to remove.
				holder.imageDel.setTag(position);
			}
		}
		
		// Matches against the item value in items, not the position, so setSelectedItem takes an
		// item value.
		convertView.setBackgroundResource(items[position] == selected_item ? R.drawable.menu_hilite : 0);
				
		return convertView;
	}
	
	public PhotoMenuAdapter(Context context, int[] _items, int[] _images, Bitmap[] _bmps, int _selected_item, int _icon_size){
		// images and bmps must be at least as long as _items, since getView indexes all three by
		// the same position.
		super(context, android.R.layout.select_dialog_item, new String[_items.length]);
		items    = _items;
		images   = _images;
		bmps     = _bmps;
		_context = context;	
		selected_item = _selected_item;
		icon_size = _icon_size;
	}
	
	void resizeView(View v, int size) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = size;
		params.width = size;
		v.setLayoutParams(params);
    }
	
	public void setSelectedItem(int _selected_item){
		selected_item = _selected_item;
		notifyDataSetChanged();
	}
	
	public class ViewHolder{
		ImageView image;
		ImageView imageDel;
	}
}
