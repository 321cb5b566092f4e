/*
 * Makes sure a named PDF ("pdfName" extra plus ".pdf") is in the public Downloads folder, then
 * hands it to an external viewer. On Android 6 and up, onCreate first checks storage permission.
 * Once it is granted, saveFile runs. It opens an existing copy at once; otherwise it downloads the
 * file through Imp_API.getFile, buffers it, writes it and then opens it. pdfOpen sends an
 * ACTION_VIEW intent. If no app accepts the intent, it falls back to a hosted viewer in the
 * WebView on old releases, or to Act_LollipopPdfRender otherwise. The fields file, pdfName and
 * mProgress are shared across these steps.
 */
package com.valmerel.gts615;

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

import com.valmerel.gts615.util.BudUtil;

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

    private WebView mView;
    private ProgressBar mProgress;

    private RestAdapter mRestAdapter;

    /**
     * Target path in Downloads. saveFile sets it, and the download callback and pdfOpen both read
     * it, so saveFile must run before either.
     */
    private File file;
    private String pdfUrl;
    private String pdfName;

    private Observable<Response> mObservable;

    /**
     * Kept so onDestroy can unsubscribe and stop callbacks reaching a destroyed activity.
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

        String userColor = "#".concat(BudUtil.getShareValue(mContext, "USER_COLOR"));

        TextView mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));

        mTitle.setText(getString(R.string.title_act_pdf_view));

        // A missing extra yields null, so concat throws here. For example, "guide" becomes
        // "guide.pdf".
        pdfName = getIntent().getStringExtra("pdfName").concat(".pdf");

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        mProgress = findViewById(R.id.pb_progress);

        // The server address of the same file, wrapped in an embedded-viewer URL. It is used only
        // by the WebView fallback in pdfOpen.
        String myPdfUrl = "http://api.example:8000".concat("/files/resource/" + pdfName);
        pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);
        // On Android 6+, write access is a runtime permission. Without it, the request goes out,
        // and onRequestPermissionsResult continues with saveFile when the user grants it. Older
        // releases grant it at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED ==
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveFile(pdfName, mRestAdapter);
            } else {
                // Request code 1 is the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            saveFile(pdfName, mRestAdapter);
        }
    }

    private void saveFile(String pdfName, RestAdapter mRestAdapter) {
        // PDF파일을 Download폴더에 저장.

        File downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
        );
        file = new File(downloadDir, pdfName);

        // Rejects a name that resolves outside Downloads, such as one containing "../". In that
        // case the "no PDF file" dialog is shown, and confirming it finishes the activity.
        if (!isInsideFolder(downloadDir, file)) {
            new AlertDialog.Builder(mContext)
                    .setMessage("PDF 파일이 없습니다.")
                    .setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        } else if (file.exists()) {
            pdfOpen();
        } else {
            // The request runs on a new thread, and results are delivered on the main thread,
            // because onNext touches views and starts activities.
            mObservable = mRestAdapter
                    .create(Imp_API.class)
                    .getFile(pdfName)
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
                            }).show();
                }

                @Override
                public void onNext(Response response) {
                    try {
                        saveBytesToFile(
                                getBytesFromStream(
                                        response.getBody().in()
                                ),
                                file.getPath()
                        );
                    } catch (IOException e) {
                        onError(e);
                    }
                    onCompleted();
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links. A separator is appended to the base
     * so that a sibling folder does not match. For example, with base "/a/b", the path
     * "/a/bc/x.pdf" fails against "/a/b/", but "/a/b/x.pdf" passes. Returns false if either path
     * cannot be resolved.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads until read returns -1, copying at most 1024 bytes per pass. The result holds exactly
     * the bytes read.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf, 0, buf.length)) != -1) {
            bos.write(buf, 0, len);
        }

        return bos.toByteArray();
    }

    /**
     * Replaces any existing file at the path. The stream is closed in finally even when the write
     * fails, and the exception is rethrown to the caller. pdfOpen runs only after a successful
     * write.
     */
    public void saveBytesToFile(byte[] bFile, String strFileName) throws IOException {
        FileOutputStream fileOutPutStream = null;
        try {
            fileOutPutStream = new FileOutputStream(strFileName);
            fileOutPutStream.write(bFile);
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

    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // setFlags replaces every flag set so far. Only CLEAR_TOP and the read grant added next
        // remain.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else {
            Uri uri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    file
            );
            intent.setDataAndType(uri, "application/pdf");
        }

        try {
            startActivity(intent);
            // This activity closes once a viewer app has taken over.
            finish();
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles application/pdf. Before Android 5, the hosted viewer
            // page is loaded in the WebView, with the progress bar shown until the page finishes.
            // From 5 on, PdfRenderer is available, so the local copy is shown by name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);
                mView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        mProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView v, String url) {
                        super.onPageFinished(v, url);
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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Reads both result entries, matching the two permissions requested. If the user
                // denies and a rationale should be shown, the same request is sent again;
                // otherwise the flow stops here.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) { //동의
                    saveFile(pdfName, mRestAdapter);
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when the file already existed or permission is still pending, because no download
        // was started.
        if (mSubscription != null)
            mSubscription.unsubscribe();
        mProgress.setVisibility(View.GONE);
    }
}
