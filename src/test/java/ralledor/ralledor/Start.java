/*
 * Helpers shared by the app's Robolectric tests, plus one scripted run. launcher() and open()
 * start the activity an intent names through Robolectric's full lifecycle. waitFor() runs the main
 * looper so that results posted by background work are delivered, and loadPortal() fetches over
 * HTTP the URL the WebView was last given. start() chains these from login to a playing channel,
 * printing each outcome and stopping at the first one that ends the flow.
 */
package ralledor.ralledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Site;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): starts the stand-in site, then the app from its launcher activity,
 * and does what its user would: types -Dkadi and -Dsifre, taps Giriş, and in MGold taps the
 * channel -Dkanal. It prints what the screen shows, and plays the WebView's part for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Site.start();
        Activity login = open(launcher());
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        email.setText(System.getProperty("kadi", ""));
        password.setText(System.getProperty("sifre", ""));
        login.findViewById(R.id.giris).performClick();
        // The click sets field errors synchronously, so they are read before any waiting; if one
        // is set, no request was made.
        if (email.getError() != null || password.getError() != null) {
            System.out.println("Alan hatası: " + (email.getError() != null ? email.getError() : password.getError()));
            return;
        }
        // giris is enabled again once the request has ended, and the next wait lets either the
        // intent or the dialog arrive. Neither wait's result is checked, so a timeout carries on
        // with nulls.
        waitFor(() -> login.findViewById(R.id.giris).isEnabled());
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (dialog != null) {
            System.out.println("Dialog: " + text(dialog, R.id.alertTitle) + " / " + text(dialog, android.R.id.message));
        }
        // No intent means no login: either the dialog was printed above, or the request failed and
        // only the latest toast, possibly null, is left to report.
        if (next == null) {
            if (dialog == null) {
                System.out.println("Cevap yok: Giriş yeniden etkin, Toast: " + ShadowToast.getTextOfLatestToast());
            }
            return;
        }
        Activity portal = open(next);
        System.out.println("Açılan: " + portal.getClass().getName());
        WebView web = portal.findViewById(R.id.sitelink);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("WebView: " + url);
        String html = loadPortal(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String channel = null;
        // Prints every href in the portal HTML; if several end in id= plus the kanal property, the
        // last one found is tapped.
        for (Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html); link.find(); ) {
            System.out.println("Kanal: " + link.group(1));
            if (link.group(1).endsWith("id=" + System.getProperty("kanal"))) {
                channel = link.group(1);
            }
        }
        if (channel != null) {
            client.shouldOverrideUrlLoading(web, channel);
            VideoView video = portal.findViewById(R.id.surface_view);
            // The stream lookup is asynchronous, so the player URI is polled; plays is false if
            // none appears in time.
            boolean plays = waitFor(() -> shadowOf(video).getVideoURIString() != null);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Oynatılan: " + (plays ? shadowOf(video).getVideoURIString() : "yok"));
        }
    }

    static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        // Class.forName loads the activity class that the component names; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Plays the WebView's part: loads the page that the app gave it, keeps its cookie, tells the app it finished. */
    static String loadPortal(WebView web) throws Exception {
        // If the app has not loaded a URL yet, url is null and new URL throws.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), UTF_8);
        // Storing the cookie under the page URL is what lets the app's later requests carry the
        // session.
        if (page.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(url, page.getHeaderField("Set-Cookie"));
        }
        // Pushing the page into history makes getUrl and canGoBack reflect it, and onPageFinished
        // lets the app react as it would after a real load, for example by closing its dialog.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return html;
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested right after each idle, so callbacks that background threads
        // posted have already run; the 50 ms sleep lets those threads progress. A timeout returns
        // false, and callers decide whether to assert on it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
