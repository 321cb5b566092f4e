package com.valmerel.gts0824;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.valmerel.gts0824.util.BudUtil;
import com.valmerel.gts0824.util.CallVerCheck;

import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Act_Home extends AppCompatActivity implements CallVerCheck {
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static flag that lets callVerCheck show its prompt only once; onCreate resets it to false.
     */
    private static Boolean isCheck;
    private ProgressBar progress;
    /**
     * Static and public; each onCreate points it at that instance's view.
     */
    public static WebView wb_home;
    public Context mContext;
    /**
     * webView 실행유틸
     * @param savedInstanceState
     */

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = Act_Home.this;
        // Reset here, so each new home screen may show the update prompt again.
        isCheck = false;
        //ActionBar숨김처리
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        //addJavascriptInterface
        wb_home = findViewById(R.id.wb_home); //웹뷰 객체 생성
        progress = findViewById(R.id.progress); //프로그래스바 객체 생성
        wb_home.setWebChromeClient(new WebChromeClient());
        wb_home.getSettings().setJavaScriptEnabled(true); //자바스크립트 허용
        // The page can call window.android.setKeyboardDown() to hide the soft keyboard.
        wb_home.addJavascriptInterface(new AndroidBridge(), "android"); //자바스크립트 연동
        String url = "http://front.eventapp.example/#/event/"+BudUtil.getShareValue(mContext, "USER_ID");//URL
        // Caching is off, so each load fetches the page from the network.
        wb_home.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //layer setting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            wb_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            wb_home.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        FcmListenerService.isHomeOpen = true;
        // Runs before the first load, so the device_token cookie is already stored when the page
        // is requested.
        isDoneToken(BudUtil.getShareValue(mContext, "USER_GCM"));
        loadUrl(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage permission is asked for at start on Android 6.0 and later, and PDF links
            // check it again.
            if (!checkPermission()) {
                requestPermission();
            }
        }
    }

    private class AndroidBridge {
        @JavascriptInterface
        public void setKeyboardDown() { //키보드 숨김
            // Nothing is hidden when no view has focus, since the window token comes from the
            // focused view.
            new Handler().postDelayed(() -> {
                Activity activity = (Activity) mContext;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }, 0);
        }

    }
    /**
     * @description load URL
     * @param Url
     */
    public void loadUrl(String Url){

        // Each call also replaces both clients, which is how the offline dialog's retry sets them
        // up again.
        wb_home.loadUrl(Url);
        wb_home.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("xxx",url);
                if (url.startsWith("cfm://m/event/")) { //PDF 파일 확인
                    //PDF 파일관련
                    //ActivityCompat#requestPermissions

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without the permission, the request is made and the PDF is not opened;
                        // the link must be followed again after it is granted.
                        if (checkPermission()) {
                            //권한이 있는 경우 실행할 코드...
                            startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName", url.replace("cfm://m/event/"+ BudUtil.getShareValue(mContext, "USER_ID")+"/resource/", "").trim().replace("/resource_views", "").trim()));
                        } else {
                            //권한이 없는 경우 권한 요청 안드로이드 OS에 요청
                            requestPermission();
                        }

                    } else {
                        startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName", url.replace("cfm://m/event/"+ BudUtil.getShareValue(mContext, "USER_ID")+"/resource/", "").trim().replace("/resource_views", "").trim()));
                    }
                } else if (url.startsWith("cfm://exit")) {
                    appEnd();
                } else if (url.startsWith("unsafe:cfm://link/")) {
                    //링크 내용
                    String link;
                    if (url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*")) {
                        link = url.replace("unsafe:cfm://link/", "").trim();
                    } else {
                        link = "http://" + url.replace("unsafe:cfm://link/", "").trim();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // The view intent is limited to one browser package.
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } else if (url.startsWith("cfm://link/")) {
                    // Here the rest of the URL is opened unchanged, with no scheme added.
                    String link = url.replace("cfm://link/", "").trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } else if (url.startsWith("cfm://close")) {
                    // Below Android 5.0 this steps back in the WebView history; on newer versions
                    // the link does nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        wb_home.goBack();
                } else if (url.startsWith("cfm://testEvent")) {    //체험전 판별
                    startActivity(new Intent(mContext, Act_CodeCertification.class));
                    // The home screen closes; a valid code in Act_CodeCertification opens a new
                    // one.
                    finish();
                } else if (url.startsWith("cfm://showPopover")) {   //이벤트 이미지뷰
                    // "[||]" is a character class that matches a single '|', so "a||b" splits into
                    // "a", "", "b". The empty pieces are dropped next.
                    String[] tmpContents = url.replace("cfm://showPopover/","").trim().split("[||]");
                    ArrayList<String> mStrings = new ArrayList<>();
                    for (String tmpContent : tmpContents) {
                        if (!tmpContent.equals(""))
                            mStrings.add(tmpContent);
                    }
                    try {
                        startActivity(new Intent(mContext, Act_PhotoView.class).putExtra("title", mStrings.get(0)).putExtra("color", mStrings.get(1)).putExtra("imageName", mStrings.get(2)).putExtra("comment", mStrings.get(3)));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("cfm://qa/sendOk") || url.startsWith("cfm://close")) {    //Q&A 닫기: 처리 없음
                } else if (url.startsWith("cfm://eventRoom/")) {
                    BudUtil.setShareValue(mContext, "USER_ROOM", url.replace("cfm://eventRoom/", ""));
                } else if (url.startsWith("https://maps.google.com/")) {
                    // SINGLE_TOP reuses an Act_MapView already at the top of the stack instead of
                    // stacking another one.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", url).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (url.startsWith("https://www.google.com/mps")) {
                    //Do not
                } else {
                    // Unmatched URLs load in this WebView. Since the method returns true, the
                    // WebView never navigates on its own.
                    wb_home.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown on each page start and hidden when the page finishes.
                progress.setVisibility(View.VISIBLE);
            }
        });
        // Replaces the plain client set in onCreate, so progress updates now move the bar.
        wb_home.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
            }
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                try {
                    // A console message of exactly "0" leads to the dialog, and only while no
                    // network is connected.
                    if (consoleMessage.message().equals("0")) {
                        if (!BudUtil.getInstance().isNetworkConnected(mContext)) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.title_no_internet))
                                    .setMessage(getString(R.string.msg_no_internet))
                                    .setPositiveButton("Confirm", (dialog, which) -> {
                                        // Confirm reloads the same URL this client was set up
                                        // with.
                                        loadUrl(Url);
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton("Cancel", (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    })
                                    .show();
                        }
                    } else {
                        Log.e("logs", consoleMessage.message());
                        // Example: a message such as open 'X' now gives X as temp[1], which opens
                        // Act_MapView when it contains "maps". A message without a quote has no
                        // temp[1], and the exception is caught.
                        String[] temp = consoleMessage.message().split("'");
                        if (temp[1].matches(".*maps.*")) startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", temp[1]));
                    }
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    return super.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    //권한 확인용 메서드
    private boolean checkPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked; both the startup request and PDF links depend on
        // it.
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {
        // True after the user has turned the request down before; a long toast is then shown
        // instead of asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(mContext, "설정 > 애플리케이션 정보 > 권한 설정에서 저장공간 사용 권한을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * @description 하드웨어 이벤트 처리
     * @param keyCode
     * @param event
     * @return boolean 동작여부반환
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//Back 키
            // Back walks the WebView history first, and the quit dialog appears only at the start
            // of the history.
            if (wb_home.canGoBack()) { wb_home.goBack(); } //웹뷰 히스토리 뒤로가기
            else {
                //메시지입력받기
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
                mBuilder.setMessage(getString(R.string.msg_finish))
                        .setPositiveButton("확인",(DialogInterface dialog, int which) -> {
                            dialog.dismiss();
                            appEnd();
                        })
                        .setNegativeButton("취소", (DialogInterface dialog, int which) -> dialog.dismiss())
                        .show();
            }
            // Returning true stops the default Back handling from closing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @description 라이프사이클종료
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here, so FcmListenerService sees the home screen as closed.
        FcmListenerService.isHomeOpen = false;
    }

    /**
     * @description 버전확인
     * @param url
     */
    @Override
    public void callVerCheck(final String url){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle("알림");
        mBuilder.setMessage("현재 사용하시는 버전이 최신 릴리즈 버전이 아닙니다. 다운로드 하시겠습니까?");
        mBuilder.setNegativeButton("취소", (DialogInterface dialog, int which) -> dialog.dismiss());
        // After the URL is opened the same dialog is shown again, so it stays until it is
        // dismissed with the negative button.
        mBuilder.setPositiveButton("확인", (DialogInterface dialog, int which) -> {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
            mBuilder.show();
        });
        // Shown once; later calls just return until onCreate resets the flag.
        if (!isCheck){
            mBuilder.show();
            isCheck = true;
        }
    }

    /**
     * @description 토큰처리
     * @param gcm
     */
    private void isDoneToken(String gcm) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Sets device_token for the event site's address.
        cookieManager.setCookie("http://front.eventapp.example/#/event/", String.format("%s=%s;", "device_token", gcm));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // flush writes the cookie store to disk at once on Android 5.0 and later.
            cookieManager.flush();
        }
        // This screen is passed both as the Activity and as the version callback.
        BudUtil.getInstance().GcmCall(mContext, gcm, this, BudUtil.getShareValue(mContext,"USER_ID"), this);
    }

    /**
     * @description 어플리케이션 종료
     */
    private void appEnd(){
        // Killing the process also drops static state such as isCheck and wb_home.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
