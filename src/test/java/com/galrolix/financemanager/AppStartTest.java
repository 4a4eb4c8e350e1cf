/*
 * Drives the app through Robolectric with native graphics. startApp starts the two local servers,
 * lets the splash timer run in real time while idling the main looper, and builds the main screen
 * from the intent the splash fired. The tests share the database that the application's onCreate
 * set up through the SQLiteDB singleton.
 */
package com.galrolix.financemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrolix.database.DbHelper;
import com.galrolix.database.SQLiteDB;
import com.galrolix.module.ads.AdsDocumentServer;
import com.galrolix.module.splash.SplashActivity;
import com.google.ig.CalculatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: the launcher (SplashActivity) runs its own 3 s timer and
 * intent to FinanceManagerActivity; prints the main screen's title and status line and saves
 * target/screenshot.png. It is the README's start command and the start's test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the launcher and returns the screen its timer opens. */
    public static FinanceManagerActivity startApp() throws Exception {
        CalculatorServer.start();
        AdsDocumentServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Waits up to 100 rounds of 100 ms, about 10 s in all: the sleep lets real time pass for
        // the timer, and idle runs what it posted to the main looper.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash timer starts the main screen", next);
        assertEquals(FinanceManagerActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the splash's own intent, so whatever extras the splash put
        // in reach it.
        FinanceManagerActivity main = Robolectric.buildActivity(FinanceManagerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect. The target directory must
            // already exist, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        StandInsTestHelper.installPdfPlugin();
        FinanceManagerActivity main = startApp();
        String moduleTitle = main.getString(R.string.transaction_module_title);
        // The ads' locations follow the module's title once the ads document is in.
        StandInsTestHelper.idleUntil(5000, () -> main.getTitle().length() > moduleTitle.length() ? true : null);
        TextView status = main.findViewById(R.id.text_status);
        System.out.println("Title: " + main.getTitle());
        System.out.println("Status: " + status.getText());
        screenshot(main, "target/screenshot.png");
        System.out.println("Screenshot: target/screenshot.png");
        // Only the prefix is checked, so whatever the ads add after the module title does not fail
        // the test.
        assertTrue(main.getTitle().toString().startsWith(moduleTitle));
    }

    /**
     * Returns the first column of the first row, so sql must be a single-value query such as a
     * count.
     */
    private static int count(String sql) {
        Cursor cursor = SQLiteDB.getInstance().rawQuery(sql, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void newInstallIsMigratedOnceToSchemaVersion1() {
        // The application's start has copied the bundled database and migrated it.
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication(), SQLiteDB.getInstance());
        assertFalse("schema version 1 is read back", dbHelper.needDbMigration());
        int units = count("SELECT count(*) FROM units");
        assertTrue(units > 0);

        // A second start finds the database in place and migrates nothing.
        ((FinanceManagerApp) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(units, count("SELECT count(*) FROM units"));
        assertEquals(1, count("SELECT count(*) FROM settings"));
    }

    @Test
    public void backOnTheRootModuleExits() throws Exception {
        FinanceManagerActivity main = startApp();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Back from the main screen ends the splash too; a splash closed within its 3 s opens nothing. */
    @Test
    public void splashEndsWithTheMainScreenOrAlone() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntentForResult next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivityForResult();
        }
        // startActivity reports request code -1, so a code of 0 or more shows that the splash used
        // startActivityForResult.
        assertTrue("the main screen is started for its result", next.requestCode >= 0);
        // Returning RESULT_CANCELED, as back on the main screen does, must make the splash finish.
        shadowOf(splash).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());

        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        closed.pause().stop().destroy();
        // 3.5 s is past the splash's 3 s timer, so an intent would already have been started if
        // destroying the splash did not stop it.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(closed.get()).getNextStartedActivityForResult());
    }
}
