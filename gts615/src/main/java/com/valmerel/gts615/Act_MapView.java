/*
 * Shows the web page named by the "map" intent extra in a WebView, under a header bar tinted with
 * the user's stored colour. onCreate sets up the header, enables JavaScript and software layer
 * rendering, and then loads the URL. A client shows the progress bar while a page loads and hides
 * it when the page finishes or fails. The Back key, the close(View) handler and onBackPressed all
 * end the activity.
 */
package com.valmerel.gts615;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmerel.gts615.util.BudUtil;

public class Act_MapView extends AppCompatActivity {

    private Context mContext;
    private ProgressBar mProgress;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);

        mContext = this;
        getSupportActionBar().hide();

        // The stored value is a hex colour without the leading '#', and parseColor needs that '#'
        // form. For example, "1A73E8" becomes "#1A73E8"; an empty or malformed value makes
        // parseColor throw.
        String userColor = "#".concat(BudUtil.getShareValue(mContext, "USER_COLOR"));
        Log.e("userColor", userColor);

        TextView mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));

        String mapUrl = getIntent().getStringExtra("map");

        mTitle.setText(getString(R.string.title_act_map_view));
        mProgress = findViewById(R.id.pb_progress);

        WebView mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);
        mView.setWebChromeClient(new WebChromeClient());
        mView.getSettings().setJavaScriptEnabled(true);
        mView.getSettings().setAllowContentAccess(true);
        mView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mView.loadUrl(mapUrl);

        // The bar is visible from page start until the page finishes or reports an error. An error
        // only hides it; no message is shown.
        mView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the map URL from this activity's intent when the activity is destroyed.
        getIntent().removeExtra("map");
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Has the public void method(View) shape that a layout onClick attribute requires.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
