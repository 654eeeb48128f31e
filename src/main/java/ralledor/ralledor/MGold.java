/*
 * Wraps a website's mobile login page in a full-screen WebView and plays video streams it finds in
 * that site's pages. onCreate starts a background status check that can show a 30-second countdown
 * and then end the process. It then either loads the login page with stored credentials or, with
 * no network, shows a countdown before exiting. The WebView client routes each navigation: four
 * listed hosts get a 7-second notice and an external browser, two others go straight to the
 * browser, pages whose address contains "oynat.php" are fetched with the WebView's cookies on a
 * worker thread and scanned for stream URLs, and the rest load in place. A found stream plays in
 * the VideoView in landscape while the WebView's touches are swallowed; an error, a back press or
 * the catch path hides the video and restores touches.
 */
package ralledor.ralledor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Single activity holding the WebView, the overlaying VideoView and the exit paths. The menu and
 * back handling below share the two view fields with the navigation code in onCreate.
 */
public class MGold extends AppCompatActivity {
    /**
     * Looked up again with findViewById before every use, so it is valid even when no stream has
     * played yet and the field is still null.
     */
    VideoView mVideoView;
    /**
     * Written on the UI thread just before the stream worker starts and read by that worker for
     * its Cookie header, so each "oynat.php" fetch sends the session cookies captured for that
     * exact URL.
     */
    String cookie;
    /**
     * Assigned only after the status thread starts; posted countdowns can still use it because
     * they run on the main thread after onCreate returns.
     */
    WebView webV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, otherwise the window throws
        // when the content is set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mgold);
        // Must exist before the CookieSyncManager.getInstance().sync() call in the stream branch,
        // which expects an instance already created.
        CookieSyncManager.createInstance(this);
        // Created on the main thread, so runnables posted from the status thread run on the UI
        // thread, where Toast, CountDownTimer and the WebView may be used.
        final Handler handler = new Handler();
        // Network work cannot run on the main thread, so the status request runs here. Only an
        // exact "0" reply disables the app; any other reply, or an IOException, leaves it running.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest req = null;
                try {
                    req= new HttpRequest("http://status-panel.example/gonderbildir/admin/durum.php");
                    String cikti = req.prepare().sendAndReadString();
                    // Collapses runs of CR/LF into one space and trims, so a reply of "0\r\n"
                    // compares equal to "0".
                    cikti = cikti.replaceAll("[\r\n]+", " ").trim();
                    System.out.println(cikti);
                    if(cikti.equals("0"))//durum kontrol
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Uygulama Devredışı!", Toast.LENGTH_LONG).show();
                            }
                        });

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Ticks once a second for 30 seconds. Each tick shows the
                                // remaining whole seconds, and the finish ends the whole process
                                // rather than only this activity.
                                new CountDownTimer(30000, 1000) {

                                    public void onTick(long milisUntilFinished) {
                                        // Integer division floors the remaining time: 29,999 ms
                                        // shows 29, so the counter starts at 29 or 30 depending on
                                        // tick timing and reaches 0 on the last tick.
                                        String hata = "<html><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><br/><div align='center' id='zaman'><h1>Uygulama yönetici tarafından geçici olarak devredışı bırakıldı.<br/>Otomatik kapanmasına<br/>" + milisUntilFinished / 1000 + "<br/>Saniye kaldı.</h1></br></div></html>";
                                        // loadData replaces whatever page was showing, so the
                                        // disabled notice covers the site until the process exits.
                                        webV.loadData(hata, "text/html; charset=utf-8", "utf-8");
                                    }

                                    public void onFinish() {
                                        System.exit(0);
                                    }
                                }.start();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        webV = findViewById(R.id.sitelink);
        // JavaScript and DOM storage are enabled because the site's pages depend on them. The
        // cache mode serves cached copies even when they are stale and goes to the network only on
        // a cache miss.
        WebSettings webSettings = webV.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webV.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // A fixed desktop browser user agent replaces the WebView default, so the server sees
        // every request as coming from that desktop browser.
        String ua = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36";
        webV.getSettings().setUserAgentString(ua);
        webV.getSettings().setAppCacheEnabled(true);
        webV.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);

        // Without an active or connecting network none of the site setup runs; the else branch
        // only shows a countdown and exits.
        if (kontroledek()) {
            // Indeterminate, shown at once, and dismissed by onPageFinished once the first page
            // completes.
            final ProgressDialog progressDialog = ProgressDialog.show(MGold.this, "MGold IPTV", "Site yükleniyor...", true);
            webV.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        // Plain substring tests, so a listed host name appearing anywhere in the
                        // URL, including its query, selects this branch.
                        if (url.contains("link.tl") || url.contains("bc.vc") || url.contains("adf.ly") || url.contains("adfoc.us"))
                        {
                            // Seven one-second ticks show a notice counting down. At the end, the
                            // login page is reloaded with stored credentials and the intercepted
                            // URL is handed to another app through ACTION_VIEW.
                            new CountDownTimer(7000, 1000) {
                                public void onTick(long milisUntilFinished) {
                                    String hata = "<html><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><br/><div align='center' id='zaman'><h1>Açılacak reklamı geçtikten sonra uygulamada krediniz tanımlanacaktır. Reklamın açılmasına <br/><br/>" + milisUntilFinished / 1000 + "<br/>Saniye kaldı.</h1></br></div></html>";
                                    webV.loadData(hata, "text/html; charset=utf-8", "utf-8");
                                }

                                public void onFinish() {

                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    // Both values fall back to the same placeholder text when
                                    // nothing is stored, so an unregistered user still sends a
                                    // login request, with that placeholder as username and
                                    // password.
                                    String kadi = sharedPreferences.getString("kadi", "Kayıt Yok");
                                    String sifre = sharedPreferences.getString("sifre", "Kayıt Yok");
                                    Log.e("gg", kadi);
                                    // Uri.encode escapes reserved characters so a credential
                                    // cannot break the query: a name "a&b" is sent as "a%26b"
                                    // instead of starting a new parameter.
                                    webV.loadUrl("https://m.webtv-portal.example/webtv/mlogin23.php?login=1&username="+Uri.encode(kadi)+"&password="+Uri.encode(sifre));
                                    Toast.makeText(getApplicationContext(), "Reklamı geçtikten sonra uygulamaya dönebilirsiniz!", Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(i);
                                }
                            }.start();
                        }
                        else if(url.contains("hediyekodual.com") || url.contains("sonteklif.com"))
                        {
                            // These hosts are opened only in an external app; the WebView stays on
                            // its current page.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                        else if(url.contains("oynat.php"))
                        {

                            // Pushes the WebView's in-memory cookies to storage before reading
                            // them, so getCookie returns the session the page just established.
                            CookieSyncManager.getInstance().sync();
                            // Built on the thread calling shouldOverrideUrlLoading, which is the
                            // WebView's UI thread, so the worker can post view changes back to it.
                            final Handler uiHandler = new Handler();
                            cookie = CookieManager.getInstance().getCookie(url);
                            // OkHttp calls block, so the page is fetched on its own thread.
                            // Nothing it finds touches views directly; every view change goes
                            // through uiHandler.
                            final Thread videoThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    OkHttpClient client = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .addHeader("Cookie", cookie == null ? "" : cookie)
                                            .url(url)
                                            .build();
                                    try {
                                        Response response = client.newCall(request).execute();
                                        // Reads the whole body into one string so the three
                                        // patterns can scan it.
                                        String html = response.body().string();

                                        String m3u8="m3u8";
                                        String mp4="mp4";
                                        String mkv="mkv";


                                        // Cheap substring pre-check. A page without any of the
                                        // three words skips all regex work and only logs.
                                        if(html.indexOf(m3u8) >= 0 || html.indexOf(mp4) >= 0 || html.indexOf(mkv) >= 0) { //yayın bağlantısı kontrolü
                                            // Lazy match from an "http" to the nearest following
                                            // ".m3u8". For the text "src=http/a/b.m3u8?t=1", group
                                            // 1 is "http/a/b.m3u8", and the query part is dropped.
                                            // The dot does not cross line breaks, so a URL must
                                            // sit on one line.
                                            String pattern = "(http.*?\\.m3u8)";
                                            Pattern r = Pattern.compile(pattern);
                                            Matcher m3u8Matcher = r.matcher(html);
                                            String pattern3 = "(http.*?\\.mp4)";
                                            Pattern r3 = Pattern.compile(pattern3);
                                            final Matcher mp4Matcher = r3.matcher(html);
                                            String pattern4 = "(http.*?\\.mkv)";
                                            Pattern r4 = Pattern.compile(pattern4);
                                            final Matcher mkvMatcher = r4.matcher(html);

                                            // The three kinds are tested one after another, not as
                                            // alternatives. If a page holds both an m3u8 and an
                                            // mp4 link, two setups are posted and run in order, so
                                            // the later setVideoURI replaces the earlier one.
                                            if (m3u8Matcher.find( )) {
                                                // Only the first m3u8 URL in the page is used; later
                                                // matches are ignored.
                                                final String path= m3u8Matcher.group(1);
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try
                                                        {
                                                            Log.d("gg","post çalıştı");
                                                            mVideoView = findViewById(R.id.surface_view);
                                                            mVideoView.setVisibility(View.VISIBLE);
                                                            mVideoView.setVideoURI(Uri.parse(path));
                                                            mVideoView.setMediaController(new MediaController(MGold.this, false));
                                                            mVideoView.requestFocus();
                                                            mVideoView.postInvalidateDelayed(100);
                                                            Toast.makeText(getApplicationContext(), "Yayın açılıyor, lütfen bekleyin!", Toast.LENGTH_LONG).show();
                                                            mVideoView.start();
                                                            // Playback is shown in landscape; the error, catch
                                                            // and back paths switch to portrait and then back to
                                                            // USER to undo this.
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                                                            // Returning true consumes every touch, so the
                                                            // WebView underneath cannot be tapped or scrolled
                                                            // while the video covers it.
                                                            webV.setOnTouchListener(new View.OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    return true;
                                                                }
                                                            });

                                                            // Returning true marks the error handled, so
                                                            // VideoView skips its own error dialog and its
                                                            // completion callback. The handler hides the video,
                                                            // restores orientation, and gives touches back to
                                                            // the WebView.
                                                            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                                @Override
                                                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                                                    mVideoView = findViewById(R.id.surface_view);
                                                                    mVideoView.stopPlayback();
                                                                    mVideoView.setVisibility(View.GONE);
                                                                    Toast.makeText(getApplicationContext(), "Kanalın yayını geçici olarak kapalı!", Toast.LENGTH_LONG).show();
                                                                    // Forcing portrait first snaps the screen out of
                                                                    // landscape; switching to USER then lets rotation
                                                                    // follow the device again.
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                                                    // A listener returning false lets touches reach the
                                                                    // WebView again, undoing the blocking listener set
                                                                    // when playback started.
                                                                    webV.setOnTouchListener(new View.OnTouchListener() {
                                                                        @Override
                                                                        public boolean onTouch(View v, MotionEvent event) {
                                                                            return false;
                                                                        }
                                                                    });
                                                                    return true;

                                                                }
                                                            });
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            webV.setFocusable(true);
                                                            webV.setClickable(true);
                                                            mVideoView.stopPlayback();
                                                            mVideoView.setVisibility(View.GONE);
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                                            Toast.makeText(getApplicationContext(), "Uygulama Devredışı!"+ e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                Log.d("HTML", "kod yok");
                                            }


                                            // Same setup as the m3u8 branch, for the first mp4 URL
                                            // in the page.
                                            if (mp4Matcher.find( )) {
                                                final String path= mp4Matcher.group(1);
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try
                                                        {
                                                            Log.d("gg","post çalıştı");
                                                            mVideoView = findViewById(R.id.surface_view);
                                                            mVideoView.setVisibility(View.VISIBLE);
                                                            mVideoView.setVideoURI(Uri.parse(path));
                                                            mVideoView.setMediaController(new MediaController(MGold.this, false));
                                                            mVideoView.requestFocus();
                                                            mVideoView.postInvalidateDelayed(100);
                                                            Toast.makeText(getApplicationContext(), "Yayın açılıyor, lütfen bekleyin!", Toast.LENGTH_LONG).show();
                                                            mVideoView.start();
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                                                            webV.setOnTouchListener(new View.OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    return true;
                                                                }
                                                            });

                                                            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                                @Override
                                                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                                                    mVideoView = findViewById(R.id.surface_view);
                                                                    mVideoView.stopPlayback();
                                                                    mVideoView.setVisibility(View.GONE);
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                                                    Toast.makeText(getApplicationContext(), "Kanalın yayını geçici olarak kapalı!", Toast.LENGTH_LONG).show();
                                                                    webV.setOnTouchListener(new View.OnTouchListener() {
                                                                        @Override
                                                                        public boolean onTouch(View v, MotionEvent event) {
                                                                            return false;
                                                                        }
                                                                    });
                                                                    return true;

                                                                }
                                                            });
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            webV.setFocusable(true);
                                                            webV.setClickable(true);
                                                            mVideoView.stopPlayback();
                                                            mVideoView.setVisibility(View.GONE);
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                                            Toast.makeText(getApplicationContext(), "Uygulama Devredışı!"+ e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                Log.d("HTML", "kod yok");
                                            }

                                            // Same setup again, for the first mkv URL. It is
                                            // posted last, so its URI wins when several kinds
                                            // match.
                                            if (mkvMatcher.find( )) {
                                                final String path= mkvMatcher.group(1);
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try
                                                        {
                                                            Log.d("gg","post çalıştı");
                                                            mVideoView = findViewById(R.id.surface_view);
                                                            mVideoView.setVisibility(View.VISIBLE);
                                                            mVideoView.setVideoURI(Uri.parse(path));
                                                            mVideoView.setMediaController(new MediaController(MGold.this, false));
                                                            mVideoView.requestFocus();
                                                            mVideoView.postInvalidateDelayed(100);
                                                            Toast.makeText(getApplicationContext(), "Yayın açılıyor, lütfen bekleyin!", Toast.LENGTH_LONG).show();
                                                            mVideoView.start();
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                                                            webV.setOnTouchListener(new View.OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    return true;
                                                                }
                                                            });

                                                            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                                @Override
                                                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                                                    mVideoView = findViewById(R.id.surface_view);
                                                                    mVideoView.stopPlayback();
                                                                    mVideoView.setVisibility(View.GONE);
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                                                    Toast.makeText(getApplicationContext(), "Kanalın yayını geçici olarak kapalı!", Toast.LENGTH_LONG).show();
                                                                    webV.setOnTouchListener(new View.OnTouchListener() {
                                                                        @Override
                                                                        public boolean onTouch(View v, MotionEvent event) {
                                                                            return false;
                                                                        }
                                                                    });
                                                                    return true;

                                                                }
                                                            });
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            webV.setFocusable(true);
                                                            webV.setClickable(true);
                                                            mVideoView.stopPlayback();
                                                            mVideoView.setVisibility(View.GONE);
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                                            Toast.makeText(getApplicationContext(), "Uygulama Devredışı!"+ e.getMessage(), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                Log.d("HTML", "kod yok");
                                            }
                                        }
                                        else
                                        {
                                            Log.d("gg","m3 bulunamadı");
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        Log.e("ok", "error in getting response get request okhttp");
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Site Yüklenemedi!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                            videoThread.start();
                        }
                        else
                        {
                            // Every other address loads inside the same WebView, keeping
                            // navigation in the app and in its back history.
                            view.loadUrl(url);
                        }
                    return true;
                }

                // Legacy error callback; it only shows a toast and leaves the error page as the
                // WebView drew it.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getApplicationContext(), "Site Yüklenemedi!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Later page loads also reach onPageFinished; the isShowing check makes only
                    // the first finished page dismiss the dialog.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            // A plain WebChromeClient gives the page the default handling for JavaScript dialogs
            // and similar browser UI events.
            webV.setWebChromeClient(new WebChromeClient());
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final String kadi = sharedPreferences.getString("kadi", "Kayıt Yok");
            final String sifre = sharedPreferences.getString("sifre", "Kayıt Yok");
            Log.e("gg", kadi);
            // Starting page: a login request built from the stored username and password, encoded
            // the same way as the reload after the ad notice.
            webV.loadUrl("https://m.webtv-portal.example/webtv/mlogin23.php?login=1&username="+Uri.encode(kadi)+"&password="+Uri.encode(sifre));
        } else {
            Toast.makeText(getApplicationContext(), "İnternet Bağlantınız Bulunamadı!", Toast.LENGTH_LONG).show();
            // Same 30-second countdown pattern as the disabled notice, here explaining the missing
            // connection before the process exits.
            new CountDownTimer(30000, 1000) {
                public void onTick(long milisUntilFinished) {
                    String hata = "<html><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><br/><div align='center' id='zaman'><h1>İnternet bağlantınızı tespit edemedik, lütfen internet bağlantınız olduğundan emin olunuz.<br/><br/>" + milisUntilFinished / 1000 + "<br/>Saniye kaldı.</h1></br></div></html>";
                    webV.loadData(hata, "text/html; charset=utf-8", "utf-8");
                }

                public void onFinish() {
                    System.exit(0);
                }
            }.start();
        }
    }

    /**
     * Alternative client that shows a progress bar from construction until a page finishes and
     * loads every URL in the same WebView.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        /**
         * The bar becomes visible as soon as the client is built, before any page starts loading.
         */
        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar=progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links inside this WebView instead of
            // handing them to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar on every finished page, including later navigations after the first.
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Returns false when there is no active network at all, because getActiveNetworkInfo then
     * gives null; a network still connecting counts as connected.
     */
    protected boolean kontroledek(){
        ConnectivityManager kontrol=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=kontrol.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        mVideoView = findViewById(R.id.surface_view);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            // Gives touches back to the WebView, matching what the error handler does when
            // playback fails.
            webV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            mVideoView.setVisibility(View.GONE);
            // Leaves forced landscape by going portrait first, then hands rotation back to the
            // user and sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (webV.canGoBack()) {
            webV.goBack();
        } else {
            System.exit(0);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the exit and about items handled below.
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit ends the process, about shows a plain dialog, and any other item falls through to
        // the superclass. Handled items return true.
        switch (item.getItemId())
        {
            case R.id.cikis:
                System.exit(0);
                break;
            case R.id.hakkinda:
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("Hakkında");
                builder.setMessage("Bu uygulama MGold IPTV websitesi için yazılmış olup tüm hakları saklıdır.\nKuzey Soft.");
                builder.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The WebView keeps its own history, which the activity state does not hold; it is saved
        // into the same bundle here.
        webV.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView history saved in onSaveInstanceState, after onCreate has already
        // started loading the login page.
        webV.restoreState(savedInstanceState);
    }
}
