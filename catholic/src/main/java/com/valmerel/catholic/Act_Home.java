package com.valmerel.catholic;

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

import com.valmerel.catholic.util.BudUtil;
import com.valmerel.catholic.util.CallVerCheck;

import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Act_Home extends AppCompatActivity implements CallVerCheck {

    /*============================================================================================================================================*\
                                                                    선언부
    \*============================================================================================================================================*/
    public Context mContext;    //현재 Activity Context
    private ProgressBar progress;  //프로그래스바
    /**
     * Static, so there is one slot shared by every instance, and each onCreate overwrites it with
     * its own WebView.
     */
    public static WebView wb_home;   //메인화면
    /**
     * Request code sent with the storage permission request in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1; //MARShMALLOW 이상 사용하기 위한 권한 코드
    /**
     * Static flag that limits the update dialog in callVerCheck to one showing. It is reset to
     * false in each onCreate and set to true once the dialog is shown.
     */
    private static Boolean isCheck;
    /*============================================================================================================================================*\
                                                                    초기 설정부
    \*============================================================================================================================================*/
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = this;    //현재 Activity Context
        isCheck = false;
        // Assertions are off on Android devices, so this check does not stop execution; a missing
        // action bar would throw at hide().
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        wb_home = findViewById(R.id.wb_home);
        progress = findViewById(R.id.progress);
        // This client is replaced when loadUrl installs its own WebChromeClient.
        wb_home.setWebChromeClient(new WebChromeClient());
        wb_home.getSettings().setJavaScriptEnabled(true);
        // Exposes AndroidBridge to page scripts as the global "android", so the page can call
        // android.setKeyboardDown().
        wb_home.addJavascriptInterface(new AndroidBridge(), "android");
        //===========================================//
        //LoadURL로 이동할 url String
        //===========================================//
        String url = "http://front.event.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID"));
        //===========================================//
        //WebView 설정 값 설정
        //===========================================//
        wb_home.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Uses a hardware layer from KitKat on and a software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) wb_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else wb_home.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Static flag that is set here and cleared again in onDestroy.
        FcmListenerService.isHomeOpen = true;
        // Runs before loadUrl, so the device_token cookie is already stored when the first page
        // request is made.
        isDoneToken(BudUtil.getShareValue(mContext, "USER_GCM"));
        loadUrl(url);
        // Runtime permission applies only from API 23 on; the request is made when
        // WRITE_EXTERNAL_STORAGE is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (!checkPermission()) requestPermission();
    }
   /*============================================================================================================================================*\
                                                                   메소드 구간
   \*============================================================================================================================================*/
    /**
     * 웹뷰를 Url(로드할 url 값)을 가리키며 로드시켜주는 메소드 입니다.
     */
    public void loadUrl(String Url) {
        // The load starts first and the clients are installed right after. Each call to loadUrl
        // replaces both clients.
        wb_home.loadUrl(Url);
        //===========================================//
        //웹뷰 클라이언트 사용
        //===========================================//
        wb_home.setWebViewClient(new WebViewClient() {
            //진행 중 인 작업들을 멈추고 Intent로 화면을 전환시킬 shouldOverrideUrlLoading
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("xxx" ,url);
                //pdf 내부뷰어 실행 클릭했을 때 cfm://m/event/카테고리id/resource/섬네일코드/카테고리명/resource_views
                if (url.startsWith("cfm://m/event/")) {
                    // On API 23 and later the screen opens only if permission is already granted;
                    // otherwise only the request is made and the link is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {    //권한이 있다면
                            startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName",//pdf 다운로드 화면으로 전환 (String 값으로 섬네일 코드 url 을 넘김)
                                    url.replace("cfm://m/event/" + BudUtil.getShareValue(mContext, "USER_ID") + "/resource/", "").trim().replace("/resource_views", "").trim()));
                        } else { //권한이 없다면
                            requestPermission();
                        }
                    } else {
                        startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName",//pdf 다운로드 화면으로 전환 (String 값으로 섬네일 코드 url 을 넘김)
                                url.replace("cfm://m/event/" + BudUtil.getShareValue(mContext, "USER_ID") + "/resource/", "").trim().replace("/resource_views", "").trim()));
                    }
                }
                //종료버튼 클릭시 발생되며 APP 종료
                else if (url.startsWith("cfm://exit")) appEnd();
                //링크를 크롬으로 열기 (scheme 이 없으면 http:// 를 붙임)
                else if (url.startsWith("unsafe:cfm://link/")) {
                    String link;
                    if (url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*"))link = url.replace("unsafe:cfm://link/", "").trim();
                    else link = "http://".concat(url.replace("unsafe:cfm://link/", "").trim());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // setPackage limits the intent to that one package instead of letting the
                    // system choose a handler.
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }
                //링크를 크롬으로 열기
                else if (url.startsWith("cfm://link/")) {
                    // Unlike the branch above, no scheme is added here, so the rest of the URL
                    // must already be a full link.
                    String link = url.replace("cfm://link/", "").trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);
                }
                else if(url.startsWith("cfm://close")){
                    // Below Lollipop the WebView goes back one page; from Lollipop on the link is
                    // consumed without any action.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){ //안드로이드 롤리팝 미만 버전이면
                        wb_home.goBack(); //뒤로 가기
                    }
                }
                //사진 화면에 들어갔을시 popover 띄우기
                else if(url.startsWith("cfm://showPopover")) {
                    // "[||]" is a character class, so the text is split at every single '|'.
                    // "T||red||img||hi" gives "T","","red","","img","","hi", and the empty parts
                    // are dropped below.
                    String[] tmpContents = url.replace("cfm://showPopover/", "").trim().split("[||]");
                    ArrayList<String> mStrings = new ArrayList<>();
                    for(String tmpContent: tmpContents){
                        if(!tmpContent.equals("")) mStrings.add(tmpContent);
                    }
                    try {
                        // The intent needs at least four non-empty parts in the order title,
                        // colour, imageName and comment. With fewer, get throws
                        // IndexOutOfBoundsException, which is only logged, so nothing opens.
                        startActivity(new Intent(mContext, Act_PhotoView.class).putExtra("title",mStrings.get(0)).putExtra("color",mStrings.get(1))
                                .putExtra("imageName",mStrings.get(2)).putExtra("comment",mStrings.get(3)));
                    } catch(IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                else if(url.startsWith("cfm://qa/sendOk") || url.startsWith("cfm://close")){
                    //별도 처리 없음
                }
                else if(url.startsWith("cfm://eventRoom/")){
                    BudUtil.setShareValue(mContext,"USER_ROOM",url.replace("cfm://eventRoom/", ""));
                }
                else if(url.startsWith("https://maps.google.com/")){
                    // SINGLE_TOP keeps a second map screen from being stacked if one is already on
                    // top.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map",url).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                else if(url.startsWith("https://www.google.com/mps")){
                    //로드하지 않음
                }
                else wb_home.loadUrl(url);
                // True is returned for every URL, so the WebView never navigates on its own; plain
                // links reach it only through the final else.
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
                progress.setVisibility(View.VISIBLE);
            }
        });
        //===========================================//
        //웹뷰 웹크롬 클라이언트 사용
        //===========================================//
        wb_home.setWebChromeClient(new WebChromeClient() {
            //진행률 받아오기
            public void onProgressChanged(WebView view, int newProgress) { progress.setProgress(newProgress); }
            //자바스크립트 log 잡기
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                try {
                    // The page logs "0" as its signal to check connectivity. The dialog appears
                    // only when BudUtil reports no network. Confirm reloads the Url given to this
                    // loadUrl call, which also reinstalls both clients, and Cancel finishes the
                    // activity.
                    if (consoleMessage.message().equals("0")) {
                        if (!BudUtil.getInstance().isNetworkConnected(mContext))
                            new AlertDialog.Builder(mContext).setTitle(getString(R.string.title_no_internet)).setMessage(getString(R.string.msg_no_internet))
                                    .setPositiveButton("Confirm", (dialog, which) -> {
                                        loadUrl(Url);
                                        dialog.dismiss();
                                    }).setNegativeButton("Cancel", (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    }).show();
                    } else {
                        Log.e("logs", consoleMessage.message());
                        String[] temp = consoleMessage.message().split("'");
                        if(temp[1].matches(".*maps.*")) {
                            startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", temp[1]));
                        }
                    }
                } catch(IndexOutOfBoundsException | NullPointerException e){
                    // A message without a quote splits into one element, so temp[1] throws and the
                    // exception is caught here.
                    return super.onConsoleMessage(consoleMessage); //스트링 배열 nullpoint 예외 잡기
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    //Mashmallow 이상 및 PDFRender 안에 라이브러리에서 리소스 담을 권한 획득 메소드 들
    //권한 획득 유뮤 조회
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //권한 획득을 요청하는 메소드
    private void requestPermission() {
        // When a rationale is due, only a toast pointing to the app's permission settings is shown
        // and no new request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE))
            Toast.makeText(mContext, "설정 > 애플리케이션 정보 > 권한 설정에서 저장공간 사용 권한을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        else ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    //뒤로가기 버튼 호출시 나오는 메세지창 및 뷰 뒤로가기
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history; only when there is none does the exit dialog
            // appear.
            if (wb_home.canGoBack()) {
                wb_home.goBack();
            } else {
                new AlertDialog.Builder(mContext).setMessage(getString(R.string.msg_finish))
                        .setPositiveButton("확인", (dialog, which) -> {
                            dialog.dismiss();
                            appEnd();
                        }).setNegativeButton("취소", (dialog, which) -> dialog.dismiss()).show();
            }
            // True consumes the Back key, so the default handling does not close the activity.
            value = true;
        } else value = super.onKeyDown(keyCode, event);
        return value;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FcmListenerService.isHomeOpen = false;
    }

    //새로운 버전을 확인 시키기 위한 메소드
    @Override
    public void callVerCheck(final String url) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle("알림");
        mBuilder.setMessage("현재 사용하시는 버전이 최신 릴리즈 버전이 아닙니다. 다운로드 하시겠습니까?");
        mBuilder.setNegativeButton("취소", (dialog, which) -> dialog.dismiss());
        mBuilder.setPositiveButton("확인", (dialog, which) -> {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
            mBuilder.show();
        });
        // The dialog is shown at most once while isCheck stays true; another onCreate resets the
        // flag.
        if(!isCheck) {
            mBuilder.show();
            isCheck = true;
        }
    }

    private void isDoneToken(String gcm) {
        final CookieManager cookieManager = CookieManager.getInstance();
        final String formatString = "%s=%s;";
        // With token "abc" the cookie string is "device_token=abc;".
        cookieManager.setCookie("http://front.event.example/#/event/", String.format(formatString, "device_token", gcm));
        // flush writes cookies to persistent storage and exists only from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cookieManager.flush();
        // Passes this activity, which implements CallVerCheck, along with the token and the stored
        // USER_ID.
        BudUtil.getInstance().GcmCall(mContext, gcm, this, BudUtil.getShareValue(mContext, "USER_ID"), this);
    }

    /**
     * Its methods can be called from page script because onCreate registers an instance under the
     * name "android".
     */
    private class AndroidBridge {
        @JavascriptInterface public void setKeyboardDown(){
            // Posts the hide with zero delay. If no view has focus, nothing is hidden.
            new Handler().postDelayed(() -> {
                Activity activity = (Activity) mContext;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }, 0);
        }
    }
    //어플리케이션 종료 메소드
    private void appEnd() {
        // The task is moved to the background and finished before the process is killed, and
        // killProcess ends every component of the process at once.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
