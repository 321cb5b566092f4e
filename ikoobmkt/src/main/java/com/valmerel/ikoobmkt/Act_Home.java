package com.valmerel.ikoobmkt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valmerel.ikoobmkt.util.BudUtil;
import com.valmerel.ikoobmkt.util.CallVerCheck;

import java.util.ArrayList;

/**
 * The type Act home.
 */
public class Act_Home extends AppCompatActivity implements CallVerCheck {

    /**
     * The constant wb_home.
     */
    public static WebView wb_home;
    /**
     * Static, so it is shared by every instance; onCreate resets it to false.
     */
    private static Boolean isCheck;
    /**
     * The M context.
     */
    public Context mContext;
    private ProgressBar progress;
    private static final int PERMISSION_REQUEST_CODE = 1;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = this;
        isCheck = false;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        wb_home = findViewById(R.id.wb_home);
        progress = findViewById(R.id.progress);
        wb_home.setWebChromeClient(new WebChromeClient());
        wb_home.getSettings().setJavaScriptEnabled(true);
        // Exposes AndroidBridge to page scripts under the name "android".
        wb_home.addJavascriptInterface(new AndroidBridge(), "android");
        // The event path ends in the stored USER_ID, so the page shown depends on the code saved
        // at sign-in.
        String url="http://front.event-app.example/#/event/"
                .concat(BudUtil.getShareValue(mContext,"USER_ID"));
        // LOAD_NO_CACHE makes every load come from the network.
        wb_home.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19 버전 이상
            wb_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else { // 19 버전 미만
            wb_home.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        FcmListenerService.isHomeOpen =true;
        // Must run after mContext is set, since it reads preferences and passes this activity as
        // the CallVerCheck.
        isDoneToken(BudUtil.getShareValue(mContext,"USER_GCM"));
        loadUrl(url);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23 버전 이상


            // Permission is asked once at start on API 23+; the PDF link checks it again before
            // use.
            if (!checkPermission()) {


                requestPermission();        // 권한 요청

            }

        }


    }


    /**
     * Loads the url and installs the clients handling the app's custom links.
     *
     * @param Url the url
     */
    public void loadUrl(final String Url){

        wb_home.loadUrl(Url);
        // The client is set after loading starts and is replaced on each loadUrl call, including
        // the retry from the no-internet dialog.
        wb_home.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("xxx",url);
                // Opens the PDF viewer. On API 23+ it does so only with storage permission,
                // otherwise it asks for it; older versions grant permissions at install, so the
                // viewer opens directly.
                if (url.startsWith("cfm://m/event/")){

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 마시멜로 이상
                        if (checkPermission()) {

                            startActivity(new Intent(mContext,Act_PdfView.class)
                                    .putExtra("pdfName",
                                            url.replace("cfm://m/event/"+
                                                    BudUtil.getShareValue(mContext,"USER_ID")+"/resource/","").trim().replace("/resource_views","").trim()));

                        } else {

                            requestPermission(); // 권한 요청
                        }
                    }else {

                        startActivity(new Intent(mContext,Act_PdfView.class)
                                .putExtra("pdfName",
                                        url.replace("cfm://m/event/"+
                                                BudUtil.getShareValue(mContext,"USER_ID")+"/resource/","").trim().replace("/resource_views","").trim()));
                    }
                }else if(url.startsWith("cfm://exit")) {
                    // The exit link ends the task and the process through appEnd.
                    appEnd();
                }else if (url.startsWith("unsafe:cfm://link/")){
                    String link="";

                    if(url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*"))
                        link = url.replace("unsafe:cfm://link/", "").trim();
                    else
                        link = "http://"+url.replace("unsafe:cfm://link/", "").trim();

                    Intent chromeIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link));
                    // Pins the view intent to one browser package instead of letting the system
                    // choose.
                    chromeIntent.setPackage("com.android.chrome");
                    startActivity(chromeIntent);

                } else if (url.startsWith("cfm://link/")){

                    String link = url.replace("cfm://link/","").trim();
                    Intent chromeIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(link));
                    chromeIntent.setPackage("com.android.chrome");
                    startActivity(chromeIntent);

                } else if(url.startsWith("cfm://close")) {
                    // Only below API 21 does a close link step back in history; on later versions
                    // it is consumed and nothing happens.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        wb_home.goBack();
                    }
                }else if (url.startsWith("cfm://showPopover")){

                    String tmpStr = url.replace("cfm://showPopover/","").trim();
                    // "[||]" is a character class matching one '|', so "T||C||I||M" splits into T,
                    // "", C, "", I, "", M; the loop drops the empty pieces, leaving title, color,
                    // image name and comment in that order.
                    String[] tmpContents = tmpStr.split("[||]");
                    ArrayList<String> mStrings = new ArrayList<>();

                    for (String tmpContent : tmpContents) {
                        if (!tmpContent.equals("")) {
                            mStrings.add(tmpContent);
                        }
                    }

                    try {

                        // Fewer than four pieces throw IndexOutOfBoundsException before
                        // startActivity, so the photo view is not opened.
                        startActivity(new Intent(mContext, Act_PhotoView.class)
                                .putExtra("title", mStrings.get(0))
                                .putExtra("color", mStrings.get(1))
                                .putExtra("imageName", mStrings.get(2))
                                .putExtra("comment", mStrings.get(3)));
                    }catch (IndexOutOfBoundsException e ){
                        e.printStackTrace();
                    }

                }else if (url.startsWith("cfm://qa/sendOk")){


                }else if (url.startsWith("cfm://close")){


                }else if (url.startsWith("cfm://eventRoom/")){
                    // Stores everything after the prefix as USER_ROOM and does not navigate.
                    BudUtil.setShareValue(mContext,"USER_ROOM",
                            url.replace("cfm://eventRoom/",""));

                }else if (url.startsWith("https://maps.google.com/")){

                    // SINGLE_TOP reuses the map screen if it is already on top instead of stacking
                    // another copy.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class)
                    .putExtra("map",url)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                } else if (url.startsWith("https://www.google.com/mps")) {

                }


                else{
                    // Any other URL loads in this WebView.
                    wb_home.loadUrl(url);

                }

                // Returning true for every URL means the WebView never navigates on its own; each
                // link passes through this chain.
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is shown from page start to page finish, and onProgressChanged
                // fills it in between.
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }
        });

        wb_home.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {

                try {


                    // A console message of exactly "0" triggers the connectivity check; a dialog
                    // appears only when there is no network.
                    if (consoleMessage.message().equals("0")) {


                        if (!BudUtil.getInstance().isNetworkConnected(mContext)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.title_no_internet))
                                    .setMessage(getString(R.string.msg_no_internet))
                                    .setPositiveButton("Confirm",(dialog,which)->{
                                        // Retry reloads the URL this client was installed for.
                                        loadUrl(Url);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("Cancel",(dialog,which) ->{
                                        dialog.dismiss();
                                        finish();
                                    })
                                    .show();
                        }
                    } else {
                        Log.e("logs", consoleMessage.message());
                        // The text between the first pair of single quotes is taken: "open
                        // 'maps-view'" gives "maps-view". A message with no quote leaves one
                        // piece, so temp[1] throws ArrayIndexOutOfBoundsException, caught below.
                        String[] temp = consoleMessage.message().split("'");

                        if (temp[1].matches(".*maps.*")) {
                            startActivity(new Intent(getApplicationContext(), Act_MapView.class)
                                    .putExtra("map", temp[1]));

                        }
                    }
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    // Any failure falls through to the default console handling.
                    return super.onConsoleMessage(consoleMessage); // calls the parent
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

    }


    private class AndroidBridge {
        @JavascriptInterface
        public void setKeyboardDown() {

            new Handler().postDelayed(() -> {
                // mContext is this activity, so the cast holds.
                Activity activity = (Activity) mContext;// your main activity

                InputMethodManager localInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With nothing focused there is no window token, so the keyboard is left alone.
                if (activity.getCurrentFocus() != null)
                localInputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

            },0);

        }

    }

    private boolean checkPermission() {

        // The same check gates both the start-up request and the PDF link.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;

    }


    private void requestPermission() {

        // When a rationale should be shown, only a toast pointing to the app's permission settings
        // appears and no request is made; otherwise the system request dialog opens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(mContext,"설정 > 애플리케이션 정보 > 권한 설정에서 저장공간 사용 권한을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();


        } else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through WebView history and asks for confirmation before exiting only
        // when there is no history left; true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wb_home.canGoBack()){
                wb_home.goBack();
            }else {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.msg_finish))
                        .setPositiveButton("확인", (dialog, which) -> {
                            dialog.dismiss();
                            appEnd();

                        })
                        .setNegativeButton("취소", (dialog, which) -> dialog.dismiss())
                        .show();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so FcmListenerService can tell this screen is gone.
        FcmListenerService.isHomeOpen =false;

    }

    @Override
    public void callVerCheck(String url) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle("알림");
        mBuilder.setMessage("현재 사용하시는 버전이 최신 릴리즈 버전이 아닙니다. 다운로드 하시겠습니까?");
        mBuilder.setNegativeButton("취소", (dialog, which) -> dialog.dismiss());
        // Confirm opens the update URL in whatever app handles it.
        mBuilder.setPositiveButton("확인", (dialog, which) -> {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
            mBuilder.show();
        });

        // The first callback after onCreate shows the dialog; later calls are skipped by this
        // flag.
        if (!isCheck) {
            mBuilder.show();
            isCheck = true;
        }
    }




    private void isDoneToken(String gcm){
        CookieManager cookieManager = CookieManager.getInstance();
        // A token "abc" gives the cookie "device_token=abc;".
        String deviceTokenCookie = String.format("%s=%s;", "device_token", gcm);
        cookieManager.setCookie("http://front.event-app.example/#/event/", deviceTokenCookie);

        // CookieManager.flush exists from API 21; it writes the cookie to storage right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.flush();
        }

        // Passes this activity as the CallVerCheck, so an update reply comes back to callVerCheck.
        BudUtil.getInstance().GcmCall(mContext,gcm,this,
                BudUtil.getShareValue(mContext,"USER_ID"),this);

    }

    private void appEnd(){

        // Moves the task to the back and finishes this activity, then kills the process, so no
        // activity of the app stays alive.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
