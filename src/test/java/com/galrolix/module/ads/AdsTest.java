/*
 * Checks the app's advertising as a user sees it. Once AdsDocumentServer is started, the window
 * title cycles through the locations listed in AdsDocumentServer.ADS, and the banner view shows
 * its text. InterstitialAd's shown counter rises once for every four transactions added, counted
 * across create dialogs. A saved remove-ads purchase, taken up through a pause and resume, hides
 * the banner and stops the interstitial. addAndClose is the shared driver that opens the create
 * dialog, presses Add a given number of times and cancels.
 */
package com.galrolix.module.ads;

import static com.galrolix.financemanager.StandInsTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.google.inappbilling.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The ads' locations in the title, the banner, and the interstitial after four adds. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void titleCyclesThroughTheAdsLocations() throws Exception {
        AdsDocumentServer.start();
        FinanceManagerActivity main = AppStartTest.startApp();
        String module = main.getString(R.string.transaction_module_title);
        // idleUntil keeps idling while location returns null, that is while the title ends with no
        // served ad, for up to ten seconds.
        String first = idleUntil(10000, () -> location(main.getTitle().toString()));
        assertNotNull("an ad's location is in the title: " + main.getTitle(), first);
        assertTrue(main.getTitle().toString(), main.getTitle().toString().startsWith(module + "   \u2234   "));
        // Only a location different from the first counts, so null keeps idleUntil waiting until
        // the title rotates to another ad.
        String next = idleUntil(10000, () -> {
            String now = location(main.getTitle().toString());
            return now != null && !now.equals(first) ? now : null;
        });
        assertNotNull("the title moves on to the next ad", next);
    }

    /**
     * Matches the title's suffix against the fourth field of each ADS entry and returns the first
     * match, or null when none matches, e.g. a title that is only the module name.
     */
    private static String location(String title) {
        for (String[] ad : AdsDocumentServer.ADS) {
            if (title.endsWith(ad[3])) {
                return ad[3];
            }
        }
        return null;
    }

    @Test
    public void closingTheCreateDialogAfterFourAddsShowsTheInterstitial() throws Exception {
        FinanceManagerActivity main = AppStartTest.startApp();
        TextView banner = main.findViewById(R.id.ad_network_mediation_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
        // The counter is compared relative to its value here, so shows counted before this point
        // do not affect the assertions.
        int shown = InterstitialAd.getShownCount();

        // Four adds in one dialog reach the threshold, and closing that dialog shows the
        // interstitial once.
        addAndClose(main, 4);
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        // The adds are counted over dialogs: three, then one more in a new dialog.
        addAndClose(main, 3);
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        // Three adds plus one make four across two dialogs, so closing this second dialog brings
        // the second show.
        addAndClose(main, 1);
        assertEquals(shown + 2, InterstitialAd.getShownCount());
    }

    @Test
    public void noAdsOnceTheyAreBoughtOff() throws Exception {
        FinanceManagerActivity main = AppStartTest.startApp();
        InAppBillingHelper.getInstance().savePurchase(new Purchase("order-ads",
                InAppBillingHelper.product_id_remove_ads, 0, System.currentTimeMillis(), ""));
        // The purchase is saved directly, so a pause and resume is what lets the activity take it
        // up before the banner is checked.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, main.findViewById(R.id.ad_network_mediation_layout).getVisibility());
        int shown = InterstitialAd.getShownCount();

        // The same four adds that showed the interstitial above now leave the counter unchanged.
        addAndClose(main, 4);
        assertEquals(shown, InterstitialAd.getShownCount());
    }

    /** Opens the transaction create dialog from the menu bar, adds adds transactions, closes it. */
    private static void addAndClose(FinanceManagerActivity main, int adds) {
        // Each click is followed by idling the main looper, so the dialog and the work posted by
        // each Add have run before the next step.
        main.findViewById(R.id.menu_bar_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_amount)).setText("5");
        for (int i = 0; i < adds; i++) {
            dialog.findViewById(R.id.base_create_dialog_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialog.findViewById(R.id.base_create_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }
}
