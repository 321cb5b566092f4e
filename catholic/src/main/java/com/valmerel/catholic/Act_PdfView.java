/*
 * Shows a PDF held on the API server by first saving it into the public Downloads folder and then
 * handing the saved file to a PDF viewer. onCreate builds the file name, a REST adapter and a
 * web-viewer URL, then calls saveFile, either directly or after a storage permission check from API
 * 23 on. saveFile reuses a copy that is already on disk, or downloads one through Imp_API.getFile and
 * passes the bytes to saveBytesToFile, which writes them and calls pdfOpen. pdfOpen launches an
 * ACTION_VIEW intent; if no app can handle it, it falls back to the WebView viewer or to
 * Act_LollipopPdfRender. The fields file and pdfName carry state between these steps, so saveFile
 * must run before pdfOpen.
 */
package com.valmerel.catholic;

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

import com.valmerel.catholic.util.BudUtil;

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
     * Name from the "pdfName" extra with ".pdf" appended; it is used as the server path segment,
     * the local file name and the extra passed to the renderer.
     */
    private String pdfName;
    /**
     * Target file in Downloads; it is null until saveFile sets it, and it is then read by the
     * download observer and by pdfOpen.
     */
    private File file;

    private Context mContext;
    private String pdfUrl;
    private WebView mView;
    private RestAdapter mRestAdapter;
    private Observable<Response> mObservable;
    /**
     * Kept in a field so onDestroy can cancel the pending download; it stays null when the file
     * already exists or the name is rejected.
     */
    private Subscription mSubscription;
    private ProgressBar mProgress;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);

        // Assertions are off on Android devices, so this line never stops execution; a missing
        // action bar would throw NullPointerException at hide().
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        mContext = this;

        // The stored colour has no leading '#', so "1E88E5" becomes "#1E88E5" for parseColor,
        // which throws IllegalArgumentException on a malformed value.
        String userColor = "#".concat(BudUtil.getShareValue(mContext,"USER_COLOR"));

        TextView mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));

        mTitle.setText(getString(R.string.title_act_pdf_view));
        // getStringExtra returns null for a missing extra, and concat would then throw; "guide"
        // becomes "guide.pdf".
        pdfName = getIntent().getStringExtra("pdfName").concat(".pdf");

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();


        mProgress = findViewById(R.id.pb_progress);
        String myPdfUrl = "http://api.example:8000".concat("/files/resource/" + pdfName);
        // The file URL is appended unencoded as the url parameter; only the pre-Lollipop fallback
        // in pdfOpen uses it.
        pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);

        // Runtime permission is checked from API 23 on; older versions go straight to saveFile.
        // Request code 1 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckWrite == PackageManager.PERMISSION_GRANTED) {
                saveFile(pdfName, mRestAdapter);
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else saveFile(pdfName, mRestAdapter);

    }

    private void saveFile(String pdfName, RestAdapter mRestAdapter) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file = new File(downloadDir, pdfName);

        // Canonical paths resolve ".." segments, so a name such as "../x.pdf" lands outside
        // Downloads and is refused with a dialog whose button finishes the activity.
        if (!isInsideFolder(downloadDir, file)) {
            new AlertDialog.Builder(mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).show();
            return;
        }

        // An existing file with the same name is opened as it is, without contacting the server.
        if (file.exists()) {
            pdfOpen();
        } else {
            mObservable = mRestAdapter.create(Imp_API.class).getFile(pdfName)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            mSubscription = mObservable.subscribe(new Observer<Response>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Any failure of the request shows this dialog, and confirming it closes the
                    // screen.
                    new AlertDialog.Builder(mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
                }

                @Override
                public void onNext(Response response) {
                    try {
                        // The whole response body is buffered in memory before it is written;
                        // saveBytesToFile then opens the PDF. An IOException while reading or
                        // writing shows the error dialog, so nothing opens.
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
     * Appending the separator stops sibling folders from matching: base "/sdcard/Download" and
     * file "/sdcard/Download2/a.pdf" pass a bare startsWith but fail against "/sdcard/Download/".
     * A canonicalisation error counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; an empty stream yields a
     * zero-length array. The stream is not closed here.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        int size = 1024;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[size];
        int len;
        while ((len = is.read(buf, 0, size)) != -1) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * pdfOpen runs only after a successful write; a write error is passed on to the caller.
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
        // Runs only after pdfOpen returns, which usually has already called finish().
        mProgress.setVisibility(View.GONE);
    }

    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // setFlags replaces every flag added so far, which drops FLAG_ACTIVITY_NEW_TASK; the
        // intent ends up with CLEAR_TOP plus the read-URI grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");

        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/pdf");
        }

        try {
            startActivity(intent);
            // The viewer now shows the file, so this screen closes and Back returns to the caller.
            finish();
        } catch (ActivityNotFoundException e) {
            // No external PDF viewer: use the web viewer on old devices, the built-in renderer otherwise
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The activity stays open on this path, and the WebViewClient toggles the progress
                // bar around page loads.
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);

                mView.setWebViewClient(new WebViewClient() {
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
                // The renderer receives the full name including ".pdf" under "fileName".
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

    public void close(View v) {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Indices 0 and 1 follow the order of the request array, read and then write; both
                // must be granted before the download starts. A denial asks again unless the
                // user chose not to be asked again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, mRestAdapter);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) mSubscription.unsubscribe();
        // Cancels a pending download and hides the bar.
        mProgress.setVisibility(View.GONE);
    }
}
