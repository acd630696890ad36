/*
 * Builds an exit confirmation dialog that carries a one-line promotion for another app. The
 * constructor starts a background thread that loads the promotion line, either from a per-day
 * cache in the shared preferences or from a server, and then finds its icon in a bundled drawable,
 * a file in internal storage or a download. show() inflates the dialog and lets
 * populatePromoAdBlock fill it from whatever that thread has stored by then. If an icon bitmap is
 * present, show() also starts a timer that cycles the icon image until the dialog is dismissed.
 * The three listener setters must be called before show() for their listeners to reach the dialog.
 */
package com.meldatia.game.arrangefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ExitScreen  {
	
	/**
	 * Advanced on each timer tick; its value modulo 4 picks which image the icon view shows.
	 */
	private int anim_count;
	private Activity context;
	/**
	 * Written by the fetch thread and read on the UI thread, hence volatile. It holds
	 * pipe-separated fields: 0 is the title, 1 the icon key, 2 the icon URL, 3 and 4 the text
	 * lines, 5 the target package, and 6 to 9 optional further packages.
	 */
	private volatile String ad_text_line = null;
	private volatile Bitmap ad_icon_bmp = null;
	private boolean showBuyProButton;
	private DialogInterface.OnCancelListener onCancelled = null ;
	private DialogInterface.OnClickListener onExitClicked = null;
	private DialogInterface.OnClickListener onCancelClicked = null;
	private SharedPreferences sharedPreferences;
	String noConnectionMessage = "Connection Unsuccessful. Try later.";
	/**
	 * An eight-digit year-month-day string computed once at construction. It prefixes the cached
	 * line so a later run can tell whether the cache belongs to the current day.
	 */
	private String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * Base size in pixels from which the icon size, the paddings and the text sizes are derived.
	 */
	int minWidth ;
	private String pkgName;
	/**
	 * Stays null until show() finds an icon; the dismiss listener cancels it.
	 */
	Timer anim_timer =  null;

	
	public ExitScreen(Activity context, SharedPreferences sharedPreferences, int minWidth, boolean showBuyProButton) {
		this.context = context;
		this.minWidth = minWidth;
		this.showBuyProButton = showBuyProButton;
		this.sharedPreferences = sharedPreferences;

		this.pkgName = context.getPackageName();	
		// The fetch runs asynchronously, so the data may not be ready when show() is called;
		// show() uses whatever has arrived by then.
		fetchAdFromServer();
	
		
	}
	
	private void fetchAdFromServer() {
		new Thread() {
			
			public void run() {
				try {
					// Reuse today's cached ad if there is one.
					String last_ad = sharedPreferences.getString("LAST_AD", "");
					// The cached value has the form today + "<_>" + line, so index 1 of the split
					// is the line itself.
					if( !last_ad.equals("") && last_ad.startsWith(today)) {
						String[] parts = last_ad.split("<_>");
						ad_text_line = parts[1];
					}
					else { // get from server and save it
						String lang = Locale.getDefault().getDisplayLanguage();
						String path = "http://vendor.example/play.php?id="+pkgName+"&hl="+lang;
						URL url = new URL(path); 
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						try {
							InputStream is = new BufferedInputStream(urlConnection.getInputStream());
							BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							
							// Only the first line of the response is kept. Any failure is
							// swallowed and leaves ad_text_line null.
							ad_text_line= reader.readLine(); 
							reader.close();
							is.close();
						
						} catch (Exception e) {
						}
						finally {
							urlConnection.disconnect();
						}
						
						// Only a non-empty line is cached, so a failed fetch is tried again the
						// next time an instance is constructed.
						if( ad_text_line != null && !ad_text_line.equals("")) {
							// save the ad for the day in the preferences.
							sharedPreferences.edit().putString("LAST_AD", today + "<_>" + ad_text_line).commit();
						}
					}
					
					
					ad_icon_bmp = null;
					// If no line was obtained, or it has fewer than three fields, this throws and
					// the outer catch ends the thread with no icon.
					String[] parts = ad_text_line.split("\\|");
					String key = parts[1];
					String url = parts[2]; // icon url

					if( url.equals(""))
						url = "http://www.vendor.example/apps/" + key + "/ic_launcher.png";
					
					
					// prefer a bundled icon, then a cached file, then download
					int icon_id = context.getResources().getIdentifier("ad_"+key, "drawable", pkgName);
					// getIdentifier returns 0 when the app bundles no drawable named "ad_" plus
					// the key.
					if( icon_id == 0 ) {
						String file_name = "ad_" + key + ".png";
						File bmpFile = new File(context.getFilesDir(), file_name);
						if( bmpFile.exists()) {
							ad_icon_bmp = BitmapFactory.decodeFile(bmpFile.getAbsolutePath());
						}
						else {
							ad_icon_bmp = getBitmapFromURL(url);
							// The file is written only when the download decoded to a bitmap, so a
							// failed download is retried on the next fetch.
							if( ad_icon_bmp != null ) // create the file for subsequent queries
								saveToInternalStorage(ad_icon_bmp, bmpFile);
						}
					}
					else {
						ad_icon_bmp = BitmapFactory.decodeResource(context.getResources(), icon_id);
					}
					
				}
				catch(Exception e){} 
					
			}
		}.start();
		
	}
	
	  /**
	   * Writes the bitmap as PNG; the quality argument does not affect PNG output. On a failed
	   * compress or any exception the file is deleted, so a partial file is never decoded later as
	   * the cached icon. The returned path is ignored by the caller.
	   */
	  private String saveToInternalStorage(Bitmap bitmapImage, File file){
	        
        try {
            FileOutputStream fos = new FileOutputStream(file);

            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos))
                file.delete();
            fos.close();
        } catch (Exception e) {
            file.delete();
        }
        return file.getAbsolutePath(); 
    }

	
	/**
	 * Returns null on an IOException. BitmapFactory.decodeStream also returns null when the data
	 * is not an image.
	 */
	private Bitmap getBitmapFromURL(String src) {
	    try {
	        java.net.URL url = new java.net.URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        return null;
	    }
	}
	
	

	
	public void show() {
		LinearLayout layout = (LinearLayout)View.inflate(context, R.layout.exit_dialog, null);
		populatePromoAdBlock(layout);
		
		AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).setOnCancelListener(onCancelled)
				.setPositiveButton(Html.fromHtml("<b>EXIT</b>"), onExitClicked)
				.setNegativeButton("CANCEL", onCancelClicked).create();
		
		// Stopping the timer on any dismissal keeps it from posting image changes to a dialog that
		// is gone.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if( anim_timer != null )
					anim_timer.cancel();	
			}
		});
		
		dialog.show();
		// The animation runs only if an icon had loaded before this point and the default ad did
		// not clear it.
		if( ad_icon_bmp != null)  {
			final ImageView imgAdIcon = (ImageView) layout.findViewById(R.id.imgAdIcon);
			anim_count = 0;
			anim_timer = new Timer();
			// The first tick comes after 2000 ms and later ticks every 1000 ms. Each tick hops to
			// the UI thread because views may only be changed there.
			anim_timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The cycle is four ticks long: tick 0 shows the get-app image, tick 1
							// the default image, and ticks 2 and 3 the downloaded icon. The icon
							// is therefore visible two seconds out of every four.
							int i = anim_count % 4;
							if( i == 0 )
								imgAdIcon.setImageResource(R.drawable.ad_getapp);
							else if( i == 1 )
								imgAdIcon.setImageResource(R.drawable.ad_default);
							else
								imgAdIcon.setImageBitmap(ad_icon_bmp);
							anim_count++;	
						}
					});
				}
			}, 2000, 1000);
		}
						
	}
	
		/**
		 * Returns false only when the line has at least six fields and none of the packages in
		 * fields 5 to 9 is installed or matches this app. No line, or fewer than six fields,
		 * yields true. These are the same checks populatePromoAdBlock uses to choose the default
		 * block.
		 */
		boolean isDefaultAd() {
			boolean result = true;
			
			if( ad_text_line != null ) {
				String[] parts = ad_text_line.split("\\|");
				if( parts.length >= 6 ) {
					String pkg =  parts[5];
					
					if( pkg == pkgName || isPackageInstalled(pkg)) { 
						result =  true;
					}
					else if( parts.length > 6 && isPackageInstalled(parts[6])){
						result =  true;
					}
					else if( parts.length > 7 && isPackageInstalled(parts[7])){
						result =  true;
					}
					else if( parts.length > 8 && isPackageInstalled(parts[8])){
						result =  true;
					}
					else if( parts.length > 9 && isPackageInstalled(parts[9])){
						result =  true;
					}
					else {
						result = false;
					}
				

				}
			}
			return result;		
		}
		
		/**
		 * Today's day of the year is stored on every call for a default ad. A second call on the
		 * same day then returns false: with 45 stored and today being day 45, the result is false,
		 * and 45 is written again.
		 */
		boolean shouldShowAd() {
			boolean result = true;
			if( isDefaultAd()) {
				int last_ad_day = sharedPreferences.getInt("LAST_DEFAULT_SHOWN_DAY", -1);
				int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				
				sharedPreferences.edit().putInt("LAST_DEFAULT_SHOWN_DAY", today).commit();
				if( today == last_ad_day)
					result = false;
			}
			return result;
		
		}

		void populatePromoAdBlock(LinearLayout layout) {
			
			ImageView imgAdIcon = (ImageView) layout.findViewById(R.id.imgAdIcon);
			TextView txtAdTitle = (TextView) layout.findViewById(R.id.txtAdTitle);
			TextView txtAdText = (TextView) layout.findViewById(R.id.txtAdText);
			
			LinearLayout layoutAd = (LinearLayout) layout.findViewById(R.id.layoutAd);
			// For a minWidth of 720 the icon is 180 px square, the padding is 11 px, the title
			// text is 36 px and the body text is 30 px.
			resizeView(imgAdIcon, minWidth/4, minWidth/4, 0);
			int p = minWidth /64;
			imgAdIcon.setPadding(p,p,p,p);
			txtAdTitle.setPadding(p,p,p,p);
			txtAdText.setPadding(p,p,p,p);
			setTextSize(txtAdTitle, minWidth/20);
			setTextSize(txtAdText, minWidth/24);
			
			if( ad_icon_bmp != null)
				imgAdIcon.setImageBitmap(ad_icon_bmp);	
			else
				imgAdIcon.setImageResource(R.drawable.ad_getapp);
			
			// A null line means the fetch had not finished or had failed.
			if( ad_text_line == null ) {
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			
			String[] parts = ad_text_line.split("\\|");
			if( parts.length < 6) {
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			
			final String pkg =  parts[5];
			

			// An ad for a package the user already has, or for this app itself, is replaced by the
			// default block.
			if( pkg == pkgName || isPackageInstalled(pkg)) { 
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			
			if( parts.length > 6 && isPackageInstalled(parts[6])){
				
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			if( parts.length > 7 && isPackageInstalled(parts[7])){
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			if( parts.length > 8 && isPackageInstalled(parts[8])){
			
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			if( parts.length > 9 && isPackageInstalled(parts[9])){
				
				showDefaultAd(txtAdTitle, txtAdText, imgAdIcon, layoutAd);
				return;
			}
			

			txtAdTitle.setText(parts[0]);
			// Field 3 is shown in bold and field 4 on the next line, rendered as HTML.
			txtAdText.setText(Html.fromHtml("<b>"+parts[3]+"</b><br>"+parts[4]));
			layoutAd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the store page of the promoted package; a failure shows the
					// no-connection toast through openLink.
					openLink("market://details?id=" + pkg);
			
				}
			});

	
		}

	/**
	 * The text says App or Game depending on the package prefix. Clearing ad_icon_bmp makes the
	 * check in show(), which runs after this, skip the icon animation.
	 */
	private void showDefaultAd(TextView txtAdTitle, TextView txtAdText,
				ImageView imgAdIcon, LinearLayout layoutAd) {
			txtAdTitle.setText("Get More Apps & Games");
			
			txtAdText.setText(Html.fromHtml("<b>Liked this " + ((pkgName.startsWith("com.meldatia.app")) ? "App" : "Game") + 
						"?</b><br>Checkout more exciting Apps & Games from Examplesoft on Google Play!"));
			imgAdIcon.setImageResource(R.drawable.ad_default);
			ad_icon_bmp = null;
			layoutAd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openLink(context.getString(R.string.more_url));
			
				}
			});
			
	
		}

		/**
		 * An empty name returns false without a query, and NameNotFoundException also maps to
		 * false.
		 */
		private boolean isPackageInstalled(String packagename) {
	    boolean installed = false;
	    if( !packagename.equals("")) {
	       PackageManager pm = context.getPackageManager();
	       try {
	           pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	           installed = true;
	       } catch (PackageManager.NameNotFoundException e) {
	          installed = false;
	      }
	    }
	    return installed;
		}
		
		/**
		 * Any exception, for example no activity able to handle the link, shows
		 * noConnectionMessage instead.
		 */
		void openLink(String url) {
			try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			} catch (Exception e) {
				shortToast(noConnectionMessage );
			}
			
		}
		
		
		public void setOnCancelled(DialogInterface.OnCancelListener onCancelled) {
			this.onCancelled = onCancelled;
		}
		
		public void setOnExitClicked(DialogInterface.OnClickListener onExitClicked) {
			this.onExitClicked = onExitClicked;
		}
		
		public void setOnCancelClicked(DialogInterface.OnClickListener onCancelClicked) {
			this.onCancelClicked = onCancelClicked;
		}
		
		public void setNoConnectionMessage(String noConnectionMessage) {
			this.noConnectionMessage = noConnectionMessage;
		}
		
		/**
		 * A width, height or text size of zero or less leaves that property unchanged. The view
		 * must already have layout params, which it has here from inflation.
		 */
		void resizeView(View v, int width, int height, int text_size ) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if( width > 0)
				params.width = width;
			if( height > 0)
				params.height = height;
			v.setLayoutParams(params);
			
			if( text_size > 0)
				setTextSize(v, text_size);
		}
			
		/**
		 * Sizes are in raw pixels, not scaled units; views that are not text views are left
		 * unchanged.
		 */
		void setTextSize(View v, int size) {
			if( v instanceof TextView)
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			else if( v instanceof Button) 
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			else if( v instanceof EditText) 
				((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			else if( v instanceof AutoCompleteTextView)
				((AutoCompleteTextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			else if( v instanceof CheckBox)
				((CheckBox) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		/**
		 * The colors are parsed with Color.parseColor, so they must be in #RRGGBB or #AARRGGBB
		 * form. The text size is minWidth/20, matching the ad title.
		 */
		void doToast(String message, int duration, String textColor, String bkgColor, int gravity) {
			Toast toast = Toast.makeText(context, message, duration); 
			toast.setGravity (gravity, 0, 0);
			View tv = toast.getView();
			TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			setTextSize(v, minWidth/20);
			tv.setBackgroundColor(Color.parseColor(bkgColor));
			v.setTextColor(Color.parseColor(textColor));
			toast.show();
		}
		
		/**
		 * Shows white text on a dark red background at the top center.
		 */
		void shortToast(String message) { doToast(message, Toast.LENGTH_SHORT, "#ffffff", "#aa0000", Gravity.TOP | Gravity.CENTER_HORIZONTAL ); }

	
	
	
	
		
}
