/*
 * Shows a named PDF. It reads the "pdfName" extra, adds ".pdf", and looks for that file in the
 * public Downloads folder. If the file is there, it goes straight to an external PDF viewer.
 * Otherwise saveFile downloads it through Imp_API getFile, saveBytesToFile writes it to the same
 * path, and then pdfOpen opens it. If no viewer app handles the intent, devices below Lollipop
 * load a web viewer page in the WebView, and newer devices switch to Act_LollipopPdfRender. The
 * fields file, pdfName and pdfUrl are set before pdfOpen reads them.
 */
package com.valmerel.ksccm2020;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmerel.ksccm2020.util.BudUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Act_PdfView extends AppCompatActivity {
    private Context mContext;
    private ProgressBar mProgress;
    private RestAdapter mRestAdapter;
    private Observable<Response> mObservable;
    private Subscription mSubscription;
    /**
     * Target file in Downloads. saveFile sets it, and the download callback and pdfOpen read it,
     * so saveFile must run before either of them.
     */
    private File file;
    private String pdfName;
    private WebView mView;
    /**
     * Web viewer page address. pdfOpen uses it only when no activity handles the view intent on
     * devices below Lollipop.
     */
    private String pdfUrl;
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mContext = this;
        // USER_COLOR is stored without a leading '#', so the '#' is added here for parseColor
        // below. For example, a stored 'ff8800' becomes '#ff8800'.
        String userColor = "#".concat(BudUtil.getShareValue(mContext, "USER_COLOR"));
        TextView mTitle;
        
        mTitle = findViewById(R.id.tv_title);
        
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        
        mTitle.setText(getString(R.string.title_act_pdf_view));
        
        // The extra must be present, because concat is called on it directly. A value of 'guide'
        // becomes 'guide.pdf', and that exact name is used for the server path, the local file and
        // the renderer extra.
        pdfName = getIntent().getStringExtra("pdfName").concat(".pdf");
        
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        mProgress = findViewById(R.id.pb_progress);
        String myPdfUrl = "http://api.example:8000".concat("/files/resource/" + pdfName);
        // The server file URL is wrapped as the url parameter of an embedded web document viewer,
        // so the WebView fallback can show the PDF without a native renderer.
        pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);
        
        // The runtime permission check runs from SDK level M on; older levels call saveFile
        // directly. When write permission is missing, the download waits for
        // onRequestPermissionsResult with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 저장한다
                saveFile(pdfName, mRestAdapter);
                
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            saveFile(pdfName, mRestAdapter);
        }
        
        
    }
    
    /**
     * Resolves pdfName against the public Downloads directory and takes one of three paths. A name
     * that resolves outside that directory shows the missing-file dialog and closes the activity.
     * An existing file opens at once. Anything else is downloaded first.
     */
    private void saveFile(String pdfName, RestAdapter mRestAdapter) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file = new File(downloadDir, pdfName);
        
        // Comparing canonical paths stops names such as '../x.pdf' from placing the file outside
        // Downloads.
        if (!isInsideDirectory(downloadDir, file)) {
            new AlertDialog.Builder(mContext)
                    .setMessage("PDF 파일이 없습니다.")
                    .setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
        } else if (file.exists()) {
            pdfOpen();
        } else {
            // The response reaches onNext, which writes the body to the field file. Any request error shows
            // the same missing-file dialog, and confirming it closes the activity.
            mObservable = mRestAdapter.create(Imp_API.class).getFile(pdfName)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            mSubscription = mObservable.subscribe(new Observer<Response>() {
                @Override
                public void onCompleted() {
                }
                
                @Override
                public void onError(Throwable e) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("PDF 파일이 없습니다.")
                            .setPositiveButton("확인", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            })
                            .show();
                }
                
                @Override
                public void onNext(Response response) {
                    try {
                        // The whole body is buffered in memory before it is written.
                        // saveBytesToFile calls pdfOpen itself, so no separate open call follows.
                        // A read or write error shows the same missing-file dialog.
                        saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                    } catch (IOException e) {
                        onError(e);
                    }
                    
                    onCompleted();
                }
            });
        }
    }
    
    /**
     * Returns true only when the canonical file path starts with the canonical directory plus a
     * separator. The added separator stops a sibling such as '/Download2/a.pdf' from matching the
     * base '/Download'. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Reads in 1024-byte chunks until read returns -1 and returns everything collected. An empty
     * stream gives an empty array.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int len = is.read(buf, 0, buf.length);
            if (len == -1) {
                break;
            }
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }
    
    
    /**
     * Overwrites path with bytes. The finally block closes the stream; pdfOpen follows only when
     * the write succeeded, and a write error is passed on. The progress bar is hidden after that.
     */
    public void saveBytesToFile(byte[] bytes, String path) throws IOException {
        FileOutputStream fileOutPutStream = null;
        try {
            fileOutPutStream = new FileOutputStream(path);
            fileOutPutStream.write(bytes);
            
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fileOutPutStream != null) {
                fileOutPutStream.close();
            }
        }
        pdfOpen();
        mProgress.setVisibility(View.GONE);
    }
    
    /**
     * Builds a view intent of type application/pdf for the field file and starts it. This activity closes
     * when the start succeeds.
     */
    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the receiving viewer open the content URI that is used on N and
        // later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // Below N a plain file URI is used. From N on, the file is shared through the
        // '<package>.fileprovider' authority, which needs a provider whose paths cover the
        // Downloads folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            
        } else {
            
            Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/pdf");
        }
        
        try {
            startActivity(intent);
            finish();
            
            
        } catch (ActivityNotFoundException e) {
            
            // With no PDF viewer installed, devices below Lollipop show the web viewer page in the
            // WebView with the progress bar. Lollipop and later pass the file name to
            // Act_LollipopPdfRender and close this screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);
                // The client shows the progress bar when a page starts loading and hides it when
                // the page finishes.
                mView.setWebViewClient(new WebViewClient() {
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        //로딩이 시작하면서 프로그래스를 화면에 보여주면 됩니다
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        //로딩이 끝나면 프로그래스를 안보여주면 됩니다
                        mProgress.setVisibility(View.GONE);
                    }
                });
            } else {
                
                startActivity(new Intent(mContext, Act_LollipopPdfRender.class).putExtra("fileName", pdfName));
                finish();
            }
        }
        
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, but the superclass result is still returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Public handler that takes a View and only finishes the activity.
     */
    public void close(View view) {
        finish();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // For request code 1, the READ and WRITE results are read in the order they were
                // requested, and both must be granted before saveFile runs. A denial asks again
                // unless the user chose not to be asked again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, mRestAdapter);
                } else {
                    // 퍼마션스를 체크하고 요청한다
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            default:
                break;
        }
        
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mProgress.setVisibility(View.GONE);
    }
}
