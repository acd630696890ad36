/*
 * Holds one visual theme: drawable resource ids for blocks and the tiled background, three colour
 * strings, a dark-shadow flag and two integer decoration colours. The two constructors fill
 * different fields. The first sets the drawables, colour strings and shadow flag and leaves both
 * decoration colours at 0. The second sets only the drawables and decoration colours, leaving the
 * strings null and the flag false. The second also takes the background id before the block id,
 * the reverse of the first. Every field has a getter, and all but the decoration colours also have
 * a setter.
 */
package com.meldatia.game.arrangefree;

public class Skin {
	private int block_drawable_res_id,
	            background_drawable_res_id;
		
	private String text_color,
					clickable_block_color,
					next_block_color;
	
	private boolean dark_shadow;

	private int deco_color,
	            decoB_color;
				    
	public Skin(int block_drawable_res_id, int background_drawable_res_id, 
			    String text_color, String clickable_block_color, String next_block_color, 
			    boolean dark_shadow){
		this.block_drawable_res_id = block_drawable_res_id;
		this.background_drawable_res_id = background_drawable_res_id;
		this.text_color = text_color;
		this.clickable_block_color = clickable_block_color;
		this.next_block_color = next_block_color;
		this.dark_shadow = dark_shadow;
	}
	
	public Skin(int background_drawable_res_id, int block_drawable_res_id, int deco_color, int decoB_color){
		this.background_drawable_res_id = background_drawable_res_id;
		this.block_drawable_res_id = block_drawable_res_id;
		this.deco_color = deco_color;
		this.decoB_color = decoB_color;
	}

	public int getDecoColor() {
		return deco_color;
	}

	public int getDecoBColor() {
		return decoB_color;
	}

	public int getBlockDrawableResId() {
		return block_drawable_res_id;
	}
	
	public void setBlockDrawableResId(int block_drawable_res_id) {
		this.block_drawable_res_id = block_drawable_res_id;
	}

	public int getBackgroundDrawableResId() {
		return background_drawable_res_id;
	}
	
	public void setBackgroundDrawableResId(int background_drawable_res_id) {
		this.background_drawable_res_id = background_drawable_res_id;
	}
	
	public String getTextColor() {
		return text_color;
	}
	
	public void setTextColor(String text_color) {
		this.text_color = text_color;
	}

	public String getClickableBlockColor() {
		return clickable_block_color;
	}
	
	public void setClickableBlockColor(String clickable_block_color) {
		this.clickable_block_color = clickable_block_color;
	}

	public String getNextBlockColor() {
		return next_block_color;
	}
	
	public void setNextBlockColor(String next_block_color) {
		this.next_block_color = next_block_color;
	}
	
	public boolean isDarkShadow() {
		return dark_shadow;
	}
	
	public void setDarkShadow(boolean dark_shadow) {
		this.dark_shadow = dark_shadow;
	}
	
}
