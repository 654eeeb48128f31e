/*
 * Robolectric tests of the login screen, each screen opened through the app's launcher intent.
 * They check that a saved "kadi"/"sifre" pair prefills the fields, that empty fields are refused
 * before any request, and that the image and the register button open browser links. They also
 * check how a login against the local Site server ends: a known pair opens MGold and is saved, a
 * wrong one shows an alert, and no answer or an error page enables giris again.
 */
package ralledor.ralledor;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Robolectric gives each test a fresh application, so this store starts empty, which
     * emptyFieldsAreRefusedBeforeAnyRequest relies on when it finds no "kadi" key.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static LoginActivity launch() throws Exception {
        return (LoginActivity) Start.open(Start.launcher());
    }

    /**
     * Opens a new login screen, types the pair and clicks giris. Any request the click starts goes
     * on after this returns, so callers poll for its outcome.
     */
    private LoginActivity login(String user, String password) throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.giris).performClick();
        return login;
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldsShowTheSavedPair() throws Exception {
        LoginActivity empty = launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, empty.getRequestedOrientation());
        assertEquals("", text(empty, R.id.email));
        assertEquals("", text(empty, R.id.password));
        // commit() writes before it returns, so the second launch reads the pair; the first launch
        // shows that the fields stay empty when nothing is saved.
        preferences.edit().putString("kadi", "demo").putString("sifre", "demo123").commit();
        LoginActivity saved = launch();
        assertEquals("demo", text(saved, R.id.email));
        assertEquals("demo123", text(saved, R.id.password));
    }

    @Test
    public void facebookImageAndRegisterButtonOpenTheBrowser() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.imageView2).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/examplepage/", facebook.getDataString());
        login.findViewById(R.id.kayit).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://m.streaming.example/webtv/kayit.php", register.getDataString());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        LoginActivity noUser = login("", "demo123");
        assertEquals("Lütfen kullanıcı adınızı giriniz", ((EditText) noUser.findViewById(R.id.email)).getError().toString());
        // giris stays enabled after a refused field, unlike a real submit, which disables it at
        // once.
        assertTrue(noUser.findViewById(R.id.giris).isEnabled());
        LoginActivity noPassword = login("demo", "");
        assertNull(((EditText) noPassword.findViewById(R.id.email)).getError());
        assertEquals("Lütfen şifrenizi giriniz", ((EditText) noPassword.findViewById(R.id.password)).getError().toString());
        assertTrue(noPassword.findViewById(R.id.giris).isEnabled());
        // No "kadi" key was stored, so neither refusal got as far as the request.
        assertFalse(preferences.contains("kadi"));
    }

    @Test
    public void knownPairOpensThePortalAndIsSaved() throws Exception {
        Site.start();
        LoginActivity login = login("demo", "demo123");
        // This is checked right after the click, before the looper runs, so the click handler
        // itself disables giris; it stays disabled until the request ends.
        assertFalse(login.findViewById(R.id.giris).isEnabled());
        // The answer comes from background work, so the looper is polled until MGold's start is
        // recorded; peek leaves the intent for the next line to take.
        assertTrue(Start.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(MGold.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Start.waitFor(() -> login.findViewById(R.id.giris).isEnabled()));
        assertEquals("demo", preferences.getString("kadi", null));
        assertEquals("demo123", preferences.getString("sifre", null));
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        Site.start();
        LoginActivity login = login("demo", "yanlis");
        // A refused pair ends in an alert dialog; giris is enabled again and no activity is
        // started.
        assertTrue(Start.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hata!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Kullanıcı adınız veya şifreniz yanlış!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(login.findViewById(R.id.giris).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noAnswerOrAnErrorPageEnablesGirisAgain() throws Exception {
        // Site.stop() closes the local servers, so the request cannot connect. The app then only
        // enables giris again, with no dialog and no started activity.
        Site.stop();
        try {
            LoginActivity login = login("demo", "demo123");
            Button giris = login.findViewById(R.id.giris);
            assertFalse(giris.isEnabled());
            assertTrue(Start.waitFor(giris::isEnabled));
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // Restarted in finally, so the rest of this test and later tests find the server
            // running even after a failed assertion.
            Site.start();
        }
        // With site.api at 0 the login endpoint answers an HTML page instead of JSON, and the app
        // reports that with a toast. The property is JVM-wide, so it is cleared in finally.
        System.setProperty("site.api", "0");
        try {
            LoginActivity login = login("demo", "demo123");
            assertTrue(Start.waitFor(() -> login.findViewById(R.id.giris).isEnabled()));
            assertEquals("Site Yüklenemedi!", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            System.clearProperty("site.api");
        }
    }
}
