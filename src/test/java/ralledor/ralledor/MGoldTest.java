/*
 * Robolectric tests of MGold, which shows the portal in a WebView and plays channels in a
 * VideoView. Before each test the local Site server runs and a known "kadi"/"sifre" pair is saved,
 * and MGold builds its login URL from that pair. The tests stand in for the page by calling the
 * WebView client's callbacks directly. Start.loadPortal does the real fetch, keeping the session
 * cookie and reporting the page as finished. They cover the status panel, a missing network, link
 * routing, playback and its errors, back handling, the about menu and recreation.
 */
package ralledor.ralledor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MGoldTest {
    /**
     * Equal to the server's own portal base, so channel URLs built from it are ones the server
     * answers.
     */
    private static final String PORTAL = "https://m.webtv-portal.example/webtv/";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can recreate the activity that portal() built last.
     */
    private ActivityController<MGold> controller;

    @Before
    public void setUp() throws Exception {
        Site.start();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("kadi", "demo").putString("sifre", "demo123").commit();
    }

    @After
    public void tearDown() {
        // site.panel is a JVM-wide property, so it is cleared after every test and the next test
        // sees the default panel value.
        System.clearProperty("site.panel");
    }

    private MGold portal() {
        // setup() runs create, start and resume, so the login URL is already loaded and the
        // startup checks have begun by the time this returns.
        controller = Robolectric.buildActivity(MGold.class, new Intent(app, MGold.class)).setup();
        return controller.get();
    }

    private static WebView web(MGold portal) {
        return portal.findViewById(R.id.sitelink);
    }

    private static String shownPage(MGold portal) {
        // Content the app passed as data rather than as a URL, which is how its notice pages
        // appear; it is null while only URLs were loaded.
        return shadowOf(web(portal)).getLastLoadData().data;
    }

    private static VideoView video(MGold portal) {
        return portal.findViewById(R.id.surface_view);
    }

    private static void tap(MGold portal, String channel) {
        // Acts as a tap on a channel link by offering its play URL to the client, as the WebView
        // would before it navigates.
        shadowOf(web(portal)).getWebViewClient().shouldOverrideUrlLoading(web(portal), PORTAL + "oynat.php?id=" + channel);
    }

    private static boolean plays(MGold portal, String stream) throws InterruptedException {
        // Polled because the stream lookup finishes off the main thread; for example,
        // "kanal1.m3u8" must appear under the portal's yayin path.
        return Start.waitFor(() -> ("https://m.webtv-portal.example/yayin/" + stream).equals(shadowOf(video(portal)).getVideoURIString()));
    }

    /**
     * Gives background work one second and then runs the main looper once; it is used where
     * nothing is expected to happen, so there is no condition to poll.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusPanelAtZeroDisablesTheApp() throws Exception {
        MGold running = portal();
        idle();
        // With the panel at its default of 1, neither that toast nor a notice page loaded as data
        // appears.
        assertNotEquals("Uygulama Devredışı!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web(running)).getLastLoadData());
        // At 0 the check, which finishes in the background, makes the app show a notice page and a
        // toast, so the test polls for the page.
        System.setProperty("site.panel", "0");
        MGold disabled = portal();
        assertTrue(Start.waitFor(() -> shadowOf(web(disabled)).getLastLoadData() != null));
        assertEquals("Uygulama Devredışı!", ShadowToast.getTextOfLatestToast());
        assertTrue(shownPage(disabled).contains("devredışı bırakıldı"));
    }

    @Test
    public void portalLogsInWithTheSavedPair() throws Exception {
        // Non-ASCII letters and a space test the URL encoding: ş becomes %C5%9F and the space
        // becomes %20, not +.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kadi", "ayşe").putString("sifre", "gizli şifre").commit();
        MGold portal = portal();
        assertEquals(PORTAL + "mlogin23.php?login=1&username=ay%C5%9Fe&password=gizli%20%C5%9Fifre", shadowOf(web(portal)).getLastLoadedUrl());
        // A dialog is shown while the login page loads, and onPageFinished dismisses it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web(portal)).getWebViewClient().onPageFinished(web(portal), PORTAL + "mlogin23.php");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkShowsTheCountdown() {
        // With no active network the app shows a toast at once and, once the looper runs, a notice
        // page, without ever loading the login URL.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MGold portal = portal();
        assertEquals("İnternet Bağlantınız Bulunamadı!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(portal).contains("İnternet bağlantınızı tespit edemedik"));
        assertNull(shadowOf(web(portal)).getLastLoadedUrl());
    }

    @Test
    public void portalLinksGoWhereTheyBelong() {
        MGold portal = portal();
        WebViewClient client = shadowOf(web(portal)).getWebViewClient();
        String login = shadowOf(web(portal)).getLastLoadedUrl();
        // Ad links are intercepted (true). First a notice page appears, then a task delayed by up
        // to 7 seconds shows a toast and opens the link as an intent, and the WebView's last URL
        // stays the login URL.
        assertTrue(client.shouldOverrideUrlLoading(web(portal), "https://adf.ly/reklam"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownPage(portal).contains("Reklamın açılmasına"));
        assertNull(shadowOf(portal).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Reklamı geçtikten sonra uygulamaya dönebilirsiniz!", ShadowToast.getTextOfLatestToast());
        assertEquals(login, shadowOf(web(portal)).getLastLoadedUrl());
        assertEquals("https://adf.ly/reklam", shadowOf(portal).getNextStartedActivity().getDataString());
        // Links to the gift-code host go straight to an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web(portal), "https://hediyekodual.com/kod");
        Intent gift = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gift.getAction());
        assertEquals("https://hediyekodual.com/kod", gift.getDataString());
        // Portal pages are loaded in the WebView itself and start no intent.
        client.shouldOverrideUrlLoading(web(portal), PORTAL + "kanallar.php");
        assertEquals(PORTAL + "kanallar.php", shadowOf(web(portal)).getLastLoadedUrl());
        assertNull(shadowOf(portal).getNextStartedActivity());
    }

    @Test
    public void channelLinksPlayTheirStream() throws Exception {
        MGold portal = portal();
        // Loads the login page for real, so the server's session cookie is in CookieManager before
        // any tap.
        Start.loadPortal(web(portal));
        String[] streams = {"kanal1.m3u8", "kanal2.mp4", "kanal3.mkv"};
        for (int i = 0; i < streams.length; i++) {
            tap(portal, String.valueOf(i + 1));
            assertTrue(streams[i], plays(portal, streams[i]));
            assertEquals(View.VISIBLE, video(portal).getVisibility());
            assertTrue(video(portal).isPlaying());
            assertEquals("Yayın açılıyor, lütfen bekleyin!", ShadowToast.getTextOfLatestToast());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portal.getRequestedOrientation());
            // While a channel plays, the WebView's touch listener consumes touches (returns true);
            // after an error it lets them through.
            assertTrue(shadowOf(web(portal)).getOnTouchListener().onTouch(web(portal), null));
        }
        // A player error (what 1, extra 0) hides the video and gives the orientation back to the
        // user.
        shadowOf(video(portal)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, video(portal).getVisibility());
        assertEquals("Kanalın yayını geçici olarak kapalı!", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, portal.getRequestedOrientation());
        assertFalse(shadowOf(web(portal)).getOnTouchListener().onTouch(web(portal), null));
    }

    @Test
    public void channelPlaysWithTheSessionCookieOfTheTap() throws Exception {
        MGold portal = portal();
        // The server never issued this session, so the play page has no stream: nothing plays and
        // the video stays hidden.
        CookieManager.getInstance().setCookie(PORTAL, "oturum=eski");
        tap(portal, "1");
        idle();
        assertNull(shadowOf(video(portal)).getVideoURIString());
        assertEquals(View.GONE, video(portal).getVisibility());
        CookieManager.getInstance().removeAllCookies(null);
        tap(portal, "1");
        // With no cookie the lookup fails as well. Each failed tap logs the checked message under
        // tag gg, so two entries show that both taps were handled.
        assertTrue(Start.waitFor(() -> ShadowLog.getLogsForTag("gg").stream().filter(log -> log.msg.equals("m3 bulunamadı")).count() == 2));
        // Only after the login page sets a fresh session does the same tap play, so the cookie
        // used is the one present at the time of the tap.
        Start.loadPortal(web(portal));
        tap(portal, "1");
        assertTrue(plays(portal, "kanal1.m3u8"));
    }

    @Test
    public void pageLoadErrorIsToasted() {
        MGold portal = portal();
        shadowOf(web(portal)).getWebViewClient().onReceivedError(web(portal), -2, "net::ERR", PORTAL);
        assertEquals("Site Yüklenemedi!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStopsTheChannelThenGoesBack() throws Exception {
        MGold portal = portal();
        Start.loadPortal(web(portal));
        tap(portal, "2");
        assertTrue(plays(portal, "kanal2.mp4"));
        // Adds a second history entry so that there is a page to go back to.
        shadowOf(web(portal)).pushEntryToHistory(PORTAL + "kanallar.php");
        // The first back only stops the channel: the video is stopped and hidden, the orientation
        // is reset, and the WebView stays on its page.
        portal.onBackPressed();
        assertFalse(video(portal).isPlaying());
        assertEquals(View.GONE, video(portal).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, portal.getRequestedOrientation());
        assertEquals(PORTAL + "kanallar.php", web(portal).getUrl());
        assertTrue(web(portal).canGoBack());
        // The second back, with no channel playing, calls goBack once and returns to the login
        // page.
        portal.onBackPressed();
        assertEquals(1, shadowOf(web(portal)).getGoBackInvocations());
        assertTrue(web(portal).getUrl().startsWith(PORTAL + "mlogin23.php"));
    }

    @Test
    public void aboutMenuShowsTheAboutDialog() {
        MGold portal = portal();
        assertTrue(shadowOf(portal).clickMenuItem(R.id.hakkinda));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Bu uygulama MGold IPTV websitesi için yazılmış"));
        assertEquals("Hakkında", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void recreatedPortalKeepsItsHistoryAndLoadsLinks() throws Exception {
        Start.loadPortal(web(portal()));
        shadowOf(web(controller.get())).pushEntryToHistory(PORTAL + "kanallar.php");
        // recreate() saves and restores the activity; the WebView's page and its back history
        // survive, and its new client still loads portal links inside the WebView.
        MGold recreated = controller.recreate().get();
        assertEquals(PORTAL + "kanallar.php", web(recreated).getUrl());
        assertTrue(web(recreated).canGoBack());
        shadowOf(web(recreated)).getWebViewClient().shouldOverrideUrlLoading(web(recreated), PORTAL + "kanal.php?id=2");
        assertEquals(PORTAL + "kanal.php?id=2", shadowOf(web(recreated)).getLastLoadedUrl());
    }
}
