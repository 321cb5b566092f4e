/*
 * Displays a PDF from the public Downloads folder page by page in a vertical pager. onCreate opens
 * the file named by the "fileName" extra read-only, wraps it in a PdfRenderer, and gives that
 * renderer to ViewPagerAdapter for the pages. The back key closes the file descriptor and
 * finishes; onDestroy closes the renderer.
 */
package com.valmerel.htn0817;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.htn0817.util.VerticalViewPager;
import com.valmerel.htn0817.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {


    private VerticalViewPager mPager;
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);

        try {
            openRenderer();
            
            mPager = findViewById(R.id.vp);

            // The adapter is set only if openRenderer succeeded, because an IOException skips the
            // rest of the try.
            mPager.setAdapter(new ViewPagerAdapter(this, R.layout.view_image, mPdfRenderer));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer() throws IOException {
        // "guide.pdf" resolves to Downloads/guide.pdf; a missing file throws an IOException, which
        // onCreate catches.
        mFileDescriptor = ParcelFileDescriptor.open(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getIntent().getStringExtra("fileName")), ParcelFileDescriptor.MODE_READ_ONLY);

        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // super is not called, so the finish inside closeRenderer is how back exits.
            bool = true;
        } else
            bool = super.onKeyDown(keyCode, event);

        return bool;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {

        // the descriptor stays null when opening the file failed
        if (mFileDescriptor != null) {
            mFileDescriptor.close();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
    }
}
