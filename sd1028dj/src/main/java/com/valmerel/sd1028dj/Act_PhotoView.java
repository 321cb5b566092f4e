/*
 * Shows an event photo whose URL, title, caption and header color arrive as URL-encoded intent
 * extras, with pinch zoom, and saves it to the public Downloads directory on demand. onCreate
 * decodes the extras, loads the image with Picasso and attaches PhotoViewAttacher. The save button
 * builds a RestAdapter for the user's photo folder and passes the URL's last path segment to
 * saveFile. saveFile skips existing files, or downloads through Imp_API.getImageFile and writes
 * through getBytesFromStream and saveBytesToFile.
 */
package com.valmerel.sd1028dj;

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

import com.valmerel.sd1028dj.util.BudUtil;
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

public class Act_PhotoView extends AppCompatActivity{

    private Context mContext;

    private String commentColor;
    private String comment;
    private String imageUrl;

    private ImageView mImageView;
    private ProgressBar mProgress;

    private File file;
    private Observable<Response> mObservable;
    private RestAdapter mRestAdapter;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);

        mContext = this;

        getSupportActionBar().hide();

        String userColor = null;
        String title = null;

        TextView mTitle = findViewById(R.id.tv_title);
        mProgress = findViewById(R.id.pb_progress);

        try {
            // Extras arrive URL-encoded, so "%23ff0000" decodes to "#ff0000". Unlike the PDF
            // screen, this color already includes the '#'.
            userColor = URLDecoder.decode(getIntent().getStringExtra("color"), "utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"), "utf-8");
            comment = URLDecoder.decode(getIntent().getStringExtra("comment"), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A NullPointerException in this block is only printed, so onCreate continues and still
        // loads the image.
        try {

            TextView tv_comment = findViewById(R.id.tv_comment);
            tv_comment.setText(comment);
            mTitle.setText(title);
            mTitle.setTextColor(Color.WHITE);
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mImageView = findViewById(R.id.iv_photo);

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());

        // imageUrl is the full decoded image URL. Picasso loads it asynchronously into the view.
        Picasso.with(mContext).load(imageUrl).into(mImageView);

        // Attaches pinch and double-tap zoom to the image view. No reference to the attacher is
        // kept.
        new PhotoViewAttacher(mImageView);

        //이미지 저장
        findViewById(R.id.tv_save).setOnClickListener(v -> {

            mProgress.setVisibility(View.VISIBLE);

            // For ".../photo/abc.jpg" the last segment "abc.jpg" is used as the local file name
            // and as the path relative to the endpoint below.
            String[] split = imageUrl.split("/");

            // The endpoint embeds the stored USER_ID in the S3 photo folder path and is rebuilt on
            // every tap.
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(String.format("https://s3.ap-northeast-2.amazonaws.com/example-bucket/event/%s/photo/", BudUtil.getShareValue(mContext, "USER_ID")))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();

            // As in the PDF screen, the runtime check runs from API 23 on. Request code 1 asks for
            // READ and WRITE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    saveFile(split[split.length - 1], mRestAdapter);

                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {

                saveFile(split[split.length - 1], mRestAdapter);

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
        // Clears the extras from the intent this activity holds when it is torn down.
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
        getIntent().removeExtra("comment");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes here and returns true, so onBackPressed is not reached through this key.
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
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), imageName);

        // An existing file counts as already saved. The user sees a toast and nothing is
        // downloaded.
        if (file.exists()) {
            Toast.makeText(mContext, "사진이 이미 저장 되었습니다.", Toast.LENGTH_SHORT).show();
            mProgress.setVisibility(View.GONE);
        } else {
            mObservable = mRestAdapter.create(Imp_API.class).getImageFile(imageName);
            mObservable = mObservable.subscribeOn(Schedulers.io());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            // If the request fails, or reading or writing the body throws, an alert is shown and
            // the activity finishes.
            mObservable.subscribe(response -> {
                try {
                    saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                } catch (IOException e) {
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
     * Buffers the whole stream in 1024-byte chunks until end of stream. An empty body yields an
     * empty array.
     */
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


    /**
     * Write errors are printed and, like a failing close, propagate to the caller's catch, which
     * then shows the alert.
     */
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

        // Scheduling on the main thread lets the progress bar and the toast be updated from
        // whichever thread delivered the response.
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
