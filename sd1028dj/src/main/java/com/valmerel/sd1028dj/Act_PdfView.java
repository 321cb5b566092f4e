/*
 * Downloads a named PDF from the API server into the public Downloads directory, then hands it to
 * an external PDF viewer. onCreate builds the file name and both URLs, checks storage permission,
 * and calls saveFile. saveFile opens an existing copy at once, or fetches the file through
 * Imp_API.getFile and writes it with getBytesFromStream and saveBytesToFile, which then calls
 * pdfOpen. When no app handles the view intent, pdfOpen shows the online viewer URL in the WebView
 * below API 21, or starts Act_LollipopPdfRender from API 21. The fields file, pdfName and pdfUrl
 * are set before saveFile and pdfOpen read them.
 */
package com.valmerel.sd1028dj;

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

import com.valmerel.sd1028dj.util.BudUtil;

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

@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
public class Act_PdfView extends AppCompatActivity{

    private ProgressBar mProgress;
    private WebView mView;
    private Observable<Response> mObservable;
    private Subscription mSubscription;
    // Target file in Downloads; saveFile assigns it, and both the download observer and pdfOpen
    // read it, so saveFile must run before pdfOpen.
    private File file;
    private RestAdapter mRestAdapter;

    private Context mContext;

    private String pdfName;
    private String pdfUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        getSupportActionBar().hide();

        mContext = this;

        // The stored color is kept without a leading '#', so "ff0000" becomes "#ff0000" for
        // Color.parseColor, which throws IllegalArgumentException on a malformed string.
        String userColor = "#".concat(BudUtil.getShareValue(mContext, "USER_COLOR"));

        TextView mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        mTitle.setText(getString(R.string.title_act_pdf_view));

        // The "pdfName" extra is required: getStringExtra returns null when it is absent, and
        // concat on null throws. For example, "guide" becomes "guide.pdf", which is both the local
        // file name and the server resource name.
        pdfName = getIntent().getStringExtra("pdfName").concat(".pdf");

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api-server.example:8000")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        mProgress = findViewById(R.id.pb_progress);

        String myPdfUrl = "http://api-server.example:8000" + "/files/resource/" + pdfName;

        // The server URL is wrapped in an embedded gview viewer address. Only the WebView fallback
        // in pdfOpen uses it.
        pdfUrl ="https://docs.google.com/gview?embedded=true&url="+myPdfUrl;

        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);

        // The runtime check runs from level 23 on. On older levels saveFile is called without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                saveFile(pdfName, mRestAdapter);

            } else {
                // Request code 1 and the order READ, then WRITE, are what
                // onRequestPermissionsResult relies on when it reads grantResults[0] and [1].
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        } else {

            saveFile(pdfName, mRestAdapter);

        }

    }

    private void saveFile(String pdfName, RestAdapter mRestAdapter) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file = new File(downloadDir, pdfName);

        // The name comes from the intent, so a value with ".." or separators could point outside
        // Downloads. Such a name gets the same missing-file alert, and the activity finishes
        // without touching the disk.
        if (!isInsideDirectory(downloadDir, file)) {
            new AlertDialog.Builder(mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).show();
            return;
        }

        // The file name acts as the cache key. An existing file is opened without being downloaded
        // again.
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
                    new AlertDialog.Builder(mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
                }

                @Override
                public void onNext(Response response) {
                    try {
                        // The whole response body is buffered in memory and then written.
                        // saveBytesToFile calls pdfOpen itself, so the file opens right after the
                        // write. A read or write error shows the missing-file dialog.
                        saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());

                    } catch (IOException e) {
                        onError(e);
                    }
                    onCompleted();
                }
            });
        }

    }

    // Canonical paths resolve ".." and symlinks before the comparison. A separator is appended to
    // the base so that "/sdcard/Download" does not match "/sdcard/Downloads2/a.pdf". If path
    // resolution throws IOException, the file counts as outside.
    private boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Reads the stream in 1024-byte chunks until read returns -1 and returns everything read. An
    // empty stream gives a zero-length array. The stream is not closed here.
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        while (true) {
            int len = is.read(buf, 0, buf.length);
            if (len == -1)
                break;
            bos.write(buf, 0, len);
        }

        return bos.toByteArray();
    }


    // Write errors are printed and passed on to the caller. pdfOpen runs after the finally block,
    // so it is skipped when the write or the close throws.
    public void saveBytesToFile(byte[] bytes, String path) throws IOException {
        /*
         * path 는 저장하고자하는 경로 + 파일명
         * 예) /mnt/sdcard/photo.jpg
         */
        FileOutputStream fileOutPutStream = null;

        try {
            fileOutPutStream = new FileOutputStream(path);
            fileOutPutStream.write(bytes);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fileOutPutStream != null)
                fileOutPutStream.close();
        }
        pdfOpen();
        mProgress.setVisibility(View.GONE);
    }

    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // setFlags replaces the whole flag set, so the NEW_TASK flag added above is dropped. Only
        // CLEAR_TOP and the read grant added below remain.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else {
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/pdf");
        }
        try {
            startActivity(intent);
            // The activity closes once an external viewer accepts the intent.
            finish();
        } catch (ActivityNotFoundException e) {

            // No installed app handles application/pdf. Below API 21 the online viewer loads in
            // the WebView, and the client toggles the progress bar as pages start and finish.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);
                mView.setWebViewClient(new WebViewClient(){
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

                // From API 21 the local file name is passed as the "fileName" extra to the in-app
                // renderer.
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

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Public with a single View parameter, so it can be bound as a layout onClick handler.
    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1:
                // Index 0 is READ and index 1 is WRITE, matching the request order. Both must be
                // granted before the download starts. A denial asks again unless
                // the user chose not to be asked again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, mRestAdapter);

                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A pending download is cancelled and the progress bar reset on teardown.
        if (mSubscription != null)
            mSubscription.unsubscribe();
        mProgress.setVisibility(View.GONE);
    }
}
