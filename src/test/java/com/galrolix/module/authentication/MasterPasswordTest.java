/*
 * Exercises the master password from start to finish. The define screen, reached from Settings, is
 * built from the intent the main activity recorded; its Save either shows a mismatch alert or
 * stores the password through CredentialHelper. A later start of the app then records an intent
 * for MasterLoginActivity, which only the right password lets past. The helpers openDefine, save,
 * loginScreen and login each idle the looper or build the next activity from the recorded intent,
 * so the tests chain screens the way a user would. Further cases cover a clear-text password being
 * accepted and rehashed, Back on the login, removing the lock with empty fields, and LoginDialog's
 * two buttons.
 */
package com.galrolix.module.authentication;

import static com.galrolix.module.ModuleUi.idle;
import static com.galrolix.module.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galrolix.financemanager.AppStartTest;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Master password: Settings > Master password, and the login a new start asks for. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {

    /**
     * Robolectric records the started intent without launching it, so the activity is built from
     * that intent, and setup takes it through create, start and resume.
     */
    private static DefineMasterPasswordActivity openDefine(FinanceManagerActivity main) {
        click(open(main), R.string.master_password);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DefineMasterPasswordActivity.class, next).setup().get();
    }

    private static void save(DefineMasterPasswordActivity define, String password, String confirmation) {
        ((EditText) define.findViewById(R.id.editTextNewPassword)).setText(password);
        ((EditText) define.findViewById(R.id.editTextConfirmNewPassword)).setText(confirmation);
        define.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    /** The login screen the main screen asked for, or null. */
    private static MasterLoginActivity loginScreen(FinanceManagerActivity main) {
        // getNextStartedActivity takes the recorded intent off the queue, so null here means main
        // has started nothing new since the last call.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(MasterLoginActivity.class, next).setup().get();
    }

    private static void login(MasterLoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        idle();
    }

    @Test
    public void definesOnlyMatchingPasswordsAndShowsThemOnRequest() throws Exception {
        DefineMasterPasswordActivity define = openDefine(AppStartTest.startApp());
        EditText first = define.findViewById(R.id.editTextNewPassword);
        // The input type before the checkbox is the hidden one, and ticking the checkbox twice
        // must restore exactly this value.
        int hidden = first.getInputType();
        define.findViewById(R.id.checkBoxShowPassword).performClick();
        assertNotEquals(hidden, first.getInputType());
        // Showing the password switches the class bits to plain text, and the confirmation field
        // must take the same input type.
        assertEquals(InputType.TYPE_CLASS_TEXT, first.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(first.getInputType(),
                ((EditText) define.findViewById(R.id.editTextConfirmNewPassword)).getInputType());
        define.findViewById(R.id.checkBoxShowPassword).performClick();
        assertEquals(hidden, first.getInputType());

        // A confirmation one letter short must keep the screen open and leave no password saved.
        save(define, "s3cret", "s3cre");
        assertEquals(define.getString(R.string.passwords_do_not_match), okAlert());
        assertFalse(define.isFinishing());
        assertTrue(CredentialHelper.getInstance().isSavedPasswordEmpty());

        save(define, "s3cret", "s3cret");
        assertTrue(define.isFinishing());
        assertTrue(CredentialHelper.getInstance().isPasswordCorrect("s3cret"));
        assertTrue(CredentialHelper.getInstance().wasLoggedin());
        // What CredentialHelper keeps must not contain the clear text, e.g. "s3cret" may not
        // appear as a substring of the stored value.
        String kept = CredentialHelper.getInstance().getSavedPassword();
        assertFalse(kept, kept.contains("s3cret"));
    }

    @Test
    public void newStartAsksForThePasswordAndOnlyTheRightOneLetsIn() throws Exception {
        save(openDefine(AppStartTest.startApp()), "s3cret", "s3cret");

        // A new start with a saved password clears the logged-in flag and records a login intent.
        FinanceManagerActivity main = AppStartTest.startApp();
        assertFalse(CredentialHelper.getInstance().wasLoggedin());
        MasterLoginActivity login = loginScreen(main);
        EditText field = login.findViewById(R.id.editTextPassword);
        // Case matters: "S3CRET" is refused, the field is emptied and the login stays open.
        login(login, "S3CRET");
        assertEquals("", field.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(CredentialHelper.getInstance().wasLoggedin());

        login(login, "s3cret");
        assertTrue(login.isFinishing());
        // After leaving and returning, no new login intent is recorded, so one successful login
        // holds for the running activity.
        leaveAndReturn(main);
        assertNull(loginScreen(main));
        assertFalse(main.isFinishing());

        // A password kept in clear by an earlier version still lets in, and is then kept hashed.
        main.getSharedPreferences(CredentialHelper.class.getName(), Context.MODE_PRIVATE).edit()
                .putString("PASSWORD", "old").commit();
        // A new start makes CredentialHelper read the clear-text value written straight into its
        // preferences.
        main = AppStartTest.startApp();
        login(loginScreen(main), "old");
        assertTrue(CredentialHelper.getInstance().wasLoggedin());
        // The kept value no longer equals the clear text yet still matches it, so it was rewritten
        // after the login.
        assertNotEquals("old", CredentialHelper.getInstance().getSavedPassword());
        assertTrue(CredentialHelper.getInstance().isPasswordCorrect("old"));
    }

    @Test
    public void backOnTheLoginClosesEveryScreen() throws Exception {
        save(openDefine(AppStartTest.startApp()), "s3cret", "s3cret");
        FinanceManagerActivity main = AppStartTest.startApp();
        MasterLoginActivity login = loginScreen(main);
        // Advances the main looper's clock by a second before sending a full Back press, down and
        // up, to the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(login.isFinishing());
        leaveAndReturn(main);
        // Back on the login finishes the login and, once main is shown again, the main activity as
        // well.
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyPasswordsRemoveTheLock() throws Exception {
        FinanceManagerActivity main = AppStartTest.startApp();
        assertNull(loginScreen(main));
        save(openDefine(main), "s3cret", "s3cret");
        // Saving two empty fields over an existing password clears it, so a new start records no
        // login intent.
        save(openDefine(main), "", "");
        assertTrue(CredentialHelper.getInstance().isSavedPasswordEmpty());
        assertNull(loginScreen(AppStartTest.startApp()));
    }

    @Test
    public void loginDialogShowsItsFormAndBothButtonsCloseIt() throws Exception {
        FinanceManagerActivity main = AppStartTest.startApp();
        // Each button gets a fresh dialog, because pressing either one closes the dialog it
        // belongs to.
        for (int button : new int[] {R.id.login_form_login, R.id.login_form_cancel}) {
            LoginDialog dialog = new LoginDialog(main);
            dialog.show();
            assertTrue(dialog.isShowing());
            assertEquals(dialog, ShadowDialog.getLatestDialog());
            dialog.findViewById(button).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
    }
}
