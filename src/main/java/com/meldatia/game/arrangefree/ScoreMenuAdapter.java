/*
 * Renders score rows with an icon and two-line HTML text, highlighting the row at
 * selected_position. Each non-empty item is split on "#~~%" into a label and an integer score, and
 * the score is formatted through ArrangeActivity.formatTime. An empty item shows the italic
 * no-records string instead. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.meldatia.game.arrangefree;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ScoreMenuAdapter extends ArrayAdapter<String> {
	private String[] items;
	private int[]    images =  null;   
	private Context  _context;
	private int      icon_size;
	int              selected_position;
						
	public ScoreMenuAdapter(Context context, String[] _items, int[] _images, int _icon_size, int _selected_position){
		super(context, android.R.layout.select_dialog_item, _items);
		_context = context;
		items = _items;
		images = _images;
		icon_size = _icon_size;
		selected_position = _selected_position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String[]   parts;
		
		if(convertView == null){
			convertView = View.inflate(_context, R.layout.score_block, null);
			
			holder = new ViewHolder();
			
			// layout and image both point to the R.id.icon view, so the padding below is applied
			// to the icon itself.
			holder.layout = convertView.findViewById(R.id.icon);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
				
			// Text is a third of icon_size and padding a sixty-fourth, for example 96 gives 32 px
			// text and 1 px padding.
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon_size / 3);
			
			resizeView(holder.image, icon_size);

			int p = icon_size / 64;
			holder.layout.setPadding(p, p, p, p);
						
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (items[position].isEmpty()) {
			holder.text.setText(android.text.Html.fromHtml("<i>" + _context.getString(R.string.msg_no_records) + "</i>"));
		}
		else {
			// Items must have the form "label#~~%number"; with no separator parts[1] throws, and a
			// non-numeric score throws in parseInt.
			parts = items[position].split("#~~%");
			
			int score = Integer.parseInt(parts[1]);
			
			holder.text.setText( android.text.Html.fromHtml(
					parts[0] + "<br><i><font color='#ffffff'>" 
					+ ArrangeActivity.formatTime(score)
					+ "</font></i>" 
			));
		}
		
		// images must have an entry for every position in items.
		holder.image.setImageResource(images[position]);
		
		// Highlighting is by position, and setSelectedPosition refreshes the list after changing
		// it.
		convertView.setBackgroundResource((position == selected_position) ? R.drawable.menu_hilite : 0);

		return convertView;
	}
	
	public class ViewHolder{
		TextView text;
		ImageView image;
		View layout;
	}
	
	void resizeView(View v, int size) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = size;
		params.width = size;
		v.setLayoutParams(params);
    }
	
	public void setSelectedPosition(int _selected_position) {
		selected_position = _selected_position;
		notifyDataSetChanged();
	}
}
