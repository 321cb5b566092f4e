/*
 * Shows one event photo with pinch zoom and lets the user save it to the Downloads folder.
 * onCreate URL-decodes the color, title, imageName and comment extras, fills the header and
 * comment, loads imageUrl with Picasso and attaches PhotoViewAttacher. The save button takes the
 * last path segment of imageUrl as the file name and builds a RestAdapter for a per-user S3 bucket
 * path. After the permission check from API 23 on it calls saveFile. saveFile skips names already in
 * Downloads; otherwise it downloads through Imp_API.getImageFile, buffers and writes the body,
 * then hides the progress bar and shows a toast.
 */
package com.valmerel.htn0817;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmerel.htn0817.util.BudUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Act_PhotoView extends AppCompatActivity {

    private ImageView mImageView;
    private Context mContext;
    private String imageUrl;
    private String comment;
    private ProgressBar mProgress;
    private String commentColor;
    private RestAdapter mRestAdapter;
    /**
     * Set by saveFile before subscribing and read inside the download callback.
     */
    private File file;
    private Observable<Response> mObservable;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);
        mContext = this;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        String title = null;
        String color = null;
        TextView mTitle = findViewById(R.id.tv_title);
        mProgress = findViewById(R.id.pb_progress);
        try {
            // Each extra is URL-decoded, so "a%20b" or "a+b" both become "a b"; a decoding failure
            // is only logged.
            color = URLDecoder.decode(getIntent().getStringExtra("color"), "utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"), "utf-8");
            comment = URLDecoder.decode(getIntent().getStringExtra("comment"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A NullPointerException from missing values here is only logged, and the layout keeps its
        // defaults.
        try {
            TextView tv_comment = findViewById(R.id.tv_comment);
            tv_comment.setText(comment);
            mTitle.setText(title);
            mTitle.setTextColor(Color.WHITE);
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(color));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mImageView = findViewById(R.id.iv_photo);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // Picasso loads asynchronously, so the image appears after onCreate returns.
        Picasso.with(mContext).load(imageUrl).into(mImageView);
        // adds pinch-zoom handling to the image view
        new PhotoViewAttacher(mImageView);
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            mProgress.setVisibility(View.VISIBLE);
            // The file name is the last segment, so ".../photo/abc.jpg" gives "abc.jpg". The same
            // name is requested relative to the bucket endpoint.
            String[] imageName = imageUrl.split("/");
            // The endpoint embeds the stored USER_ID, and the adapter is rebuilt on every tap.
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(String.format("https://s3.ap-northeast-2.amazonaws.com/example-bucket/event/%s/photo/", BudUtil.getShareValue(mContext, "USER_ID")))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            // After a grant, onRequestPermissionsResult taps save again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveFile(imageName[imageName.length - 1], mRestAdapter);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                saveFile(imageName[imageName.length - 1], mRestAdapter);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the extras from this Intent object as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
        getIntent().removeExtra("comment");
    }

    /**
     * Consuming the back key here means onBackPressed is not reached through it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void saveFile(String imageName, RestAdapter mRestAdapter) {
        file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), imageName);
        // An already saved name only shows a toast and hides the progress bar; nothing is
        // downloaded.
        if (file.exists()) {
            Toast.makeText(mContext, "사진이 이미 저장 되었습니다.", Toast.LENGTH_SHORT).show();
            mProgress.setVisibility(View.GONE);
        } else {
            mObservable = mRestAdapter.create(Imp_API.class).getImageFile(imageName);
            mObservable = mObservable.subscribeOn(Schedulers.io());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            // The success handler writes the body to file's path; a failed request shows the error.
            mObservable.subscribe(response -> {
                try {
                    saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                } catch (IOException eIO) {
                    new AlertDialog.Builder(mContext).setMessage("이미지 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();

                }
            }, e -> new AlertDialog.Builder(mContext).setMessage("이미지 파일이 없습니다.").setPositiveButton("확인", (dialog, which) -> {
                dialog.dismiss();
                finish();
            }).show());
        }
    }

    /**
     * Same chunked copy as in Act_PdfView: 1024-byte reads until -1, with the whole body held in
     * memory.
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
     * Overwrites any file at path, closes it in the finally block, and only after a successful
     * write posts the UI update.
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
        // subscribeOn the main thread makes the view and toast calls run on the UI thread.
        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            mProgress.setVisibility(View.GONE);
            Toast.makeText(mContext, "행사사진이 저장 되었습니다.", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.tv_save).performClick();
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }
}
