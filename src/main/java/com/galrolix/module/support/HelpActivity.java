/*
 * Shows help pages in a WebView, first requesting a server page and then the bundled asset page.
 * HelpWebViewClient writes the app version into the page element with id app_version after each
 * page finishes. It falls back to the asset page when a non-file URL fails, and it hands tel: and
 * mailto: links to other apps. AboutUsWebViewClient does the same version writing and link
 * handling, but has no error fallback. A Back menu item finishes the activity.
 */
package com.galrolix.module.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrolix.bases.BaseActivity;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AppUtil;

public class HelpActivity extends BaseActivity {

    private final String CON_SERVER_HELP_URL = "http://www.app-vendor.example/android/finance_manager/version/help/help.html";
    private final String CON_LOCAL_HELP_URL = "file:///android_asset/help/help.html";

    // ================================================
    // Instance fields
    // ================================================
    private final int ID_BACK = Menu.FIRST;
    /**
     * Both client classes call loadUrl on this field rather than on the view passed to their
     * callbacks.
     */
    private WebView mHelpContent;

    // ================================================
    // Override BaseActivity's methods
    // ================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.help);
        setTitle(R.string.help_module_title);

        mHelpContent = (WebView) findViewById(R.id.helpContent);
        // JavaScript must be on, or the version script injected in onPageFinished would not run.
        mHelpContent.getSettings().setJavaScriptEnabled(true);
        mHelpContent.setWebViewClient(new HelpWebViewClient());

        loadHelp();

        super.onCreate(savedInstanceState);
    }

    private void loadHelp() {

        mHelpContent.loadUrl(CON_SERVER_HELP_URL);
        mHelpContent.loadUrl(CON_LOCAL_HELP_URL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item uses Menu.FIRST as its ID, and onMenuItemSelected matches on that ID to finish.
        menu.add(Menu.NONE, ID_BACK, Menu.NONE, R.string.menu_bar_text_back).setIcon(R.drawable.back);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case ID_BACK:
            // After finishing, the item is still passed to super, so the base class handling runs
            // as well.
            finish();
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    // ================================================
    // Inner class
    // ================================================
    final class HelpWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            String version = AppUtil.getApplicationVersionName(HelpActivity.this);
            // The version is placed inside a single-quoted JavaScript string; version "1.2" gives
            // x.innerHTML='1.2'. The try/catch keeps pages without an app_version element from
            // throwing.
            String script = "try { x=document.getElementById('app_version');x.innerHTML='" + version + "'; }catch(ex){}";
            mHelpContent.loadUrl("javascript:" + script);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (failingUrl.contains("file://") == false)
                mHelpContent.loadUrl(CON_LOCAL_HELP_URL);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean shouldOverrideUrlLoading = false;
            // tel: and mailto: links are handed to an ACTION_VIEW intent, and returning true keeps
            // the WebView from loading them. Every other URL gets the default decision.
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                shouldOverrideUrlLoading = true;
            } else {
                shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            }

            return shouldOverrideUrlLoading;
        }
    }

    /**
     * This client has the same version injection and link routing as HelpWebViewClient but no
     * onReceivedError fallback.
     */
    final class AboutUsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            String version = AppUtil.getApplicationVersionName(HelpActivity.this);
            String script = "try { x=document.getElementById('app_version');x.innerHTML='" + version + "'; }catch(ex){}";
            mHelpContent.loadUrl("javascript:" + script);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean shouldOverrideUrlLoading = false;
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                shouldOverrideUrlLoading = true;
            } else {
                shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            }

            return shouldOverrideUrlLoading;
        }
    }
}
