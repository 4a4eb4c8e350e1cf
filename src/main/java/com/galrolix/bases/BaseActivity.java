/*
 * Serves as the base for the app's screens: it tracks the foreground activity in
 * FinanceManagerApp.currentContext, runs a banner and an interstitial ad unless the remove-ads
 * product was bought, and offers toast and progress-dialog helpers. It also closes a chain of
 * screens through shared preferences. A back press in a screen whose canGoBack returns false
 * stores a close-all time. Each activity class stores its own time at onCreate. In onResume, an
 * activity whose stored time is older than the close-all time finishes itself. onResume also opens
 * MasterLoginActivity when a saved password exists and no login has happened yet.
 */
package com.galrolix.bases;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galrolix.financemanager.FinanceManagerApp;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.authentication.CredentialHelper;
import com.galrolix.module.authentication.MasterLoginActivity;

import java.util.Calendar;

public class BaseActivity extends Activity {
    /**
     * Screen identifiers; valueFromOrdinal turns a stored ordinal back into a constant, for
     * example 1 gives MODULE_SPLASH.
     */
    public enum ActivityType {
        MODULE_NONE,
        MODULE_SPLASH,
        MODULE_CATEGORIES,
        MODULE_ADD_CATEGORY,
        MODULE_ITEM_EDIT,
        MODULE_ITEM_VIEW,
        MODULE_ITEMS_LIST,
        MODULE_ALL_ITEMS,
        MODULE_ADD_FIEDS,
        MODULE_MEDIA,
        MODULE_TAKE_PHOTO,
        MODULE_BROWSE_IMAGES,
        MODULE_MY_ITEMS,
        MODULE_BACKUP_RESTORE,
        MODULE_DROPBOX_LOGIN,
        MODULE_DROPBOX_CREATE_ACCOUNT,
        MODULE_SHARE,
        MODULE_TWITTER_LOGIN,
        MODULE_BROWSER,
        MODULE_TWITTER_SHARE,
        MODULE_LINKED_ACCOUNTS,
        MODULE_LOGON_TO_REGISTER,
        MODULE_REAL_MADRID_WALLPAPER,
        MODULE_REAL_MADRID_FULLSCREEN_IMAGE,
        MODULE_REAL_MADRID_VIDEO,
        MODULE_PROFILE_EDIT,
        MODULE_PROFILE_VIEW,
        MODULE_HOME,
        MODULE_VIDEO_PLAYER,
        MODULE_LOCATION,
        MODULE_NEARBY_PLACE,
        MODULE_FOURSQUARE_SHARE,
        MODULE_FOURSQUARE_LOGIN,
        MODULE_DIGITAL_ID,
        MODULE_UNKNOWN;

        /**
         * Scans values() instead of indexing it, so an out-of-range ordinal such as -1 or 99
         * returns MODULE_UNKNOWN rather than throwing.
         */
        public static ActivityType valueFromOrdinal(int ordinal) {
            ActivityType activityType = MODULE_UNKNOWN;
            for (ActivityType tmpActivityType : ActivityType.values()) {
                if (tmpActivityType.ordinal() == ordinal) {
                    activityType = tmpActivityType;
                    break;
                }
            }
            return activityType;
        }
    }

    /**
     * Used both as the preferences file name and as the key inside it in
     * informThatIHaveJustChangedDatabase.
     */
    public static final String CON_DATABASE_CHANGED = "CON_DATABASE_CHANGED";

    /**
     * Holds only the most recent progress dialog; each showProgressBar call replaces it, so
     * closeProgressBar can dismiss only that one.
     */
    private ProgressDialog dialog;
    private com.google.android.gms.ads.AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private static final String BASE_ACTIVITY_PREF_FILE = "base_activity_pref_file";
    private static final String SHOULD_CLOSE_ALL_SCREENS_TIME = "SHOULD_CLOSE_ALL_SCREENS_TIME";
    /**
     * Prefix joined with the activity class name to give each class its own timestamp key.
     */
    private static final String SHOULD_CLOSE_ME = "SHOULD_CLOSE_ME_";

    /**
     * Forwards clicks to onClicked, so a subclass overrides a single method for every view it
     * attaches this listener to.
     */
    public class OnViewClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onClicked(v);
        }
    }

    protected void onClicked(View v){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Interstitial loading starts at creation so an ad may be ready by the time
        // showFullscreenAd is called.
        initFullAdScreen();
        FinanceManagerApp.currentContext = this;
        // Stamps creation time so a screen opened after a close-all request is not closed by that
        // older request.
        iKonwLastTimeCloseMe();
    }

    @Override
    protected void onResume() {
        FinanceManagerApp.currentContext = this;

        super.onResume();

        // True when a close-all was requested after this class last stamped. The new stamp is
        // written before finish so a later instance of the same class is not closed by the same
        // request.
        if (shouldCloseMe()) {
            iKonwLastTimeCloseMe();
            finish();
        }else{
            Log.d(this.getClass().getName() ,"onResume");
            // Looked up on every resume; when the layout has no ad view this is null and all ad
            // calls are skipped.
            mAdView = (AdView) getAdView();
            if (shouldTurnAd()) {
                turnOnAd();
            } else {
                turnOffAd();
            }
            if (mAdView != null) {
                mAdView.resume();
            }

            // Login is forced only when the subclass allows it, a password is saved and the
            // current session has not logged in.
            if(needToCheckCredential() && !CredentialHelper.getInstance().isSavedPasswordEmpty() && !CredentialHelper.getInstance().wasLoggedin()){
                GalrolixActivityManager.showActivity(this, MasterLoginActivity.class ,null);
            }
        }

    }

    /**
     * Subclasses return false to skip the login check in onResume.
     */
    protected boolean needToCheckCredential() {
        return true;
    }

    private void initFullAdScreen(){
        // Create the interstitial.
        AdRequest adRequest = buildAdRequest();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Reloads with a fresh request after each close so the next showFullscreenAd call has an
        // ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(buildAdRequest());
                super.onAdClosed();
            }
        });

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    private AdRequest buildAdRequest(){
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
    }

    /**
     * Does nothing when no ad has loaded yet or ads are disabled; the request is not queued for
     * later.
     */
    public void showFullscreenAd() {
        if(mInterstitialAd.isLoaded() && shouldTurnAd()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void finish() {
        // Clears the shared reference only if it still points here, so a screen finishing after
        // another has resumed does not wipe the newer one.
        if (FinanceManagerApp.currentContext == this){
            FinanceManagerApp.currentContext = null;
        }
        super.finish();
    }

    protected boolean shouldTurnAd() {
        boolean ret;
        if (!InAppBillingHelper.getInstance().haveBoughtRemoveAdsProduct()) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Loads a new banner request each time it is called, which is every onResume while ads are on.
     */
    protected void turnOnAd() {
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records the close-all time before default back handling runs; other screens then
            // finish themselves when they next resume.
            if (!canGoBack()) {
                shouldCloseAllScreens();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void shouldCloseAllScreens() {
        SharedPreferences prefs = FinanceManagerApp.rootContext.getSharedPreferences(BASE_ACTIVITY_PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(SHOULD_CLOSE_ALL_SCREENS_TIME, System.currentTimeMillis());
        // commit writes synchronously, so the time is stored before the next activity's onResume
        // reads it.
        editor.commit();
    }

    private boolean shouldCloseMe(){
        String should_close_me = SHOULD_CLOSE_ME + this.getClass().getName();
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(BASE_ACTIVITY_PREF_FILE, MODE_PRIVATE);
        // Both keys default to 0, so with nothing stored the test 0 < 0 is false. Example: stamped
        // at 1000 and close-all at 1500 gives true; after restamping at 2000 it gives false.
        long lastTimeIKnow = settings.getLong(should_close_me, 0);
        long closeAllScreensTime = settings.getLong(SHOULD_CLOSE_ALL_SCREENS_TIME, 0);
        boolean ret;
        if(lastTimeIKnow < closeAllScreensTime){
            ret = true;
        }else{
            ret = false;
        }
        return ret;
    }

    private void iKonwLastTimeCloseMe(){
        SharedPreferences prefs = FinanceManagerApp.rootContext.getSharedPreferences(BASE_ACTIVITY_PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key depends on the class name only, so all instances of one activity class share a
        // single stamp.
        String should_close_me = SHOULD_CLOSE_ME + this.getClass().getName();
        editor.putLong(should_close_me, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * A subclass returning false makes a back press here close all screens.
     */
    protected boolean canGoBack() {
        return true;
    }

    /**
     * Only hides the banner; it is still paused and destroyed by onPause and onDestroy.
     */
    protected void turnOffAd() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Override when a layout places its banner under another view id.
     */
    protected View getAdView() {
        return findViewById(R.id.ad_network_mediation_layout);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToast(int msgId) {
        showToast(getString(msgId));
    }

    public void showProgressBar(int titleId, int msgID) {
        showProgressBar(getString(titleId), getString(msgID));
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it; closeProgressBar must be
     * called.
     */
    protected void showProgressBar(String title, String msg) {

        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    protected void showProgressBar(String title, String msg, boolean cancelable) {
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * Clears the field only when the dialog is showing; a dialog that exists but is not showing
     * keeps its reference.
     */
    public synchronized void closeProgressBar() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Requires a dialog from showProgressBar that closeProgressBar has not yet cleared.
     */
    public void changeMessageOfProgressBar(int msgID) {
        dialog.setMessage(getString(msgID));
    }

    /**
     * Stores the current time in milliseconds as the latest database change, in a preferences file
     * and key that both use the name CON_DATABASE_CHANGED.
     */
    public void informThatIHaveJustChangedDatabase() {
        Log.d("informThatIUpdatedDatabase", "BEGIN");
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(CON_DATABASE_CHANGED, MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = prefs.edit();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        editor.putLong(CON_DATABASE_CHANGED, currentTime);
        editor.commit();
        Log.d("informThatIUpdatedDatabase", "END");
    }

    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses, matching the resume call in onResume.
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
