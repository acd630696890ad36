/*
 * Adds screen measurement, skins and view-sizing helpers on top of BillingAdActivity. onCreate
 * sets a fullscreen, title-less window, opens the private preferences and measures the display
 * before calling super. applySkin then reads SELECTED_SKIN and paints the main background image
 * and two decoration colors, so the layout must contain those three views. The class also supplies
 * the hideViewById that the ad code uses to hide the banner container.
 */
package com.meldatia.game.arrangefree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public abstract class SkinActivity extends BillingAdActivity {
    // Display
    DisplayMetrics displayMetrics;
    int screenWidth;
    int screenHeight;
    /**
     * Static, so every instance shares it and the latest initScreenMetrics call overwrites it.
     */
    static int minScreenDimension;

    /**
     * densityDpi divided by 160. Example: 480 dpi gives 3.0.
     */
    static public float densityScale;

    boolean isTablet;

    // Skin
    Skin currentSkin;
    /**
     * One fifth of the shorter screen side. Example: 1080 px gives 216.
     */
    int gridUnit;

    // Utils
    int textSizeSmall;
    int textSizeLarge;
    SharedPreferences sharedPreferences;
    
    boolean ready = false;
    Activity activity = this;

    boolean isLandscape()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    boolean isPortrait()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    boolean isViewVisible(int id) {
        return findViewById(id).getVisibility() == View.VISIBLE;
    }

    void setViewLayoutById(int viewId, final int w, final int h, final int textsize) {
        View view = findViewById(viewId);
        setViewLayout(view, w, h, textsize);
    }

    /**
     * Only positive values are applied, so 0 or a negative value leaves that dimension or the text
     * size unchanged; MATCH_PARENT (-1) and WRAP_CONTENT (-2) cannot be set through this method.
     * The text size is in raw pixels.
     */
    void setViewLayout(View view, final int w, final int h, final int textsize) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (w > 0) {
            lp.width = w;
        }
        if (h > 0) {
            lp.height = h;
        }
        view.setLayoutParams(lp);
        if (textsize > 0) {
            setTextSizeForView(view, textsize);
        }
    }

    void setViewsLayout(final int w, final int h, final int textsize, View... views) {
        for (View view : views) {
            setViewLayout(view, w, h, textsize);
        }
    }

    void setViewsLayoutByIds( int[] viewIds, final int w, final int h, final int textsize) {
        for (int viewId : viewIds) {
            setViewLayout(findViewById(viewId), w, h, textsize);
        }
    }

    /**
     * SELECTED_SKIN indexes this array of ten entries, so stored values must lie in 0..9 or
     * applySkin throws. Each entry pairs two drawables with two ARGB colors.
     */
    Skin[] skins = {
            new Skin(R.drawable.background1, R.drawable.background1_2,
                    0xFF221100, 0xFF332211),
            new Skin(R.drawable.background_4, R.drawable.background_4_2,
                    0xFF221100, 0xFF332211),
            new Skin(R.drawable.background_7, R.drawable.background_7_2,
                    0xFF37261A, 0xFF443322),
            new Skin(R.drawable.background_8, R.drawable.background_8_2,
                0xFF000000, 0xFF222222),
            new Skin(R.drawable.background_2, R.drawable.background_2_2,
                0xFF6D0025, 0xFF990039),
            new Skin(R.drawable.background_9, R.drawable.background_9_2,
                0xFF003300, 0xFF006600),
            new Skin(R.drawable.background_5, R.drawable.background_5_2,
                    0xFF221100, 0xFF332211),
            new Skin(R.drawable.background_other, R.drawable.background_other_2,
                    0xFF2B3C5F, 0xFF375479),
            new Skin(R.drawable.background_0, R.drawable.background_0_2,
                    0xFF7F0037, 0xFF7F006E),
            new Skin(R.drawable.background_6, R.drawable.background_6_2,
            0xFF000000, 0xFF222222)
    };

    int selectedSkin;

    void applySkin()
    {
        // The default of 0 selects the first skin when nothing is saved; this needs
        // sharedPreferences, which onCreate sets.
        selectedSkin = sharedPreferences.getInt("SELECTED_SKIN", 0);
        currentSkin = skins[selectedSkin];

        // Background
        setBackgroundImage(R.id.main_TableLayout, currentSkin.getBackgroundDrawableResId());
        findViewById(R.id.deco_LinearLayout).setBackgroundColor(currentSkin.getDecoColor());
        findViewById(R.id.decoB_LinearLayout).setBackgroundColor(currentSkin.getDecoBColor());

    }

    /**
     * mutate() gives this view's drawable its own state, so REPEAT tiling does not spill into
     * other uses of the same resource. Drawables that are not BitmapDrawable are left as they are.
     */
    protected void setBackgroundImage(int viewResId, int drawableResId) {
        View layout = findViewById(viewResId);
        layout.setBackgroundResource(drawableResId);

        Drawable background = layout.getBackground();

        if (background != null && background instanceof BitmapDrawable) {
            BitmapDrawable backgroundBitmapDrawable = (BitmapDrawable) background;

            BitmapDrawable backgroundBitmapDrawableCopy =
                    (BitmapDrawable) backgroundBitmapDrawable.mutate();

            backgroundBitmapDrawableCopy.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        }
    }

    public void applyBackground(View view, Drawable background) {
        view.setBackgroundDrawable(background);
    }

    /**
     * Applies the same padding to all four sides; a missing id makes findViewById return null, and
     * the call then throws.
     */
    void setViewsPadding(int pad, int... viewIds) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            view.setPadding(pad, pad, pad, pad);
        }
    }

    /**
     * commit writes synchronously, so a value is stored before the method returns.
     */
    void saveIntPref(String key, int value) {
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt(key, value);
        e.commit();
    }
    void saveBooleanPref(String key, Boolean value) {
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putBoolean(key, value);
        e.commit();
    }
    void saveStringPref(String key, String value) {
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, value);
        e.commit();
    }

    /**
     * Only TextView and its subclasses receive the size, in pixels; other views are left
     * unchanged.
     */
    void setTextSizeForView(View view, int textsize) {
        if(view instanceof TextView) {
            ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        } else if(view instanceof Button) {
            ((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        } else if(view instanceof EditText) {
            ((EditText)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        } else if(view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        } else if(view instanceof CheckBox) {
            ((CheckBox)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        }
    }

    /**
     * An exception, as from a missing id, is swallowed. showViews and hideViews instead skip ids
     * that find no view.
     */
    void showView(int viewId) {
        try {
            findViewById(viewId).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    void showViews(int... viewIds) {
        for (int viewId : viewIds) {
            if (findViewById(viewId) != null) {
                findViewById(viewId).setVisibility(View.VISIBLE);
            }
        }
    }

    // Display
    void initScreenMetrics() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth  = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        minScreenDimension = Math.min(screenWidth, screenHeight);
        densityScale = displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        gridUnit = minScreenDimension / 5;
        // Screen Diagonal
        float density = displayMetrics.xdpi;
        float y_density = displayMetrics.ydpi;
        float x = screenWidth / density;
        float y = screenHeight / y_density;
        isTablet = Math.sqrt(x * x + y * y) >= 6.6;

        // Set dp size
        textSizeSmall = (24 * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        textSizeLarge = (32 * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override void hideViewById(int viewId) {
        try {
            // Uses GONE, so the hidden view also gives up its layout space.
            findViewById(viewId).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before the content is created, and prefs and
        // metrics before super.onCreate, so both are ready by the time super returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Set up user data persistence.
        sharedPreferences = getSharedPreferences("com.meldatia.game.arrangefree.prefs", MODE_PRIVATE);

        // Display
        initScreenMetrics();


        super.onCreate(savedInstanceState);
    }

    Drawable getDrawableById(int drawableId) {
        return getResources().getDrawable(drawableId);
    }

    /**
     * Returns "" when the lookup throws, as it does for an unknown id, so callers never get null
     * from a failed lookup.
     */
    String getStringOrEmpty(int stringResId) {
        String s = "";
        try {
            s = getResources().getString(stringResId);
        } catch (Exception e) {
            s = "";
        }
        return s;
    }


    void hideViews(int... viewIds) {
        for (int viewId : viewIds) {
            if (findViewById(viewId) != null) {
                findViewById(viewId).setVisibility(View.GONE);
            }
        }
    }
}
