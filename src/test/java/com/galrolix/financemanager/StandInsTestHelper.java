package com.galrolix.financemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import com.galrolix.pdfplugin.PDFPluginService;
import com.galrolix.pdftool.InvokePDFPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

/**
 * Installs the PDF plug-in stand-in with Robolectric, and waits for the app's background work
 * (AsyncTask threads, timers) by idling the main looper until a condition holds.
 */
public class StandInsTestHelper {
    /** The plug-in's package, as the market link in GalrolixConfiguration names it. */
    public static final String PDF_PLUGIN_PACKAGE = "com.galrolix.docplugin";

    /**
     * Registers PDFPluginService as the installed plug-in: a package manager entry for its action
     * and category (PluginUtil.hasPlugin) and its binder for InvokePDFPlugin's bindService.
     */
    public static void installPdfPlugin() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(PDF_PLUGIN_PACKAGE, PDFPluginService.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        IntentFilter filter = new IntentFilter(InvokePDFPlugin.GALROLIX_PDF_PLUGIN_ACTION);
        filter.addCategory(InvokePDFPlugin.GALROLIX_PDF_PLUGIN_CATEGORY);
        packageManager.addIntentFilterForService(component, filter);

        Intent bind = new Intent(InvokePDFPlugin.GALROLIX_PDF_PLUGIN_ACTION);
        bind.addCategory(InvokePDFPlugin.GALROLIX_PDF_PLUGIN_CATEGORY);
        bind.setComponent(component);
        IBinder binder = Robolectric.buildService(PDFPluginService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
    }

    /** Idles the main looper until done returns non-null (or timeoutMs passes) and returns it. */
    public static <T> T idleUntil(long timeoutMs, Callable<T> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = done.call();
            if (result != null || System.currentTimeMillis() > end) {
                return result;
            }
            Thread.sleep(5);
        }
    }
}
