/*
 * Downloads a named PDF from the API server into the public Downloads folder, then hands it to an
 * external PDF viewer. onCreate builds the file name from the "pdfName" extra plus ".pdf". From API
 * 23 on it checks storage permission before calling saveFile; if permission is missing it requests
 * it, and onRequestPermissionsResult retries. saveFile reuses an existing file or fetches it
 * through Imp_API.getFile, buffers the body in memory, writes it to disk, and then pdfOpen
 * launches a viewer. If no app can view the PDF, devices below Lollipop load an online viewer URL
 * in the WebView, and newer ones hand the name to Act_LollipopPdfRender. The shared field file
 * carries the target File through all of these steps.
 */
package com.valmerel.htn0817;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.valmerel.htn0817.util.BudUtil;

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
    /**
     * Built once in onCreate and reused when a permission grant triggers the retried saveFile.
     */
    private RestAdapter mRestAdapter;
    /**
     * Used only by the pre-Lollipop WebView fallback in pdfOpen.
     */
    private String pdfUrl;
    private String pdfName;
    private Context mContext;
    private WebView mView;
    /**
     * Set by saveFile and read by the download callback and by pdfOpen, so saveFile must run
     * before either of them.
     */
    private File file;
    private ProgressBar mProgress;
    private Observable<Response> mObservable;
    /**
     * Stays null unless saveFile has to fetch over the network; onDestroy checks it before use.
     */
    private Subscription mSubscription;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mContext = this;
        // The stored value is used without a leading '#', so "3F51B5" becomes "#3F51B5".
        // Color.parseColor throws IllegalArgumentException for text that is not a valid color.
        String userColor = "#".concat(BudUtil.getShareValue(mContext, "USER_COLOR"));
        TextView mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        mTitle.setText(getString(R.string.title_act_pdf_view));
        // The extra is required, because concat on a missing (null) extra throws
        // NullPointerException. For example, "guide" becomes "guide.pdf".
        pdfName = getIntent().getStringExtra("pdfName").concat(".pdf");

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        mProgress = findViewById(R.id.pb_progress);
        // The file name is appended to /files/resource/ as-is, without URL encoding.
        String myPdfUrl = "http://api.example:8000".concat("/files/resource/" + pdfName);
        // The direct file URL becomes the url query parameter of an embedded viewer page, which is
        // loaded only in the no-viewer fallback below Lollipop.
        pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);
        // The runtime check runs from API 23 on; older versions go straight to saveFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveFile(pdfName, mRestAdapter);
            } else {
                // Request code 1 matches the case in onRequestPermissionsResult, which calls
                // saveFile once both permissions are granted.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            saveFile(pdfName, mRestAdapter);
        }
    }

    private void saveFile(String pdfName, RestAdapter mRestAdapter) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        file = new File(downloadDir, pdfName);
        // A name that resolves outside Downloads, such as "../x.pdf", is rejected with an alert,
        // and the activity closes before any file access.
        if (!isInsideFolder(downloadDir, file)) {
            new AlertDialog.Builder(mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).show();
            return;
        }
        // An existing file with this name is opened directly and is never downloaded again.
        if (file.exists()) {
            pdfOpen();
        } else {
            // getFile yields the raw Retrofit Response, so the body stream is read manually in
            // onNext.
            mObservable = mRestAdapter.create(Imp_API.class).getFile(pdfName)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            mSubscription = mObservable.subscribe(new Observer<Response>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable is) {
                    new AlertDialog.Builder(mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
                }

                @Override
                public void onNext(Response response) {
                    try {
                        // The whole body is buffered in memory and then written to file's path;
                        // saveBytesToFile then opens the viewer.
                        saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                    } catch (IOException e) {
                        // A read or write failure shows the error dialog, and no viewer is launched.
                        onError(e);
                    }
                    this.onCompleted();
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".", ".." and links before the prefix test. The appended separator
     * keeps "/sdcard/Download" from matching a sibling such as "/sdcard/Downloads2/a.pdf". If
     * canonicalization fails, the result is false.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, holding everything in memory;
     * the stream is not closed here.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf, 0, buf.length)) != -1)
            bos.write(buf, 0, len);
        return bos.toByteArray();
    }

    /**
     * Overwrites any file at path. pdfOpen runs after close, and only when the write succeeded.
     */
    public void saveBytesToFile(
            byte[] bytes,
            String path
    ) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(bytes);
        } catch (IOException eIO) {
            eIO.printStackTrace();
            throw eIO;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        pdfOpen();
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Builds a VIEW intent typed application/pdf for the file held in the field file.
     */
    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // setFlags replaces the NEW_TASK flag added above, so only CLEAR_TOP and the read grant
        // added next remain.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        // Below API 24 a file Uri is used. From API 24 on, a content Uri comes from the
        // FileProvider authority "<package>.fileprovider", and the read grant lets the viewer open
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/pdf");
        }
        try {
            startActivity(intent);
            // This screen closes as soon as an external viewer starts.
            finish();
        } catch (android.content.ActivityNotFoundException ex) {
            // This branch runs only when no installed app handles application/pdf.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);
                // The client keeps the progress bar visible from page start until the page
                // finishes loading.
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
                });
            } else {
                // Passes the name including ".pdf" under the "fileName" extra, then closes this
                // screen.
                startActivity(new Intent(mContext, Act_LollipopPdfRender.class).putExtra("fileName", pdfName));
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can be bound as a click handler.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Indexes 0 and 1 follow the READ-then-WRITE order of the request, and both must
                // be granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, mRestAdapter);
                } else {
                    // A denial asks again unless the user chose not to be asked again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the download if one was started.
        if (mSubscription != null) mSubscription.unsubscribe();
        mProgress.setVisibility(View.GONE);
    }
}
