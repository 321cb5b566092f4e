package com.valmerel.sd1029suwon;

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

import com.valmerel.sd1029suwon.util.BudUtil;
import com.valmerel.sd1029suwon.util.CallVerCheck;

import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Act_Home extends AppCompatActivity implements CallVerCheck {

    /**
     * Static, so other classes can reach the current page view. Each onCreate replaces it with the
     * new instance.
     */
    public static WebView wb_home;
    public Context mContext;
    private ProgressBar progress;
    /**
     * Static flag, reset to false in every onCreate, so the update dialog in callVerCheck is shown
     * at most once per screen creation.
     */
    private static Boolean isCheck;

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
        // Page scripts reach this object as window.android, for example android.setKeyboardDown().
        wb_home.addJavascriptInterface(new AndroidBridge(), "android");

        final String url = "http://front.service.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID"));
        // Pages are always fetched from the network rather than the cache.
        wb_home.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wb_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wb_home.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Shared flag in FcmListenerService; it is set here and cleared in onDestroy.
        FcmListenerService.isHomeOpen=true;
        // Runs before loadUrl, so the device_token cookie is already stored when the first page
        // request goes out.
        isDoneToken(BudUtil.getShareValue(mContext, "USER_GCM"));

        loadUrl(url);

        // On Android 6.0 and later, storage write access is requested up front because the PDF
        // links below are gated on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission())
                requestPermission();
        }
    }


    public void loadUrl(final String Url) {
        // The page starts loading before the clients below are installed. Each call reinstalls
        // both clients, and the offline retry in onConsoleMessage calls this method again.
        wb_home.loadUrl(Url);
        wb_home.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("xxx", url);
                if (url.startsWith("cfm://m/event/")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission())
                            startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName",
                                    url.replace("cfm://m/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/resource/"), "").trim().replace("/resource_views", "").trim()));
                        else
                            requestPermission();
                    } else {
                        startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName",
                                url.replace("cfm://m/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/resource/"), "").trim().replace("/resource_views", "").trim()));
                    }
                } else if (url.startsWith("cfm://exit")) {
                    appEnd();
                } else if (url.startsWith("unsafe:cfm://link/")) {

                    String link;
                    if (url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*"))
                        link = url.replace("unsafe:cfm://link/", "").trim();
                    else
                        link = "http://".concat(url.replace("unsafe:cfm://link/", "").trim());

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // Pins the intent to a single browser package instead of letting the system
                    // choose a handler.
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } else if (url.startsWith("cfm://link/")) {
                    String link = url.replace("cfm://link/", "").trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                } else if (url.startsWith("cfm://close")) {
                    // Only below Android 5.0 does a close link step back in the page history. On
                    // newer versions the link is simply swallowed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        wb_home.goBack();
                    }
                } else if (url.startsWith("cfm://testEvent")) {
                    startActivity(new Intent(mContext, Act_CodeCertification.class));
                    // Home is finished so the code entry screen replaces it. A successful code
                    // there starts a fresh Act_Home.
                    finish();
                } else if (url.startsWith("cfm://showPopover")) {
                    // The class [||] matches a single '|'. So A||B||C||D splits into A, empty, B,
                    // empty, C, empty, D, and the empty parts are dropped, leaving title, color,
                    // image name and comment in that order.
                    String[] tmpContents = url.replace("cfm://showPopover/", "").trim().split("[||]");
                    ArrayList<String> mStrings = new ArrayList<>();
                    for (String tmpContent : tmpContents) {
                        if (!tmpContent.equals("")) {
                            mStrings.add(tmpContent);
                        }
                    }
                    // With fewer than four parts, get throws IndexOutOfBoundsException, which is
                    // caught, and nothing opens.
                    try {
                        startActivity(new Intent(mContext, Act_PhotoView.class)
                                .putExtra("title", mStrings.get(0))
                                .putExtra("color", mStrings.get(1))
                                .putExtra("imageName", mStrings.get(2))
                                .putExtra("comment", mStrings.get(3)));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("cfm://qa/sendOk") || url.startsWith("cfm://close")) {
                    // 처리 없이 무시
                } else if (url.startsWith("cfm://eventRoom/")) {
                    BudUtil.setShareValue(mContext, "USER_ROOM", url.replace("cfm://eventRoom/", ""));
                } else if (url.startsWith("https://maps.google.com/")) {
                    // Map URLs open the native map screen. SINGLE_TOP reuses that screen if it is
                    // already on top.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", url).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (url.startsWith("https://www.google.com/mps")) {
                    // 처리 없이 무시
                } else {
                    // Any other URL loads in this same WebView. Because the method always returns
                    // true, the WebView never navigates on its own.
                    wb_home.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageStarted shows the bar and this hides it, so the bar brackets every load.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }
        });

        // Replaces the plain WebChromeClient set in onCreate.
        wb_home.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {

                progress.setProgress(newProgress);
            }

            /**
             * 자바스크립트의 console 메시지를 받는 함수
             *
             * @param consoleMessage "0" : 네트워크 미연결 시 재시도 안내 / 그 외 : 작은따옴표 안의 지도 주소로 지도 화면 실행
             * @return 상위 클래스의 처리 결과
             */
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                try {
                    // A console message of exactly 0 shows the offline dialog, but only when
                    // BudUtil reports no network. Confirm reruns loadUrl with the same Url, and
                    // Cancel closes the screen.
                    if (consoleMessage.message().equals("0")) {
                        if (!BudUtil.getInstance().isNetworkConnected(mContext)) {
                            new android.support.v7.app.AlertDialog.Builder(mContext)
                                    .setTitle(getString(R.string.title_no_internet))
                                    .setMessage(getString(R.string.msg_no_internet))
                                    .setPositiveButton("Confirm", (dialog, which) -> {
                                loadUrl(Url);
                                dialog.dismiss();
                            }).setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
                        }
                    } else {
                        Log.e("logs", consoleMessage.message());
                        // Takes the text between the first two single quotes: go 'maps-view' gives
                        // maps-view, which matches .*maps.* and opens the map screen with it. A
                        // message with no quote leaves one element, so temp[1] throws
                        // ArrayIndexOutOfBoundsException, a subclass caught below.
                        String[] temp = consoleMessage.message().split("'");
                        if (temp[1].matches(".*maps.*"))
                            startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", temp[1]));
                    }
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    return super.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    // 권한 체크
    private boolean checkPermission() {
        // Permission을 확인하는 과정입니다.
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        // Only write access is checked; both the PDF links and the startup request are gated on
        // it.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    // 권한 요청
    private void requestPermission() {
        // 사용자가 임의로 권한을 취소한 경우를 확인하고
        // 다시 권한을 요청하기 위한 창을 보여주는 함수입니다.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            // When the system says a rationale is due after an earlier refusal, the user is
            // pointed to the settings instead of being asked again.
            Toast.makeText(mContext, "설정 > 애플리케이션 정보 > 권한 설정에서 저장공간 사용 권한을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        } else {
            // 권한을 요청하는 함수입니다.
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back first walks the page history. Only at its start does it ask whether to end
                // the whole app.
                if (wb_home.canGoBack()) {
                    wb_home.goBack();
                } else {
                    AlertDialog.Builder confirmExitDialog = new AlertDialog.Builder(mContext);
                    confirmExitDialog.setMessage(getString(R.string.msg_finish)); // 메시지
                    confirmExitDialog.setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        appEnd();
                    });
                    confirmExitDialog.setNegativeButton("취소", (dialog, which) -> {
                        dialog.dismiss();
                    });

                    confirmExitDialog.show();
                }
                // Back is always consumed, so the default handler never closes this activity.
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;


        }

        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        FcmListenerService.isHomeOpen=false;
    }



    @SuppressLint("JavascriptInterface")
    private class AndroidBridge {
        /**
         * Called by page script on a background thread, not the UI thread.
         */
        @JavascriptInterface
        public void setKeyboardDown() {
            // Posts the hide to a Handler bound to the calling thread's Looper, so it runs after
            // this call returns. It is skipped when no view has focus.
            new Handler().postDelayed(() -> {
                Activity mActivity = (Activity) mContext;
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mActivity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
            }, 0);
        }
    }

    @Override
    public void callVerCheck(final String url) {
        final android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);
        mBuilder.setTitle("알림");
        mBuilder.setMessage("현재 사용하시는 버전이 최신 릴리즈 버전이 아닙니다. 다운로드 하시겠습니까?");
        mBuilder.setNegativeButton("취소", (dialog, which) -> {
            dialog.dismiss();
        });
        mBuilder.setPositiveButton("확인", (dialog, which) -> {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
            mBuilder.show();
        });
        // The static flag keeps repeated calls from stacking dialogs until the next onCreate
        // resets it.
        if (!isCheck) {
            mBuilder.show();
            isCheck = true;
        }
    }

    private void isDoneToken(final String gcm) {

        CookieManager cookieManager = CookieManager.getInstance();
        // Stores the push token as a device_token cookie, so requests from the web app can carry
        // it.
        cookieManager.setCookie("http://front.service.example/#/event/", String.format("%s=%s;", "device_token", gcm));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Android 5.0 on, flush writes the cookie to storage right away.
            cookieManager.flush();
        }

        BudUtil.getInstance().GcmCall(mContext, gcm, this, BudUtil.getShareValue(mContext, "USER_ID"), this);
    }

    private void appEnd() {
        // Moves the task back, finishes, then kills the process, so every activity and service in
        // this process ends at once.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
