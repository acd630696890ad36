/*
 * Runs a full-screen base activity that other screens can build on, with shared helpers for
 * preferences, view sizing, HTML text, toasts, skinned tiled backgrounds, a banner ad and activity
 * switching. onCreate hides the title bar, measures the screen, opens the preference store and
 * starts run(). run() then reposts itself every ten seconds and clears keep-screen-on after two
 * minutes without input. onUserInteraction, onClick and onResume reset that idle clock, and
 * onDestroy stops the loop. Quit and onResume share the EXIT_MODE preference: Quit sets it before
 * exiting, and onResume ends the process while it is true or missing.
 */
package com.meldatia.game.arrangefree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MeldatiaActivity extends Activity implements Runnable {
	final static String	ARRANGE_PREFS = "com.meldatia.game.arrangefree.prefs";
	/**
	 * Shorter screen side in pixels, set by updateScreenSizes. It is static, so every instance
	 * shares the value, and doToast sizes its text from it.
	 */
	static int 			MIN_W;
	SharedPreferences	sharedPreferences;
	boolean	DEBUG = false,
			isLargeScreen;
	int 	SCREEN_WIDTH, SCREEN_HEIGHT,
			selected_skin, DW, DH, thumb_size;
	Skin	current_skin;   
	DisplayMetrics displaymetrics;
	RelativeLayout mAdViewContainer;
	
    /**
     * run() checks every TIMEOUT_POLL_PERIOD ms and drops keep-screen-on once TIMEOUT_PERIOD ms
     * have passed since lastActivity.
     */
    private static int 	TIMEOUT_POLL_PERIOD = 1000 * 10, 	// 10 seconds
    				    TIMEOUT_PERIOD = 1000 * 60 * 2;   	// 2 minutes
    private View 							content = null;
    /**
     * Uptime in ms of the last user input; it starts at construction time, so the idle clock also
     * runs before any input.
     */
    private long 							lastActivity = SystemClock.uptimeMillis();
    Activity	curr_activity = this;
    
    String	default_text_color = "#ffffe0",
		default_clickable_color = "#ffff00",
		default_next_block_color = "#A5FF7F";
    
    /**
     * The index into this array is the SELECTED_SKIN preference read by setBackground, so stored
     * values must lie in 0..9. All entries share the same colours and differ in drawables and the
     * shadow flag.
     */
    Skin[] skins = {
    		new Skin(R.drawable.thm_wood_block,    R.drawable.thm_wood_repeat,    default_text_color, default_clickable_color, default_next_block_color, false),
    		new Skin(R.drawable.thm_brown_block,   R.drawable.thm_brown_repeat,   default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_paper_block,   R.drawable.thm_paper_repeat,   default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_steel_block,   R.drawable.thm_steel_repeat,   default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_red_block,     R.drawable.thm_red_repeat,     default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_green_block,   R.drawable.thm_green_repeat,   default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_leather_block, R.drawable.thm_leather_repeat, default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_jeans_block,   R.drawable.thm_jeans_repeat,   default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_violet_block,  R.drawable.thm_violet_repeat,  default_text_color, default_clickable_color, default_next_block_color, true),
    		new Skin(R.drawable.thm_black_block,   R.drawable.thm_black_repeat,   default_text_color, default_clickable_color, default_next_block_color, true)
    };
    
			
	
	/////////////////////////////////////////
	//          Advertising
	/////////////////////////////////////////
	
	AdView 		mAdView = null;    
    AdRequest 	adRequest = null;
    boolean		is_no_ads = false;
	
	
    @Override
    public void onCreate(Bundle icicle) {
    	// Window features must be requested before any content is added, so this runs ahead of
    	// everything else.
    	requestWindowFeature (Window.FEATURE_NO_TITLE);    	
    	getWindow().setFlags (
    		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    		WindowManager.LayoutParams.FLAG_FULLSCREEN
    	);
    	    	
    	overridePendingTransition(R.anim.fadein, R.anim.fadeout);    	
    	
    	// The preference store must exist before onResume, which reads EXIT_MODE from it.
    	sharedPreferences = getSharedPreferences(ARRANGE_PREFS, MODE_PRIVATE);
    	updateScreenSizes();
    	    	
        super.onCreate(icicle);    
                
        // content holds keep-screen-on and is also the Handler-backed view that run() posts itself
        // to.
        content = findViewById(android.R.id.content);
        content.setKeepScreenOn(true);
        
        // Called directly once; after that run() keeps reposting itself until onDestroy removes
        // the callbacks.
        run();
    }
        
    /**
     * Returns an empty string instead of throwing when the lookup fails, for example for an
     * unknown id.
     */
    String STR(int string_res_id)
    {
    	String s = "";
    	try
    	{
    		s = getResources().getString(string_res_id);
    	}
    	catch (Exception err) { ; }
    	
    	return s;
    }
    
    /**
     * Masks out the size bits of screenLayout; both LARGE and XLARGE pass because XLARGE has the
     * higher value.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) 
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    void setBackground() {
    	// The default 0 picks the first skin when nothing is stored; a stored value outside the
    	// array bounds throws here.
    	selected_skin = sharedPreferences.getInt("SELECTED_SKIN", 0);
    	
    	current_skin = skins[selected_skin];
		setBackgroundRepeat(R.id.layoutMain, current_skin.getBackgroundDrawableResId());
    }
    
    /**
     * mutate() gives this background its own state, so changing the tile mode does not touch other
     * users of the same drawable. Backgrounds that are not bitmaps are left untiled.
     */
    protected void setBackgroundRepeat(View view, Drawable drw) {
		setBkg(view, drw);
		
		Drawable bg = view.getBackground();
		
		if ((bg != null) && (bg instanceof BitmapDrawable)) {
			BitmapDrawable bmp = (BitmapDrawable) bg;
			bmp.mutate();
			bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
    }

	protected void setBackgroundRepeat (int view_id, int res_id)
	{
		View view = findViewById (view_id);
		view.setBackgroundResource (res_id);
		Drawable bg = view.getBackground();
		if ((bg != null) && (bg instanceof BitmapDrawable))
		{
			BitmapDrawable bmp = (BitmapDrawable) bg;
			bmp.mutate();
			bmp.setTileModeXY (Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}
	
	Drawable DRW (int res_id)
	{
		return getResources().getDrawable (res_id);
	}
	
	/**
	 * Each id is wrapped on its own, so a missing view is skipped and the rest of the array is
	 * still hidden; showViews works the same way.
	 */
	void hideViews (int[] view_ids)
	{
		for (int v : view_ids)
		{
			try
			{
				findViewById (v).setVisibility (View.GONE);
			}
			catch (Exception err) { ; }
		}
	}
	
	void hideView (int view_id)
	{
		try
		{
			findViewById (view_id).setVisibility (View.GONE);
		}
		catch (Exception err) { ; }
	}
	
	void showView (int view_id)
	{
		try
		{
			findViewById (view_id).setVisibility (View.VISIBLE);
		}
		catch (Exception err) { ; }
	}
	
	void showViews (int[] view_ids)
	{
		for (int v : view_ids)
		{
			try
			{
				findViewById (v).setVisibility (View.VISIBLE);
			}
			catch (Exception err) { ; }
		}	
	}
	
	/**
	 * Example: 1080x1920 px at 420 dpi gives about 2.57 x 4.57 inches, a 5.24-inch diagonal, so it
	 * is not large; MIN_W is 1080 and thumb_size is 216.
	 */
	void updateScreenSizes()
	{
		displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_WIDTH = displaymetrics.widthPixels;
        SCREEN_HEIGHT = displaymetrics.heightPixels;    
        MIN_W = Math.min(SCREEN_WIDTH, SCREEN_HEIGHT);
        
        thumb_size = MIN_W / 5;
        
        
        // Is it a tablet
        float widthDpi = displaymetrics.xdpi;
        float heightDpi = displaymetrics.ydpi;
        float widthInches = SCREEN_WIDTH / widthDpi;
        float heightInches = SCREEN_HEIGHT / heightDpi;
        double diagonalInches = Math.sqrt(
        		(widthInches * widthInches) +
        		(heightInches * heightInches)
         );
        // Screens at 6.6 inches diagonal or more count as large, based on physical dpi rather than
        // on the configuration size class used by isTablet.
        if (diagonalInches >= 6.6) {
            isLargeScreen = true;        		
        }
        else {
    		isLargeScreen = false;
    	}
	}

	void Quit()
	{
		// commit() writes synchronously, so both flags are stored before System.exit ends the
		// process.
		sharedPreferences
			.edit()
			.putBoolean("EXIT_MODE", true)
			.putBoolean("CLEAN_EXIT", true)
			.commit();

		super.finish();		
	    finish();
	    System.exit(0);
	}
    
	
	
	boolean isPortrait() { return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; }
	boolean isLandscape() { return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; }
	boolean isVisible (int view_id) { return findViewById(view_id).getVisibility() == View.VISIBLE; }
	void loadActivity(Class<?> activity_class) {
		// Touches are blocked on this window so no tap lands while it finishes and the next
		// activity fades in.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		Intent intent = new Intent(getApplicationContext(), activity_class);

		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	/**
	 * Keys and values are paired by index and written in one commit; value_list must be at least
	 * as long as key_list.
	 */
	void setPrefs(String[] key_list, String[] value_list){
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		for (int i=0; i<key_list.length; i++){
			_editor.putString(key_list[i], value_list[i]);
		}
		_editor.commit();
	}
	
	void setPref(String key, String value){
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putString(key, value);
		_editor.commit();
	}
	
	void setPref(String key, Boolean value){
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putBoolean(key, value);
		_editor.commit();
	}
	
	void setPref(String key, int value){
		SharedPreferences.Editor _editor = sharedPreferences.edit();
		_editor.putInt(key, value);
		_editor.commit();
	}
	
	void setTextSize(int view_resid, int size)
	{
		setTextSize(findViewById(view_resid), size);
	}

	void setTextSizes(int size, View ... views) {
		for (View v: views) {
			setTextSize(v, size);
		}
	}
		
	/**
	 * Sets the size in raw pixels, not sp; views that are not text-based are ignored.
	 */
	void setTextSize(View v, int size)
	{
		if (v instanceof TextView)
		{
			TextView tv = (TextView) v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		else if (v instanceof Button)
		{
			Button tv = (Button) v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		else if (v instanceof EditText)
		{
			EditText tv = (EditText) v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		else if (v instanceof AutoCompleteTextView)
		{
			AutoCompleteTextView tv = (AutoCompleteTextView) v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		else if (v instanceof CheckBox)
		{
			CheckBox tv = (CheckBox) v;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	
	/**
	 * A width, height or text size of zero or less keeps the current value, so resizeView(v, 200,
	 * 0, 0) changes only the width. The view must already have layout params.
	 */
	void resizeView(View v, int width, int height, int text_size) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (width > 0) params.width = width;
		if (height > 0) params.height = height;
		v.setLayoutParams(params);
		
		if (text_size > 0) setTextSize(v, text_size);
    }
	
	void resizeView(int view_res_id, int width, int height, int text_size) {
		View v = findViewById(view_res_id);
		
		resizeView(v, width, height, text_size);
    }
	
	void resizeViews(int[] view_res_ids, int width, int height, int text_size) {
		for (int res_id: view_res_ids) {
			View v = findViewById(res_id);
			resizeView(v, width, height, text_size);
		}
    }
	
	/**
	 * Trims first and then cuts to max_length: "  hello world " with 5 gives "hello".
	 */
	String subStr(String txt, int max_length)
	{
		String txt1 = txt.trim();
		
		if (txt1.equals(""))
			txt1 = "";
		else
		if (txt1.length() > max_length)
			txt1 = txt1.substring(0, max_length);
		
		return txt1;
	}	
	
	View getViewFromId(String view_name)
	{
	    // getIdentifier returns 0 for an unknown name, and findViewById then returns null.
	    int id = getResources().getIdentifier(view_name, "id", getPackageName());
	    return findViewById(id);
	}	
	    
	    void setTextHTML(int text_id, int content_id)
	    {
	    	setTextHTML(text_id, getResources().getString(content_id));
	    }
	    
	    /**
	     * Only TextView and CheckBox targets are updated; any other view is left unchanged.
	     */
	    void setTextHTML(int text_id, String htmlText)
	    {
	    	View v = findViewById(text_id);
	    	
	    	if (v instanceof TextView)
	    		((TextView) v).setText(android.text.Html.fromHtml(htmlText));
	    	else
	    	if (v instanceof CheckBox)
	    		((CheckBox) v).setText(android.text.Html.fromHtml(htmlText));
	    }
	    
	    /////////////////////////////////////////
	    //           Message boxes
	    /////////////////////////////////////////
	    
 		
	    void doToast(CharSequence message, int duration, String textColor, int bkgColor, int gravity)
	    {
	    	// bkgColor is applied as a drawable resource id to the toast's root view, and
	    	// textColor is parsed as a colour string for the message view.
	    	Toast toast = Toast.makeText(getApplicationContext(), message, duration);
	 	    toast.setGravity(gravity, 0, 0);
	    	
	 	    View tv = toast.getView();
	 	 
	 	    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
	 	    
	 	    // Text is a twentieth of the short screen side, for example 1080 / 20 = 54 px.
	 	    int textSize = MIN_W / 20;
	 	    setTextSize(v, textSize);
	 	    
	 	    tv.setBackgroundResource(bkgColor);
	 	    v.setGravity(Gravity.CENTER);
	 	    v.setTextColor(Color.parseColor(textColor));
	 	 
	    	toast.show();    	
	    }
	    
	    void shortToast(String message)
	    {
	    	doToast(message, Toast.LENGTH_SHORT, "#000000", R.drawable.toast_bkg, Gravity.TOP | Gravity.CENTER_HORIZONTAL);    	    	
	    }
	    
	    void shortToastCenter(String message)
	    {
	    	doToast(message, Toast.LENGTH_SHORT, "#000000", R.drawable.toast_bkg, Gravity.CENTER);    	    	
	    }

	    void longToast(String message)
	    {
	    	doToast(message, Toast.LENGTH_LONG, "#000000", R.drawable.toast_bkg, Gravity.TOP | Gravity.CENTER_HORIZONTAL);    	    	
	    }
	    
	    void longToastCenter(String message)
	    {
	    	doToast(message, Toast.LENGTH_LONG, "#000000", R.drawable.toast_bkg, Gravity.CENTER);    	    	
	    }
	    
	    void showError(String message)
	    {
	    	doToast(message, Toast.LENGTH_SHORT, "#ffffff", R.drawable.error_bkg, Gravity.TOP | Gravity.CENTER_HORIZONTAL);    	    	
	    }
	    
	    
	    
	    /////////////////////////////////////////
	    //           Advertisment
	    /////////////////////////////////////////
	    
	    void showAd() 					
		{
	    	// Does nothing while is_no_ads is set.
	    	if (!is_no_ads) {
		    	// The AdView is built and attached only once; later calls just show the container
		    	// and load again.
		    	if (mAdView == null) {
		    		mAdViewContainer = (RelativeLayout) findViewById(R.id.adViewLayout);
					mAdView = new AdView(this);
					mAdView.setAdSize(AdSize.SMART_BANNER);
					mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					mAdViewContainer.removeAllViews();
		    		mAdViewContainer.addView(mAdView);
		    	}	 	   
		  	   
		    	mAdViewContainer.setVisibility(View.VISIBLE);
				// One request is built lazily and reused for every load until destroyAd clears it.
				if (adRequest == null) 
			    	adRequest = new AdRequest.Builder().build();
		
				mAdView.loadAd(adRequest);
	    	}
		}	    
	    
	    int getAdHeight() {
	    	// Pixel height of a smart banner for this device, so callers can reserve space for it.
	    	return (AdSize.SMART_BANNER.getHeightInPixels(this));  
	    }  

	    @Override
	    public void onPause() {
	    	if (mAdView != null) 
	    		mAdView.pause();

	      super.onPause();
	    }

	    @Override
	    protected void onResume() {
	      super.onResume();
	      
			// A missing EXIT_MODE key counts as true, so the activity ends unless something has
			// stored false.
			if (sharedPreferences.getBoolean("EXIT_MODE", true)) {
				super.finish();		
				finish();
				System.exit(0);
			}

			content.setKeepScreenOn(true);
			// Returning to the activity counts as activity and restarts the two-minute idle
			// window.
			lastActivity = SystemClock.uptimeMillis();
	    	if (mAdView != null) 
	    		mAdView.resume();
	    }

	    @Override
	    protected void onDestroy() {
	      // Removes the pending run() posts so the polling loop stops with the activity.
	      content.removeCallbacks(this);
	      super.onDestroy();
	    }

	    /**
	     * Clearing both fields makes the next showAd build a new view and request. Failures are
	     * swallowed, for example a null container when showAd never ran.
	     */
	    void destroyAd() {
	    	try {
		    	if (mAdView != null) 
		    		mAdView.destroy();
		    	
		    	mAdView = null;
		    	adRequest = null;
		    	
		    	mAdViewContainer.removeAllViews();
	    	}
	    	catch(Exception err) { ; }
	    }

	    /////////////////////////////////////////
	    //          Set background
	    /////////////////////////////////////////

	    public void setBkg(int view_id, int drawable_res_id)
	    {
	    	// The four setBkg overloads differ only in taking a view or an id, and a resource id
	    	// or a Drawable.
	    	findViewById(view_id).setBackgroundResource(drawable_res_id);
	    }	  

	    public void setBkg(View view, int drawable_res_id)
	    {
	    	view.setBackgroundResource(drawable_res_id);
	    }	  

	    public void setBkg(int view_id, Drawable drawable)
	    {
	    	findViewById(view_id).setBackgroundDrawable(drawable);
	    }	  

	    public void setBkg(View view, Drawable drawable)
	    {
	    	view.setBackgroundDrawable(drawable);
	    }	  

	    
	    /////////////////////////////////////////
	    //      Keep screen on below
	    /////////////////////////////////////////
	    
        public void run()
		{
          // Example: with lastActivity at 0, the poll at 130000 ms sees 130000 > 120000 and lets
          // the screen turn off.
          if (SystemClock.uptimeMillis() - lastActivity > TIMEOUT_PERIOD)
          {
              content.setKeepScreenOn(false);
          }          
          // Reposting on every call keeps the check running even after the screen has been allowed
          // to sleep.
          content.postDelayed(this, TIMEOUT_POLL_PERIOD);
		}
        
        @Override
      public void onUserInteraction()
      {
          // Any touch or key restores keep-screen-on and restarts the idle window before the
          // default handling runs.
          content.setKeepScreenOn(true);
          lastActivity = SystemClock.uptimeMillis();
          super.onUserInteraction();
      }

      public void onClick(View v)
      {
          // Resets the idle state the same way as onUserInteraction, for callers that route clicks
          // here.
          content.setKeepScreenOn(true);
          lastActivity = SystemClock.uptimeMillis();
      }

}
