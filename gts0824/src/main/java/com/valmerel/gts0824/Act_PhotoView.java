/*
 * Shows one event photo with pinch zoom and its comment, and saves the photo to the public
 * Downloads folder on request. onCreate URL-decodes the color, title, image URL and comment
 * extras, loads the image with Picasso and attaches PhotoViewAttacher for zoom. The save button
 * builds a Retrofit adapter for a storage path keyed by the stored USER_ID and calls saveFile,
 * after storage permission on API 23 and later. Granting that permission replays the click.
 * saveFile skips files that already exist; otherwise it downloads on an IO thread, writes the
 * bytes and shows a toast.
 */
package com.valmerel.gts0824;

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

import com.valmerel.gts0824.util.BudUtil;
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

@SuppressWarnings("ConstantConditions")
public class Act_PhotoView extends AppCompatActivity {
    private String imageUrl, commentColor, comment;
    private File file;
    private ImageView mImageView;
    private RestAdapter mRestAdapter;
    private Context mContext;
    private ProgressBar mProgress;
    private Observable<Response> mObservable;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);
        mContext=this;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        String userColor = null;
        String title = null;
        TextView tv_comment, mTitle = findViewById(R.id.tv_title);
        mProgress = findViewById(R.id.pb_progress);
        try {
            // Each extra arrives URL-encoded. Color.parseColor below needs the decoded color to
            // include its leading '#'.
            userColor = URLDecoder.decode(getIntent().getStringExtra("color"), "utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"), "utf-8");
            comment= URLDecoder.decode(getIntent().getStringExtra("comment"),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Catching NullPointerException lets onCreate go on when a view or value is missing. A
        // color string that does not parse still throws IllegalArgumentException.
        try {
            tv_comment=findViewById(R.id.tv_comment);
            tv_comment.setText(comment);
            mTitle.setText(title);
            mTitle.setTextColor(Color.WHITE);
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        mImageView=findViewById(R.id.iv_photo);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        Picasso.with(mContext).load(imageUrl).into(mImageView);
        // Adds pinch zoom and panning to the image view.
        new PhotoViewAttacher(mImageView);
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            mProgress.setVisibility(View.VISIBLE);
            // The last path segment is both the remote name and the local file name, so
            // ".../photo/abc.jpg" gives "abc.jpg".
            String[] imageName = imageUrl.split("/");
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(String.format("https://s3.ap-northeast-2.amazonaws.com/sample-bucket/event/%s/photo/", BudUtil.getShareValue(mContext, "USER_ID")))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveFile(imageName[imageName.length - 1], mRestAdapter);
                } else {
                    // The result handler replays this click once both permissions are granted.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }else {
                saveFile(imageName[imageName.length - 1], mRestAdapter);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the decoded inputs from the intent once the screen is gone.
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
        getIntent().removeExtra("comment");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            onKeyDown=true;
        }else {
            onKeyDown=super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void saveFile(String imageName, RestAdapter mRestAdapter) {
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), imageName);
        // A file of the same name counts as already saved, so no download is made.
        if (file.exists()) {
            Toast.makeText(mContext, "사진이 이미 저장 되었습니다.", Toast.LENGTH_SHORT).show();
            mProgress.setVisibility(View.GONE);
        }else {
            mObservable = mRestAdapter.create(Imp_API.class).getImageFile(imageName);
            // Network work runs on the IO scheduler, and results come back on the main thread so
            // dialogs can be shown.
            mObservable = mObservable.subscribeOn(Schedulers.io());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            mObservable.subscribe(response -> {
                try {
                    saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                } catch (IOException e) {
                    // A failed read or write shows the same dialog as a network error, and
                    // confirming it closes the screen.
                    new AlertDialog.Builder(mContext)
                            .setMessage("이미지 파일이 없습니다.")
                            .setPositiveButton("확인", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            })
                            .show();
                }
            }, e -> new AlertDialog.Builder(mContext)
                    .setMessage("이미지 파일이 없습니다.")
                    .setPositiveButton("확인", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show());
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The caller owns the stream, which is not
     * closed here.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        // read bytes from the input stream and store them in buffer
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            // write bytes from the buffer into output stream
            os.write(buffer, 0, len);
        }

        return os.toByteArray();
    }

    public void saveBytesToFile(byte[] bytes, String outputFileName) throws IOException {
        FileOutputStream fileOutPutStream = null;
        try {
            // The stream is closed in finally before a failure is rethrown, so the success toast
            // only follows a complete write.
            fileOutPutStream = new FileOutputStream(outputFileName);
            fileOutPutStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fileOutPutStream != null) {
                fileOutPutStream.close();
            }
        }
        // The progress bar is hidden and the toast shown on the main thread.
        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    mProgress.setVisibility(View.GONE);
                    Toast.makeText(mContext, "행사사진이 저장 되었습니다.", Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needs two granted entries because two permissions were requested. performClick reruns
        // the whole save handler, including showing progress.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.tv_save).performClick();
        } else {
            // Hides the progress bar that the save click had shown.
            mProgress.setVisibility(View.GONE);
        }
    }
}
