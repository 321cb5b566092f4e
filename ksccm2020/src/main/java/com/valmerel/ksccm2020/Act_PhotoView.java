/*
 * Shows one event photo full screen, with a title, a comment and a header color taken from
 * URL-encoded intent extras. Picasso loads the image from imageUrl, and PhotoViewAttacher makes it
 * zoomable. The save button takes the last path segment of imageUrl as the file name and builds a
 * RestAdapter whose endpoint includes the stored USER_ID. saveFile then downloads that name
 * through Imp_API getImageFile into the public Downloads folder, unless a file with that name is
 * already there. The extras are removed again in onDestroy.
 */
package com.valmerel.ksccm2020;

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

import com.valmerel.ksccm2020.util.BudUtil;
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
    private Context mContext;
    private ProgressBar mProgress;
    private ImageView mImageView;
    private RestAdapter mRestAdapter;
    private Observable<Response> mObservable;
    /**
     * Downloads target set by saveFile and read by the download callback when the bytes are
     * written.
     */
    private File file;
    private String imageUrl;
    private String comment;
    private String commentColor;
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_photo_view);
        mContext = this;
        
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
    
        String userColor = null;
        String title = null;
        TextView tv_comment;
        TextView mTitle;
        
        mTitle = findViewById(R.id.tv_title);
        mProgress = findViewById(R.id.pb_progress);
        
        try {
            // Each extra is URL-decoded as UTF-8, so for example 'Hall%20A' becomes 'Hall A'.
            userColor = URLDecoder.decode(getIntent().getStringExtra("color"), "utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"), "utf-8");
            comment = URLDecoder.decode(getIntent().getStringExtra("comment"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        try {
            //comment , title, backgroundColor 가 없다면 npe 처리하기
            tv_comment = findViewById(R.id.tv_comment);
            tv_comment.setText(comment);
            mTitle.setText(title);
            mTitle.setTextColor(Color.WHITE);
            // A null color makes parseColor throw NullPointerException. The catch below logs it
            // and leaves the header background as the layout defines it.
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
            
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        
        mImageView = findViewById(R.id.iv_photo);
        
        //뒤로가기
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        
        Picasso.with(mContext).load(imageUrl).into(mImageView);
        
        
        // Adds pinch zoom and pan to the image view. The attacher is not kept in a field.
        new PhotoViewAttacher(mImageView);
        
        //다운로드 버튼
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            
            mProgress.setVisibility(View.VISIBLE);
            
            // The file name is the last '/' segment of imageUrl. For example, '.../photo/p1.jpg'
            // gives 'p1.jpg', which serves as both the request name and the local file name.
            String[] split = imageUrl.split("/");
            
            
            // The endpoint is rebuilt on every tap, with the stored USER_ID inserted after
            // 'event/' in the path.
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(String.format("https://s3.ap-northeast-2.amazonaws.com/sample-bucket/event/%s/photo/", BudUtil.getShareValue(mContext, "USER_ID")))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            
            // As elsewhere, SDK level M and later check the permission first. Older levels call
            // saveFile directly; the answer to request code 1 reaches onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // 저장한다
                    
                    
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
        // Removes the four display extras from this activity's intent when it is destroyed.
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
        getIntent().removeExtra("comment");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
    
    /**
     * If the file already exists in Downloads, a toast says the photo is already saved and the
     * progress bar is hidden; no request is made. Otherwise the image is requested and written to
     * file. An IOException while reading or writing, or a failed request, shows the
     * missing-image dialog, and confirming it closes the activity.
     */
    private void saveFile(String fileName, RestAdapter mRestAdapter) {
        
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        
        if (file.exists()) {
            Toast.makeText(mContext, "사진이 이미 저장 되었습니다.", Toast.LENGTH_SHORT).show();
            mProgress.setVisibility(View.GONE);
            
        } else {
            
            mObservable = mRestAdapter.create(Imp_API.class).getImageFile(fileName);
            mObservable = mObservable.subscribeOn(Schedulers.io());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            mObservable.subscribe(response -> {
                try {
                    saveBytesToFile(getBytesFromStream(response.getBody().in()), file.getPath());
                } catch (IOException e) {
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
     * Writes bytes to path and always closes the stream in the finally block; a write error is
     * passed on before the saved toast.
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
        // The progress bar change and the saved toast go through a one-item Observable with its
        // subscription scheduled on the main thread.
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
