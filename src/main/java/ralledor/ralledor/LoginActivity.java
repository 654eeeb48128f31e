/*
 * Shows a login screen that fills in saved credentials, posts them to a remote endpoint and opens
 * MGold when the reply reports success. onCreate reads "kadi" and "sifre" from the default
 * SharedPreferences. onClickBtn checks the fields with validateFields, disables the button and
 * does the request on a new thread, then saves the typed values back to the same keys once a reply
 * body is read. Every result path, including an IOException, re-enables the button through
 * runOnUiThread. onClickBtn2 opens a registration page in the browser.
 */
package ralledor.ralledor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The fields ad and sifre are set by validateFields and again inside the worker thread; in
 * onCreate, local variables with the same names hide them.
 */
public class LoginActivity extends AppCompatActivity {

    private Activity activity;
    EditText ad;
    EditText sifre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Force the screen to stay in portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_login);
        ImageView img = findViewById(R.id.imageView2);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens a fixed web page in an external browser through
                // ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                startActivity(i);
            }
        });
        // "kayityok" is the default returned when a key is missing. If either value contains it,
        // nothing is prefilled, so both keys must be saved. Because contains is used, a saved
        // value that merely includes that text also skips the prefill.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String kadi = sharedPreferences.getString("kadi", "kayityok");
        String sifre = sharedPreferences.getString("sifre", "kayityok");
        EditText ad = findViewById(R.id.email);
        EditText sifreAlani = findViewById(R.id.password);
        if (kadi.contains("kayityok") || sifre.contains("kayityok")) {
        } else {
            ad.setText(kadi, TextView.BufferType.EDITABLE);
            sifreAlani.setText(sifre, TextView.BufferType.EDITABLE);
        }

    }

    public void onClickBtn(View v) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (validateFields()) {
            final Button giris = findViewById(R.id.giris);
            // The button is turned off before the thread starts, so repeated taps cannot start
            // parallel requests. Each result branch below turns it back on from the UI thread.
            giris.setEnabled(false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // execute() blocks until the reply arrives, which is why the call runs off the
                    // main thread; Android forbids network access there.
                    OkHttpClient httpClient = new OkHttpClient();
                    ad = findViewById(R.id.email);
                    sifre = findViewById(R.id.password);
                    // The form carries three parts: username, password and a constant login flag
                    // of "1".
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", ad.getText().toString())
                            .addFormDataPart("password", sifre.getText().toString())
                            .addFormDataPart("login", "1")
                            .build();

                    Request request = new Request.Builder()
                            .url("https://m.streaming.example/webtv/api/giris.php")
                            .post(requestBody)
                            .build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        String wResponse = response.body().string();
                        // The typed values are saved after any reply is read, before its status is
                        // checked. A rejected login is therefore also stored and prefilled on the
                        // next launch. commit() writes synchronously, which is fine on this worker
                        // thread.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("kadi", ad.getText().toString());
                        editor.putString("sifre", sifre.getText().toString());
                        editor.commit();
                        Log.e("xd", "" + wResponse);
                        // The reply is classified by substring, not parsed. "status":0 is checked
                        // first, so a body containing both markers counts as a failure. For
                        // example, {"status":1} reaches the success branch, while an empty body or
                        // an HTML page falls through to the toast.
                        if (wResponse.contains("\"status\":0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("Hata!")
                                            .setMessage("Kullanıcı adınız veya şifreniz yanlış!")
                                            .setNeutralButton("Tamam", null)
                                            .show();
                                    giris.setEnabled(true);
                                }
                            });
                        }
                        else if(wResponse.contains("\"status\":1")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    giris.setEnabled(true);
                                }
                            });
                            // The next screen is started straight from the worker thread, right
                            // after the re-enable is posted to the UI thread.
                            Intent intent = new Intent(LoginActivity.this, MGold.class);
                            startActivity(intent);
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Site Yüklenemedi!", Toast.LENGTH_LONG).show();
                                    giris.setEnabled(true);
                                }
                            });
                        }
                    } catch (IOException e) {
                        Log.e("ok", "error in getting response get request");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Site Yüklenemedi!", Toast.LENGTH_LONG).show();
                                giris.setEnabled(true);
                            }
                        });
                    }
                }
            });
            thread.start();


        }


    }

    public void onClickBtn2(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.streaming.example/webtv/kayit.php"));
        startActivity(i);
    }

    /**
     * Returns false if either field is empty and sets an error only on the first empty one,
     * username first. With yourDesiredLength at 1, a single character, even a space, passes.
     */
    private boolean validateFields() {
        boolean ok = true;
        ad = findViewById(R.id.email);
        sifre = findViewById(R.id.password);
        int yourDesiredLength = 1;
        if (ad.getText().length() < yourDesiredLength) {
            ok = false;
            ad.setError("Lütfen kullanıcı adınızı giriniz");
        } else if (sifre.getText().length() < yourDesiredLength) {
            ok = false;
            sifre.setError("Lütfen şifrenizi giriniz");
        }

        return ok;
    }
}
