/*
 * Displays a PDF from the public Downloads folder with the platform PdfRenderer, one page per item
 * of a vertical pager. onCreate opens the file named by the "fileName" extra read-only and wraps
 * it in a renderer. Only after that does it build the ViewPagerAdapter, which reads pages from
 * that renderer. The Back key closes the file descriptor and finishes, and onDestroy closes the
 * renderer.
 */
package com.valmerel.catholic;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.catholic.util.VerticalViewPager;
import com.valmerel.catholic.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

/*
                      Act_LollipopPdfRender  로리팝부터 사용가능한 PdfRender
 */
public class Act_LollipopPdfRender extends AppCompatActivity {
    /************************************************************************\
                                    변수 선언 구간
    \************************************************************************/
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;
    /************************************************************************\
                                    초기 설정 구간
    \************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);
        try {
            // openRenderer must succeed before the adapter is built. On IOException the pager gets
            // no adapter and stays empty.
            openRenderer();
            VerticalViewPager mPager = findViewById(R.id.vp);
            ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(Act_LollipopPdfRender.this, R.layout.view_image, mPdfRenderer);
            mPager.setAdapter(mPagerAdapter);
        } catch (IOException e) { e.printStackTrace();
        }
    }

    @TargetApi(21)
    private void openRenderer() throws IOException {
        // The extra carries the full file name including its extension, for example "guide.pdf".
        // MODE_READ_ONLY is enough because pages are only rendered.
        mFileDescriptor = ParcelFileDescriptor.open(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                getIntent().getStringExtra("fileName")),ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning true consumes Back, so the default handling does not run; closeRenderer
            // finishes the activity itself.
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @TargetApi(21)
    private void closeRenderer() throws IOException {
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPdfRenderer is null when opening failed, so this guard skips closing a renderer that
        // was never created.
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
    }
}
