/*
 * Robolectric tests, run through ArrangeActivity, of the ads, billing and consent behaviour the
 * game inherits. Purchases reach the game either through a purchase held on the test
 * BillingClient, which a pause and resume picks up, or directly through update. Consent values are
 * put in the default shared preferences before launch, and the tests read dialogs, toasts and the
 * ad container to see the outcome. The @After method clears the held purchase so that no test
 * starts as pro because of an earlier one.
 */
package com.meldatia.game.arrangefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingAdActivityTest {
    @After
    public void storeHoldsNothing() {
        BillingClient.holdPurchaseForTest(null);
    }

    static LinearLayout adContainer(ArrangeActivity game) {
        return (LinearLayout) game.findViewById(R.id.ad_container);
    }

    /**
     * Hands the game a result with the given code and a one-item list holding the upgrade purchase
     * in the given state.
     */
    static void update(ArrangeActivity game, int responseCode, int purchaseState) {
        game.f(new BillingResult(responseCode),
                Collections.singletonList(new Purchase("premium_upgrade", purchaseState, "token")));
    }

    @Test
    public void bannerShowsInTheAdContainerAtTheAdHeight() {
        ArrangeActivity game = Launch.game();
        LinearLayout container = adContainer(game);
        // A free launch puts an AdView in the container and sets the container's height to the ad
        // height.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(game.getAdHeight() > 0);
        assertEquals(game.getAdHeight(), container.getLayoutParams().height);
    }

    @Test
    public void heldUpgradeIsFoundOnResumeAndHidesAds() {
        ArrangeActivity game = Launch.game();
        assertFalse(game.isPro);
        Purchase upgrade = new Purchase("premium_upgrade", Purchase.PurchaseState.PURCHASED, "token");
        BillingClient.holdPurchaseForTest(upgrade);
        // After a pause and resume the held purchase is found. The game becomes pro, stores it in
        // IS_PRO, hides the ad container and reports an ad height of zero.
        Launch.screen.pause().resume();
        assertTrue(game.isPro);
        assertTrue(game.sharedPreferences.getBoolean("IS_PRO", false));
        assertTrue(upgrade.f());
        assertEquals(View.GONE, adContainer(game).getVisibility());
        assertEquals(0, game.getAdHeight());
    }

    @Test
    public void purchaseUpdatesAnswerByTheirCodeAndState() {
        ArrangeActivity game = Launch.game();
        // A pending purchase shows a dialog titled Purchase Pending and grants no upgrade.
        update(game, BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING);
        assertEquals("Purchase Pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(game.isPro);

        // ITEM_ALREADY_OWNED toasts restore_failed, while another failing code, 1 here, toasts
        // purchase_failed.
        update(game, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, Purchase.PurchaseState.PURCHASED);
        assertEquals(game.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        update(game, 1, Purchase.PurchaseState.PURCHASED);
        assertEquals(game.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isPro);

        // With the upgrade held on the billing client, an OK update in the purchased state
        // succeeds.
        BillingClient.holdPurchaseForTest(new Purchase("premium_upgrade", Purchase.PurchaseState.PURCHASED, "token"));
        update(game, BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
        assertEquals(game.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isPro);
        assertEquals(View.GONE, adContainer(game).getVisibility());
    }

    static SharedPreferences consentPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutConsentTheErrorDialogOffersPurchaseAndReset() {
        // GDPR applies and purposes are 1011, but no vendor consents are stored, so launch shows
        // the consent error dialog.
        consentPrefs().edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1011").commit();
        ArrangeActivity game = Launch.game();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.consent_error_message), shadowOf(dialog).getMessage().toString());

        // Positive gives a purchase_failed toast and no upgrade, the activity ends up destroyed,
        // and a new dialog appears.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(game.isPro);
        assertTrue(game.isDestroyed());

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        // Negative removes both consent keys stored above.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consentPrefs().contains("IABTCF_gdprApplies"));
        assertFalse(consentPrefs().contains("IABTCF_PurposeConsents"));
    }

    @Test
    public void withConsentAdsStart() {
        // 754 zeros then a 1, so only bit 755 is set, counting from 1. With it, no dialog shows
        // and a banner loads.
        String vendors = new String(new char[754]).replace('\0', '0') + "1";
        consentPrefs().edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1011")
                .putString("IABTCF_VendorConsents", vendors).commit();
        ArrangeActivity game = Launch.game();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(adContainer(game).getChildAt(0) instanceof AdView);
    }

    @Test
    public void consentBitsReadOneBasedAndShortStringsLackThem() {
        ArrangeActivity game = Launch.game();
        // Positions count from 1: in 1011, bits 1 and 4 are set and bit 2 is not. Bit 5 lies past
        // the end, as does any position in an empty string.
        assertTrue(game.isConsentBitSet("1011", 1));
        assertFalse(game.isConsentBitSet("1011", 2));
        assertTrue(game.isConsentBitSet("1011", 4));
        assertFalse(game.isConsentBitSet("1011", 5));
        assertFalse(game.isConsentBitSet("", 755));
    }

    /**
     * Sets the board two moves from solved and taps both tiles, finishing a game.
     */
    static void solve(ArrangeActivity game) {
        ArrangeActivityTest.twoMovesFromSolved(game);
        game.tileViews[14].performClick();
        game.tileViews[15].performClick();
    }

    @Test
    public void interstitialShowsAfterASolvedPuzzleAtMostOnceInThreeMinutes() {
        ArrangeActivity game = Launch.game();
        InterstitialAd loaded = game.interstitialAd;
        assertNotNull(loaded);
        // Solving right after launch keeps the same loaded interstitial.
        solve(game);
        assertSame(loaded, game.interstitialAd);

        // Moving the last showing back 180 000 ms, three minutes, lets the next solve show the ad
        // and load a new one.
        game.lastInterstitialShown -= 180 * 1000;
        solve(game);
        assertNotSame(loaded, game.interstitialAd);
        assertNotNull(game.interstitialAd);

        // Once pro, solving changes nothing even after three minutes, so lastInterstitialShown
        // stays where it was.
        BillingClient.holdPurchaseForTest(new Purchase("premium_upgrade", Purchase.PurchaseState.PURCHASED, "token"));
        Launch.screen.pause().resume();
        game.lastInterstitialShown -= 180 * 1000;
        long shown = game.lastInterstitialShown;
        solve(game);
        assertEquals(shown, game.lastInterstitialShown);
    }

    @Test
    public void screenIsKeptOnUntilThreeMinutesWithoutATouch() {
        ArrangeActivity game = Launch.game();
        View content = game.findViewById(android.R.id.content);
        assertTrue(content.getKeepScreenOn());
        // The screen stays on after 170 seconds without a touch and is off by 190; any interaction
        // turns it back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertTrue(content.getKeepScreenOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(content.getKeepScreenOn());
        game.onUserInteraction();
        assertTrue(content.getKeepScreenOn());
    }
}
