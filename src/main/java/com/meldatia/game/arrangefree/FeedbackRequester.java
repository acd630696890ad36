/*
 * Decides when to ask the user for a rating and shows a dialog offering a store rating or a
 * support e-mail, recording the outcome in the shared preferences. The stored run count,
 * PROMPT_STATUS and the run count and time of the last prompt together drive isDueForRating.
 * show() counts the run and marks the prompt as LATER before the user chooses anything. Dismissing
 * that dialog sets exit flags, finishes the activity and ends the process, so show() acts as the
 * exit path. The class also builds an optional bar with rate, link and share controls, and offers
 * dp-to-pixel helpers.
 */
package com.meldatia.game.arrangefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackRequester {
	/**
	 * The run number from which prompting can start; 7 below is a count of days.
	 */
	public static final int FIRST_PROMPT_AT = 3;
	public static final int MIN_PROMPT_GAP = 5;
	public static final long MIN_PROMPT_TIME_GAP = 7;
	/**
	 * Must be an Activity for the casts in show()'s dismiss listener and in setupFeedbackBar.
	 */
	Context context;
	SharedPreferences sharedPreferences;

	public FeedbackRequester(Context context, SharedPreferences sharedPreferences) {
		this.context = context;
		this.sharedPreferences = sharedPreferences;
	}

	/**
	 * Writes to the preferences passed in, which callers here always pass as the field.
	 */
	public void setRated(SharedPreferences sharedPreferences) {
		sharedPreferences.edit().putString("PROMPT_STATUS", "RATED").commit();
	}

	/**
	 * Due from the FIRST_PROMPT_AT-th run unless rated or declined; after a "later",
	 * at least MIN_PROMPT_GAP runs and MIN_PROMPT_TIME_GAP days must pass.
	 */
	public boolean isDueForRating() {
		// get the current run count
		int run_count = sharedPreferences.getInt("APP_RUN_COUNT", 0);
		// The stored count excludes the current run, because show() increments it only later. A
		// stored 2 becomes run 3 here, which reaches FIRST_PROMPT_AT.
		run_count++;  // current run

		if( run_count < FIRST_PROMPT_AT)
			return false;

		String status = sharedPreferences.getString("PROMPT_STATUS", "FIRST");

		if (status.equals("NEVER") || status.equals("RATED")) {
			return false;
		} else if (status.equals("LATER")) {
			int last_prompted_run_count = sharedPreferences.getInt("LAST_PROMPT_RUN_COUNT", 0);
			// With the last prompt at run 4 and the current run 8, the gap of 4 is too small; the
			// check passes from run 9.
			if( run_count -  last_prompted_run_count < MIN_PROMPT_GAP) 
				return false;

			long now = System.currentTimeMillis();
			long last_prompted_time = sharedPreferences.getLong("LAST_PROMPT_TIME", 0);
			// Whole days, truncated, so 6.9 days counts as 6 and is still below the gap of 7.
			long days= (( now-last_prompted_time)/(60*60*1000*24));
			if( days < MIN_PROMPT_TIME_GAP)
				return false;
		}

		// FIRST, and any unrecognised status, is due once the run threshold is met.
		return true;
	}

	public void incrementRunCount() {
		sharedPreferences.edit().putInt("APP_RUN_COUNT", getRunCount(sharedPreferences)+1).commit();		
	}

	public int getRunCount( SharedPreferences sharedPreferences) {
		return sharedPreferences.getInt("APP_RUN_COUNT", 0);
	}

	
	public void show() {

		incrementRunCount();

		// The status is set to LATER before the user acts, so closing the dialog without a choice
		// counts as "later". A button click then overwrites it with RATED.
		sharedPreferences.edit().putString("PROMPT_STATUS", "LATER")
		.putInt("LAST_PROMPT_RUN_COUNT", getRunCount(sharedPreferences))
		.putLong("LAST_PROMPT_TIME", System.currentTimeMillis()).commit();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		final Button[] buttons = new Button[]{new Button(context), new Button(context)};
		String[] texts = new String[]{context.getString(R.string.fb_rate_us_on_google_play),
				context.getString(R.string.fb_send_us_an_e_mail)} ;
		int[] icons = new int[]{R.drawable.google_play, R.drawable.fb_mail};

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setText( R.string.fb_we_would_love_to_hear_from_you);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		// 16 dp converted to pixels; the bottom padding is half of that.
		int padding = dpToPX(context, 16);
		tv.setPadding(padding, padding, padding, padding/2);

		layout.addView(tv, params);

		for( int i = 0 ; i< buttons.length; i++) {
			buttons[i].setBackgroundColor(Color.TRANSPARENT);
			buttons[i] .setText(texts[i]);
			buttons[i] .setCompoundDrawablesWithIntrinsicBounds(icons[i],0, 0, 0);
			buttons[i].setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			layout.addView(buttons[i], params);
		}

		final AlertDialog alert = new AlertDialog.Builder(context).setTitle(String.format( context.getString(R.string.fb_like),context.getString(R.string.app_name)))
				.setIcon(R.drawable.ic_launcher).setView(layout).create();
		alert.setOnDismissListener( new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal, including one triggered by a button, ends the app after
				// flagging a clean exit.
				sharedPreferences.edit().putBoolean("EXIT_MODE", true).putBoolean("CLEAN_EXIT", true).commit();

				((Activity)context).finish();
				System.exit(0);
			}
		});
		alert.show();

		// Click listeners are attached after show() because they need the created dialog to
		// dismiss it; index fixes each button's action.
		for( int i = 0 ; i< buttons.length; i++) {
			final int index = i;
			buttons[i].setOnClickListener( new  View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch(index) {
					case 0: rateApp(); break;
					case 1: sendMail(); break;
					}
					// Both choices mark the app as rated, so sending an e-mail also stops future
					// prompts.
					setRated(sharedPreferences);
					alert.dismiss();
				}
			});
		}
	}

	/**
	 * The version stays empty if the package lookup fails. The message/rfc822 type narrows the
	 * chooser to mail clients, and a missing client shows a toast.
	 */
	protected void sendMail() {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + version);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		try {
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.fb_send_email)));
		} catch (Exception e) {
			Toast.makeText(context, R.string.fb_no_mail_client_found, Toast.LENGTH_SHORT).show();
		}

	}

	
	/**
	 * The app is marked as rated before the link opens, so even a failed open stops future
	 * prompts.
	 */
	public void rateApp() {
		setRated(sharedPreferences);
		openLink(context.getString(R.string.rate_url));
	}

	
	private void openLink(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
		}
	}
	

	
/**
 * Returns silently when the id is not found, and the container must be a LinearLayout. Old
 * children are removed, then the star, the text and the share icon are added; the text has weight
 * 1 and fills the width between the icons. text_color must be in a form Color.parseColor accepts.
 */
public void setupFeedbackBar(int container_layout_id, CharSequence link_text, final String link_url, String text_color) {
		
		View v = ((Activity)context).findViewById(container_layout_id);
		if( v == null )
			return;
		
		LinearLayout container_layout = (LinearLayout) v;
		container_layout.removeAllViews();
		container_layout.setGravity(Gravity.CENTER_VERTICAL);
		
		ImageView imgRate = new ImageView(context);
		imgRate.setImageResource(android.R.drawable.btn_star);
		
		ImageView imgShare = new ImageView(context);
		imgShare.setImageResource(android.R.drawable.ic_menu_share);
		
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor(text_color));
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tv.setGravity(Gravity.CENTER);
		if( link_text != null)
			tv.setText(link_text);
		
		if( link_url != null) {
			tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(link_url);
			}
			});
		}
		
		imgRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp();
			}
			});
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareApp(context);
			}
			});
		
		
		
		container_layout.addView(imgRate);
		container_layout.addView(tv);
		container_layout.addView(imgShare);
		
		
	}


public static void shareApp(Context context) {
	try {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_url));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.fb_share_via)));
		
	} catch (Exception e) {
		Toast.makeText(context, R.string.fb_unable_to_share_app, Toast.LENGTH_SHORT).show();
	}
}

/**
 * The result is truncated: 16 dp is 32 px at density 2.0 and 24 px at density 1.5.
 */
public static int dpToPX(Context context, int dp) {
	Resources r = context.getResources();
	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	
	return (int)px;
}

/**
 * A fixed 36 dp converted to pixels.
 */
public static int getHeight(Context context) { return dpToPX(context, 36); }

}
