/*
 * Full-screen web view that shows one notice page over the lock screen, reusing the voting layout
 * and its web view. onResume reads the vid extra from the current intent, which onNewIntent
 * replaces when a running instance is reused. It then loads the notice page for the stored USER_ID
 * and that id. Links stay inside the web view until the page asks for the close address, which
 * finishes the activity, and each navigation and each loaded resource is logged.
 */
package com.valmerel.htn0817;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.htn0817.util.BudUtil;

public class Act_CallNotifications extends AppCompatActivity {
    private String vID;
    private WebView mWebView;
    private Context mContext;
    private Intent intent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voting);
        mContext = this;

        getSupportActionBar().hide();
        // Re-enables the keyguard, while the window flags let this screen show over it and keep
        // the display on.
        KeyguardManager keyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyLock = keyManager.newKeyguardLock("keyguard");
        keyLock.reenableKeyguard();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        mWebView = findViewById(R.id.wv_voting);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // A WebChromeClient lets the page's JavaScript dialogs and similar browser events be
        // handled.
        mWebView.setWebChromeClient(new WebChromeClient());
        // Software layer: the web view is drawn without hardware acceleration.
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        intent = getIntent();
        // A missing vid makes concat throw NullPointerException, which is caught, so the page is
        // not loaded.
        vID = intent.getStringExtra("vid");

        try {
            String Url = "http://web.event-app.example/#/event/"
                    .concat(BudUtil.getShareValue(mContext, "USER_ID").concat("/notice/").concat(vID));
            Log.e("url", Url);
            loadUrl(Url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    public void loadUrl(String Url) {
        mWebView.loadUrl(Url);
        // Intercepts each link: the close prefix finishes the activity, anything else loads in
        // this web view, and returning true stops the default handling.
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          Log.e("xxx", url);
                                          if (url.startsWith("cfm://close")) {
                                              finish();
                                          } else {
                                              mWebView.loadUrl(url);
                                          }
                                          return true;
                                      }

                                      @Override
                                      public void onLoadResource(WebView view, String url) {
                                          // Logs the page URL, not the resource URL, for every
                                          // resource the page loads.
                                          Log.e("xxx2", view.getUrl());
                                      }
                                  }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes vid from the intent held since the last onResume.
        intent.removeExtra("vid");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Lets the next onResume load the notice named by the new intent.
            this.setIntent(intent);
        }

    }
}
