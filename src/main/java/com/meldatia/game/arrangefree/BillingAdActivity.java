/*
 * Adds in-app purchase of one premium product, plus banner and interstitial ads that depend on
 * user consent, on top of KeepAwakeActivity. A subclass calls initialize(prefs, listener) once its
 * layout exists. That call loads the cached IS_PRO flag and connects the billing client; a
 * successful connection queries product details and restores purchases. For non-pro users it also
 * starts the consent request, whose paths lead to initAds. initAds runs once and then builds the
 * banner and loads an interstitial on the UI thread. The isPro flag is shared by every path:
 * purchases and restores write it, while the banner, interstitial and ad-height code read it to
 * suppress ads.
 */
package com.meldatia.game.arrangefree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BillingAdActivity extends KeepAwakeActivity implements PurchasesUpdatedListener {

    // Purchase & Ad items
    private SharedPreferences prefs;
    /**
     * Created in startBillingConnection, so it is null until initialize has run.
     */
    private BillingClient billingClient;

    /**
     * The activity itself, used as the context for billing, dialogs, preferences and ad sizing.
     */
    Context appContext = this;

    AdView adView = null;

    /**
     * Notified only from restorePurchases when the restored status differs from isPro;
     * handlePurchase changes isPro without calling it.
     */
    private ProStatusListener proStatusListener = null;

    /**
     * Seeded from IS_PRO in initialize; loadInterstitialAd also forces it true when
     * isFirebaseTestLab() reports a test device.
     */
    boolean isPro = false;
    /**
     * Set true only once the billing connection reports OK, and nothing here sets it back;
     * restorePurchases and retryPurchase do nothing useful until it is true.
     */
    private boolean billingReady = false;

    /**
     * Filled by queryProductDetails once the query returns a matching entry; retryPurchase cannot
     * start a purchase while it is null.
     */
    private ProductDetails premiumProductDetails;
    private String offerToken;
    /**
     * Assigned in initConsent. updateAdBanner and loadInterstitialAd read it only after
     * adsInitStarted is true, and here only initAds sets that, reached from the consent path after
     * this is assigned.
     */
    public ConsentInformation consentInfo;

    public interface ProStatusListener {
        void onProStatusChanged();
    }

    /**
     * Null means the current AdView still needs a load request; it is reset whenever a new AdView
     * is built.
     */
    public AdRequest bannerRequest = null;

    /**
     * Counts failed detail queries and is never reset, so at most five queries run per activity
     * instance: the fifth failure makes it 5, and 5 < 5 stops the retries.
     */
    private int purchaseQueryRetries = 0;


    LinearLayout adContainer;
    public InterstitialAd interstitialAd;

    /**
     * Blocks a second load request while one is in flight.
     */
    boolean interstitialLoading = false;

    /**
     * Starts at construction time, so the first interstitial cannot show until 180 s after the
     * activity object is created.
     */
    long lastInterstitialShown = System.currentTimeMillis();

    /**
     * getAndSet in initAds makes MobileAds initialization happen at most once per instance.
     */
    public final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    /**
     * Uses the IAB TCF values that a consent platform stores in the default preferences. Example:
     * with gdprApplies 1, vendor bit 755 set and purpose string "1011", purposes 1, 3 and 4 are
     * all '1', so it returns true; with "1101", purpose 3 is '0', so it returns false.
     */
    public boolean hasAdConsent(Context context) {
        // A flag to show how the ad consent should be requested
        // (according to the European Union's GDPR law).
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Outside GDPR scope, consent is treated as given without reading the consent strings.
        if (!isGdprApplies(defaultSharedPreferences)) {
            return true;
        } else {
            String purposeConsent = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = defaultSharedPreferences.getString("IABTCF_VendorConsents", "");

            if (!isConsentBitSet(vendorConsents, 755)) {
                return false;
            }

            // check if Google's purpose consents are present
            return hasConsentForPurposes(purposeConsent, 1, 3, 4);
        }
    }
    public boolean isGdprApplies(SharedPreferences defaultSharedPreferences) {
        // A missing key defaults to 0, which counts as GDPR not applying.
        return defaultSharedPreferences.getInt("IABTCF_gdprApplies", 0) == 1;
    }
    /**
     * Positions are 1-based. For "101", index 3 reads charAt(2) == '1' and returns true; index 4
     * exceeds the length of 3 and returns false, as any positive index does on an empty string.
     */
    public boolean isConsentBitSet(String bitString, int index) {
        if(bitString.length() < index) return false;
        return bitString.charAt(index - 1) == '1';
    }
    /**
     * Every listed purpose must be set, so one '0' or a string that is too short fails the check;
     * an empty id list returns true.
     */
    private boolean hasConsentForPurposes(String purposeConsentString, int... purposeIds) {
        for (int id : purposeIds) {
            if (!isConsentBitSet(purposeConsentString, id)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Acts only when c() equals PURCHASED and f() is false, and passes d() into the parameters.
     * The response callback is empty and any exception is swallowed, so a failure leaves no trace.
     */
    private void acknowledgePurchase(Purchase purchase) {
        try {
            if (purchase.c() == Purchase.PurchaseState.PURCHASED && !purchase.f()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.b()
                        .b(purchase.d())
                        .a();
                billingClient.a(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void a(BillingResult billingResult) {
                    }
                });
            }
        } catch (final Exception e) {
        }
    }
    /**
     * Rebuilds isPro from the store: the first INAPP purchase whose b() contains "premium_upgrade"
     * and whose c() is PURCHASED counts. An OK result with no such purchase clears pro, while a
     * non-OK result leaves everything unchanged. onResume calls this, and it returns at once until
     * billing is ready.
     */
    private void restorePurchases() {
        if (!billingReady) {
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.a()
                .b(BillingClient.ProductType.INAPP)
                .a();
        billingClient.e(params, new PurchasesResponseListener() {
            @Override
            public void a(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                    boolean foundPremium = false;
                    if (list != null && !list.isEmpty()) {
                        for (Purchase purchase : list) {
                            if (purchase.b().contains("premium_upgrade")
                                    && purchase.c() == Purchase.PurchaseState.PURCHASED) {
                                foundPremium = true;
                                acknowledgePurchase(purchase);
                                break;
                            }
                        }
                    }
                    // Writes IS_PRO and notifies the listener only on an actual change, so
                    // repeated resumes do not trigger redundant callbacks.
                    if (foundPremium != isPro) {
                        prefs.edit().putBoolean("IS_PRO", foundPremium).apply();
                        isPro = foundPremium;
                        if (proStatusListener != null) {
                            proStatusListener.onProStatusChanged();
                        }
                    }
                }
            }
        });
    }
    /**
     * Registers this activity as the PurchasesUpdatedListener. Product details and the restore are
     * requested only inside the OK branch, because both need a ready client.
     */
    private void startBillingConnection() {
        billingClient = BillingClient.c(appContext)
                .d(this)
                .b()
                .a();
        billingClient.f(new BillingClientStateListener() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                    billingReady = true;
                    queryProductDetails();
                    restorePurchases();
                }
            }

            // Empty, so nothing in this class reconnects the billing client after this callback.
            @Override
            public void b() {
            }
        });
    }



    /**
     * A repeat call returns before touching MobileAds. The completion callback hops to the UI
     * thread because both follow-up calls create or change views.
     */
    public void initAds() {
        if (adsInitStarted.getAndSet(true)) {
            return;
        }

        MobileAds.a(this, new OnInitializationCompleteListener() {
            @Override
            public void a(InitializationStatus initializationStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdBanner();
                        loadInterstitialAd();
                    }
                });
            }
        });
    }

    /**
     * Three outcomes: a form error hides ads; missing TCF consent shows the error dialog and hides
     * ads; otherwise ads start, and the early return skips hideAdView.
     */
    private void onConsentInfoUpdated(FormError formError) {
        if (formError != null) {
            // Consent gathering failed
        } else if (!hasAdConsent(appContext)) {
            showConsentErrorDialog();
        } else {
            initAds();
            return;
        }
        hideAdView();
    }

    private static void ignoreConsentError(FormError formError) {}

    /**
     * The consent form callback routes every result, error or not, through onConsentInfoUpdated.
     */
    private void checkConsentStatus() {
        // Show the consent form if it is required
        UserMessagingPlatform.b(this, formError -> onConsentInfoUpdated(formError));
    }

    /**
     * The a() check runs right after the update request is sent, not inside its callback, so it
     * reads whatever state consentInfo holds at that moment. If the callback path later calls
     * initAds, that second call is a no-op because of adsInitStarted.
     */
    public void initConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .b(false)
                .a();
        consentInfo = UserMessagingPlatform.a(this);
        consentInfo.b(this, params, () -> checkConsentStatus(),
                formError -> ignoreConsentError(formError));

        if (consentInfo.a()) {
            initAds();
        } else {
            hideAdView();
        }
    }

    // Interstitial Ad
    public void loadInterstitialAd() {
        if (isFirebaseTestLab()) {
            isPro = true;
        }
        if (isPro) {
            interstitialAd = null;
            return;
        }
        if (!adsInitStarted.get()) {
            return;
        }
        if (!consentInfo.a()) {
            return;
        }
        if (interstitialLoading) {
            return;
        }
        if (interstitialAd != null) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().g();
        interstitialLoading = true;
        InterstitialAd.b(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
            @Override
            public void b(InterstitialAd ad) {
                // Clears the in-flight flag before storing the ad so that later calls see either
                // the loading state or the loaded ad.
                interstitialLoading = false;
                Log.i("jdoe", "Interstitial ad loaded");
                interstitialAd = ad;
                ad.c(new FullScreenContentCallback() {
                    @Override
                    public void b() {
                    }

                    @Override
                    public void c(AdError adError) {
                        // In both full-screen callbacks c and e, the ad is dropped and a
                        // replacement is loaded, so the next show has a fresh ad.
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void e() {
                        interstitialAd = null;
                        loadInterstitialAd();
                    }
                });
            }

            @Override
            public void a(LoadAdError loadAdError) {
                // Both fields are reset so that the delayed retry passes the loading and
                // already-loaded guards.
                interstitialAd = null;
                interstitialLoading = false;
                Log.i("jdoe", "Interstitial ad failed. " + loadAdError);
                // Retries after 10 * 1000 = 10000 ms; isDestroyed() stops a retry from running on
                // a finished activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) loadInterstitialAd();
                    }
                }, 10 * 1000);
            }
        });
    }

    // END: Interstitial Ad

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hiding first nulls adView, so updateAdBanner builds a new AdView whose adaptive width
        // matches the new screen width.
        hideAdView();
        super.onConfigurationChanged(newConfig);
        updateAdBanner();
    }

    AdSize adSize;

    boolean isFirebaseTestLab() {
        // Boolean.valueOf returns true only for "true", ignoring case; an unset setting yields
        // null, which gives false.
        return Boolean.valueOf(Settings.System.getString(getContentResolver(), "firebase.test.lab"));
    }

    void hideAdView() {
        try {
            // Calls a() on the old banner before the reference is dropped in finally.
            if (adView != null) {
                adView.a();
            }
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The posted check runs later, so a banner added in the meantime, as
                    // onConfigurationChanged does right after hiding, is not removed.
                    if (adView == null) adContainer.removeAllViews(); // unless a banner was laid since
                }
            });

        } catch (Exception e) {
        } finally {
            // If adContainer is still null because initialize has not run, the exception is
            // swallowed, and these lines still null adView and hide the container through the
            // subclass.
            adView = null;
            hideViewById(R.id.ad_container);
        }
    }

    public void resetConsentPrefs() {
        // This reads the default preferences, where the TCF keys live, not the prefs passed to
        // initialize.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Remove only the IABTCF_* preferences
        Map<String, ?> keys = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            if(entry.getKey().startsWith("IABTCF_")) {
                editor.remove(entry.getKey());
            }
        }
        // commit writes synchronously, so the recreated activity cannot read stale IABTCF_ values.
        editor.commit();
        recreate();
    }

    public void showConsentErrorDialog() {
        // The dialog cannot be dismissed: the user must pick purchase, exit, or reset consent. If
        // the retry button's call throws, the activity finishes.
        new AlertDialog.Builder(appContext)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.consent_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_error_retry_purchase, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            retryPurchase();
                        } catch (Exception e) {
                            finish();
                        }
                    } })
                .setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        // finish() alone would only close this activity; System.exit(0) also ends
                        // the process.
                        System.exit(0);
                    } })
                .setNegativeButton(R.string.consent_error_reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        resetConsentPrefs();
                    } })
                .show();
    }

    public void updateAdBanner() {
        // Pro users and Test Lab devices get no banner, and any existing one is removed.
        if (isPro || isFirebaseTestLab()) {
            hideAdView();
            return;
        }
        if (!adsInitStarted.get()) {
            return;
        }
        if (!consentInfo.a()) {
            hideAdView();
            return;
        }
        // Builds a banner only when none exists, sizing it to the current screen width and handing
        // the container to the subclass with its height.
        if (adView == null) {
            adView = new AdView(this);
            adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adContainer.removeAllViews();
            adContainer.addView(adView);
            layoutAdView(adContainer, 0, getAdHeight());
            bannerRequest = null;
        }
        // Sends a load request only once per AdView, so repeated calls, such as from onResume
        // paths, do not reload a showing banner.
        if (bannerRequest == null) {
            adContainer.setVisibility(View.VISIBLE);
            bannerRequest = new AdRequest.Builder().g();
            adView.b(bannerRequest);
        }
    }

    /**
     * Must run after the content view is set, because it looks up ad_container here and
     * enableKeepScreenOn looks up the content view. Pro users skip initConsent, so adsInitStarted
     * stays false and no ad ever loads.
     */
    public void initialize(SharedPreferences _prefs, ProStatusListener listener) {
        proStatusListener = listener;
        prefs = _prefs;
        isPro = prefs.getBoolean("IS_PRO", false);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        startBillingConnection();
        enableKeepScreenOn();
        if (!isPro) {
            initConsent();
        }
    }

    public int getAdHeight() {
        // Returns 0 whenever updateAdBanner would show no banner for the same reason, so the
        // layout reserves no space.
        if (isPro || isFirebaseTestLab()) return 0;
        return getAdSize().c(appContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, where KeepAwakeActivity removes its idle-check callbacks.
        hideAdView();
    }
    @Override
    public void onPause() {
        // Forwards pause and resume to the current banner, if any.
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        if (adView != null) {
            adView.d();
        }
        super.onResume();
        // Re-queries purchases on every resume so that changes made while the activity was paused
        // update isPro.
        restorePurchases();
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. Example: 1080 px at
     * density 2.625 gives 411.43, which is cast down to 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.a(appContext,
                adWidth);


    }
    /**
     * Asks for the single INAPP product "premium_upgrade". A result is accepted only when the
     * first entry's b() equals that id; otherwise the query is retried, bounded by
     * purchaseQueryRetries.
     */
    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.a()
                .b("premium_upgrade")
                .c(BillingClient.ProductType.INAPP)
                .a());
        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .b(productList)
                .a();
        billingClient.d(params, new ProductDetailsResponseListener() {
            @Override public void a(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                if (billingResult.b() == BillingClient.BillingResponseCode.OK && productDetailsList != null &&
                        !productDetailsList.isEmpty() &&
                        productDetailsList.get(0).b().equals("premium_upgrade")) {
                    premiumProductDetails = productDetailsList.get(0);
                    // The token is taken from the first element of the details' a() list.
                    offerToken = premiumProductDetails.a()
                            .a();
                }
                else {
                    purchaseQueryRetries++;
                    if (purchaseQueryRetries < 5) {
                        queryProductDetails();
                    }
                }
            }
        });
    }

    /**
     * Returns quietly only when the billing flow launches with OK. A client that is not ready,
     * missing details, an exception or any other response shows purchase_failed and recreates the
     * activity.
     */
    public void retryPurchase() {


        if (billingReady && premiumProductDetails != null) {
            try {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.a()
                        .b(premiumProductDetails)
                        .a());

                BillingFlowParams billingFlowParams = BillingFlowParams.a()
                        .b(productDetailsParamsList)
                        .a();

                // Launch the billing flow
                if (billingClient.b(this, billingFlowParams).b() == BillingClient.BillingResponseCode.OK) {
                    return;
                }
            } catch (Exception e) {

            }
        }
        showToastRes(R.string.purchase_failed);
        recreate();
    }

    /**
     * PURCHASED grants pro, persists it, acknowledges the purchase and removes the banner; PENDING
     * only shows a notice, and any other state is ignored. A loaded interstitial is kept, but
     * showInterstitialAd checks isPro first.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
            isPro = true;
            prefs.edit().putBoolean("IS_PRO", isPro).apply();
            showToastRes(R.string.purchase_success);
            acknowledgePurchase(purchase);
            hideAdView();
        } else if (purchase.c() == Purchase.PurchaseState.PENDING) {
            new AlertDialog.Builder(appContext)
                    .setTitle("Purchase Pending")
                    .setMessage("Your purchase is pending.\n\nPlease Check mail from Google for further instructions.")
                    .setPositiveButton("CLOSE", null)
                    .show();
        }
    }
    /**
     * An OK result with a matching purchase returns after handlePurchase, without recreating.
     * ITEM_ALREADY_OWNED shows restore_failed and keeps the activity. An OK result with an empty
     * list, or any other code, shows purchase_failed and recreates; an OK result with no matching
     * purchase recreates without a toast.
     */
    @Override
    public void f(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.b();
        if (responseCode == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.b().contains("premium_upgrade")) {
                    handlePurchase(purchase);
                    return;
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            showToastRes(R.string.restore_failed);
            return;
        }
        else {
            // Handle other errors (like USER_CANCELED, etc.)
            showToastRes(R.string.purchase_failed);
        }


        recreate();

    }

    void showToastRes(int msgResId) {
        showShortToast(getString(msgResId));
    }
    void showShortToast(final CharSequence s) {
        Toast.makeText(BillingAdActivity.this, s, Toast.LENGTH_SHORT).show();
    }
    void showLongToast(final CharSequence s) {
        Toast.makeText(BillingAdActivity.this, s, Toast.LENGTH_LONG).show();
    }
    /**
     * Called by hideAdView with the ad container id.
     */
    abstract void hideViewById(int viewId);

    /**
     * updateAdBanner passes the ad container, gravity 0 and the adaptive banner height.
     */
    abstract void layoutAdView(View adView, final int adGravity, int visibleHeight);

    /**
     * Enforces at least 180000 ms between shows. Example: 120 s after the last show the gap is
     * 120000, so it returns; at 200 s it stores the new time and shows the ad. The timestamp moves
     * only when the gap check passes.
     */
    public void showInterstitialAd() {
        if (isPro) {
            return;
        }
        if (interstitialAd == null) {
            return;
        }
        long current = System.currentTimeMillis();
        long gap = current - lastInterstitialShown;
        Log.i("jdoe", "In showInterstitialAd Gap: " + gap);
        if (gap < 180 * 1000) {
            return;
        } else {
            lastInterstitialShown = current;
        }
        if (!isPro) {
            if (interstitialAd != null) {
                interstitialAd.e(this);
            }
        }
    }
}
