/*
 * Shows a downloaded PDF, named by the "fileName" extra, from the public Downloads directory as
 * vertically paged views. onCreate opens a read-only descriptor and a PdfRenderer over it, then
 * hands the renderer to ViewPagerAdapter with the view_image layout. Back closes the descriptor
 * and finishes, and onDestroy closes the renderer afterwards.
 */
package com.valmerel.sd1028dj;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.sd1028dj.util.VerticalViewPager;
import com.valmerel.sd1028dj.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {

    private ParcelFileDescriptor mFileDescriptor;

    private PdfRenderer.Page mCurrentPage;

    private PdfRenderer mPdfRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);

        // If the file is missing or cannot be parsed, the IOException is printed and the pager
        // gets no adapter, which leaves the screen empty.
        try {
            openRenderer();
            VerticalViewPager mPager = findViewById(R.id.vp);
            mPager.setAdapter(new ViewPagerAdapter(this, R.layout.view_image, mPdfRenderer));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                getIntent().getStringExtra("fileName"));
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // PdfRenderer needs a seekable descriptor, which a descriptor on a regular file provides.
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so this activity ends only through closeRenderer.
            try {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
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
        // Null when openRenderer threw before the renderer was built.
        if (mPdfRenderer != null) {
            mPdfRenderer.close();
        }
    }
}
