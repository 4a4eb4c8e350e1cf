package com.galrolix.module.reports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test support for the reports: Robolectric's own TabHost shadow keeps tabs in a list and never
 * shows their content, so these empty shadows (given in robolectric.properties) let Android's
 * real TabHost and TabSpec code run; settle() idles the main looper until no loading dialog of a
 * module's AsyncTask is left showing.
 */
public final class ReportsTestSupport {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof ProgressDialog) || !d.isShowing()) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
