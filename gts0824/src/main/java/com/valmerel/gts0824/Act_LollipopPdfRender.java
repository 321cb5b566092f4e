/*
 * Shows a PDF from the public Downloads folder as vertically paged images on API 21 and later.
 * onCreate opens a read-only descriptor and a PdfRenderer on it, then passes the renderer to a
 * ViewPagerAdapter inside a VerticalViewPager. If opening throws, the error is only printed and
 * the pager gets no adapter. The back key closes the descriptor and finishes, and onDestroy closes
 * the renderer.
 */
package com.valmerel.gts0824;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.gts0824.util.VerticalViewPager;
import com.valmerel.gts0824.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {

    private PdfRenderer mPdfRenderer;
    @SuppressWarnings({"unused"})
    private PdfRenderer.Page mCurrentPage;

    /**
     * Opened by openRenderer and closed on the back key. It stays null when the file could not be
     * opened.
     */
    private ParcelFileDescriptor mFileDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);
        try {
            openRenderer();
            VerticalViewPager mPager = findViewById(R.id.vp);
            mPager.setAdapter(new ViewPagerAdapter(this, R.layout.view_image, mPdfRenderer));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21) private void openRenderer() throws IOException {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadDir, getIntent().getStringExtra("fileName"));
        // The separator appended to the canonical Downloads path means a name such as "../x.pdf",
        // or a sibling folder like "Download2" that shares the prefix, fails the check and throws
        // before anything is opened.
        if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
            throw new IOException("File is not inside the download folder");
        }
        mFileDescriptor = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//Back 키
            try {
                // Only the descriptor is closed here. The renderer that reads from it is closed
                // later, in onDestroy.
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @TargetApi(21) private void closeRenderer() throws IOException {
        // 파일 열기에 실패했으면 닫을 디스크립터가 없음
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when openRenderer threw before the renderer was built.
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
    }
}
