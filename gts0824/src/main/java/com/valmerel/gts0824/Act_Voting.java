/*
 * Shows a vote page in a full-screen WebView that can appear over the lock screen. onCreate
 * prepares the window and a JavaScript-enabled WebView. Each onResume builds the page address from
 * the stored user id and the "vid" extra of the current intent, and loadUrl loads it. From then
 * on, every later navigation stays inside the same WebView. onNewIntent swaps in a newer intent,
 * so the next resume shows the new vote, and a navigation to the close scheme finishes the screen.
 */
package com.valmerel.gts0824;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.gts0824.util.BudUtil;

public class Act_Voting extends AppCompatActivity {
	private Context mContext;
	private WebView mWebView;
	private Intent intent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.act_voting);
		mContext = this;
		assert getSupportActionBar() != null;
		getSupportActionBar().hide();
		// The legacy keyguard lock is only re-enabled here; the lock screen is dismissed for this
		// window by the window flags set below.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		@SuppressWarnings("deprecation")
		KeyguardManager.KeyguardLock keyLock = keyguardManager.newKeyguardLock("keyguard");
		keyLock.reenableKeyguard();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		mWebView = findViewById(R.id.wv_voting);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
	}
    

    @Override
	protected void onResume() {
		super.onResume();
		// The intent is read in onResume rather than onCreate so an intent delivered through
		// onNewIntent is used; the field is kept for onDestroy.
		intent = getIntent();
		String vID = intent.getStringExtra("vid");
		try{
			// getShareValue gives "" when no user id is stored. Example: user id E1 and vid 7 give
			// the base path followed by E1/vote/7. A missing "vid" extra makes concat throw, the
			// catch logs it, and the WebView stays empty.
			String Url = "http://front.service.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID").concat("/vote/").concat(vID));
			loadUrl(Url);
		}catch(NullPointerException e) {
		  e.printStackTrace();
		}
	}


	public void loadUrl(String Url) {
		mWebView.loadUrl(Url);
		// The client is replaced on every call. Returning true means the WebView never follows a
		// link by itself, so each link either finishes the screen or is loaded again explicitly.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		// Removes the vote id from the intent last read in onResume.
		intent.removeExtra("vid");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a non-null intent replaces the current one; the onResume that follows then reads
		// its "vid".
		if (intent != null)
			setIntent(intent);
	}
}
