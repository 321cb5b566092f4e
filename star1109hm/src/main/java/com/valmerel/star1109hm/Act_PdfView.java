package com.valmerel.star1109hm;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

import com.valmerel.star1109hm.util.BudUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Act_PdfView
extends AppCompatActivity {
    private String pdfUrl;
    private String pdfName;
    private WebView mView;
    private File file;
    private ProgressBar mProgress;
    private Context mContext;
    private RestAdapter mRestAdapter;
    private Observable<Response> mObservable;
    private Subscription mSubscription;

    @Override
    @SuppressLint(value={"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_pdf_view);
        Objects.requireNonNull(this.getSupportActionBar()).hide();
        this.mContext = this;
        String userColor = "#".concat(BudUtil.getShareValue(this.mContext, "USER_COLOR"));
        TextView mTitle = (TextView)this.findViewById(R.id.tv_title);
        this.findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        mTitle.setText(this.getString(R.string.title_act_pdf_view));
        this.pdfName = this.getIntent().getStringExtra("pdfName").concat(".pdf");
        this.mRestAdapter = new RestAdapter.Builder().setEndpoint("http://files.example:8000").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        this.mProgress = (ProgressBar)this.findViewById(R.id.pb_progress);
        String myPdfUrl = "http://files.example:8000".concat("/files/resource/" + this.pdfName);
        this.pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
        this.mView = (WebView) this.findViewById(R.id.wv_test);
        this.mView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                this.saveFile(this.pdfName, this.mRestAdapter);
            } else {
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        } else {
            this.saveFile(this.pdfName, this.mRestAdapter);
        }
    }

    private void saveFile(String pdfName, RestAdapter mRestAdapter) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        this.file = new File(downloadDir, pdfName);
        if (!Act_PdfView.isInsideFolder(downloadDir, this.file)) {
            new AlertDialog.Builder(this.mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog1, which) -> {
                dialog1.dismiss();
                Act_PdfView.this.finish();
            }).show();
            return;
        }
        if (this.file.exists()) {
            this.pdfOpen();
        } else {
            this.mObservable = mRestAdapter.create(Imp_API.class).getFile(pdfName)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            this.mSubscription = this.mObservable.subscribe(new Observer<Response>(){

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    new AlertDialog.Builder(Act_PdfView.this.mContext).setMessage("PDF 파일이 없습니다.").setPositiveButton("확인", (dialog1, which) -> {
                        dialog1.dismiss();
                        Act_PdfView.this.finish();
                    }).show();
                }

                @Override
                public void onNext(Response response) {
                    try {
                        Act_PdfView.this.saveBytesToFile(Act_PdfView.this.getBytesFromStream(response.getBody().in()), Act_PdfView.this.file.getPath());
                    }
                    catch (IOException e) {
                        onError(e);
                    }
                    this.onCompleted();
                }
            });
        }
    }

    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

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

    public void saveBytesToFile(byte[] bytes, String path) throws IOException {
        FileOutputStream fileOutPutStream = null;
        try {
            fileOutPutStream = new FileOutputStream(path);
            fileOutPutStream.write(bytes);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (fileOutPutStream != null) {
                fileOutPutStream.close();
            }
        }
        this.pdfOpen();
        this.mProgress.setVisibility(8);
    }

    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(Uri.fromFile(this.file), "application/pdf");
        } else {
            Uri uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", this.file);
            intent.setDataAndType(uri, "application/pdf");
        }
        try {
            this.startActivity(intent);
            this.finish();
        }
        catch (ActivityNotFoundException e) {
            // No PDF viewer installed: use the web viewer before Lollipop, the built-in renderer otherwise
            if (Build.VERSION.SDK_INT < 21) {
                this.mView.loadUrl(this.pdfUrl);
                this.mProgress.setVisibility(0);
                this.mView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        Act_PdfView.this.mProgress.setVisibility(0);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Act_PdfView.this.mProgress.setVisibility(8);
                    }
                });
            } else {
                this.startActivity(new Intent(this.mContext, Act_LollipopPdfRender.class).putExtra("fileName", this.pdfName));
                this.finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void close(View view) {
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                    this.saveFile(this.pdfName, this.mRestAdapter);
                    break;
                }
                if (!this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) break;
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mSubscription != null) {
            this.mSubscription.unsubscribe();
        }
        this.mProgress.setVisibility(8);
    }

}
