/*
 * Full-screen WebView that opens a vote page, shown over the lock screen, for the stored USER_ID
 * and the "vid" extra. The URL is built in onResume from the current intent, and onNewIntent
 * replaces that intent, so a new vote pushed while the screen is open loads on the next resume. A
 * WebViewClient keeps every link inside the WebView and closes the activity when the page
 * navigates to a close address.
 */
package com.valmerel.sd1028dj;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.sd1028dj.util.BudUtil;

import java.util.Objects;

public class Act_Voting extends AppCompatActivity {
    private WebView mWebView;
    private Context mContext;
    private Intent intent;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voting);
        mContext = this;
        Objects.requireNonNull(getSupportActionBar()).hide();

        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mLock = mKeyguardManager.newKeyguardLock("keyguard");
        mLock.reenableKeyguard();

        // These flags let the activity show over the lock screen, dismiss it and keep the display
        // on while voting.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mWebView = findViewById(R.id.wv_voting);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be enabled for the vote page to run in the WebView.
        webSettings.setJavaScriptEnabled(true);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The intent is read here, not in onCreate, so that each resume uses the latest intent
        // stored by onNewIntent.
        intent = getIntent();
        String vID = intent.getStringExtra("vid");

        // getShareValue gives "" rather than null, but concat throws NullPointerException when the
        // "vid" extra is absent; it is caught and no page is loaded. Example: USER_ID "sd1028dj"
        // and vid "12" give a path ending in event/sd1028dj/vote/12.
        try {
            String eventId = BudUtil.getShareValue(mContext,"USER_ID");
            String Url = "http://event-front.example/#/event/"
                    .concat(eventId.concat("/vote/").concat(vID));
            loadUrl(Url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadUrl(String Url) {
        mWebView.loadUrl(Url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Returning true stops the WebView from handling the link itself; a close-prefixed
                // URL finishes the activity, and any other URL is loaded into the same view.
                if (url.startsWith("cfm://close"))
                    finish();
                else
                    mWebView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the vote id from the held intent so a later reuse of it does not reopen the same
        // vote.
        intent.removeExtra("vid");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Without setIntent, getIntent in onResume would still return the first launch intent
            // and its old vid.
            setIntent(intent);
        }
    }

}
