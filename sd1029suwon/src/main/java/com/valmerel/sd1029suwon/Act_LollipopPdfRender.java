/*
 * Shows a PDF from the public Downloads folder, named by the fileName extra, one page per screen
 * in a vertically swiped pager. openRenderer must succeed before the adapter is built, because the
 * adapter reads its page count and pages from that renderer. If it throws, the pager has no
 * adapter and the screen stays empty. The Back key closes the file descriptor and finishes, and
 * onDestroy closes the renderer.
 */
package com.valmerel.sd1029suwon;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.sd1029suwon.util.VerticalViewPager;
import com.valmerel.sd1029suwon.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {

    private PdfRenderer.Page mCurrentPage;
    private PdfRenderer mPdfRenderer;

    private ParcelFileDescriptor mFileDescriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);
        try {
            openRenderer();
            VerticalViewPager mPager = findViewById(R.id.vp);
            ViewPagerAdapter mAdapter = new ViewPagerAdapter(this, R.layout.view_image, mPdfRenderer);
            mPager.setAdapter(mAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer() throws IOException {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdfFile = new File(downloadDir, getIntent().getStringExtra("fileName"));
        String basePath = downloadDir.getCanonicalPath() + File.separator;
        // Canonical paths resolve .. and links, so a name like ../x.pdf lands outside the folder
        // and is rejected before any file is opened.
        if (!pdfFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File is outside the download folder");
        }
        // Read-only descriptor; it stays open for as long as the renderer uses it.
        mFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here: it closes the descriptor and finishes instead of running
                // the default back handling.
                try {
                    closeRenderer();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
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
