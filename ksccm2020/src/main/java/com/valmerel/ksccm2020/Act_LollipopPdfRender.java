/*
 * Shows the PDF named by the "fileName" extra from the public Downloads folder as pages in a
 * vertical pager. openRenderer opens the file read-only and builds the PdfRenderer, and only then
 * does onCreate give that renderer to ViewPagerAdapter. The back key closes the file descriptor
 * and finishes, and onDestroy closes the renderer.
 */
package com.valmerel.ksccm2020;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.ksccm2020.util.VerticalViewPager;
import com.valmerel.ksccm2020.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {

	private PdfRenderer					mPdfRenderer;
	private PdfRenderer.Page			mCurrentPage;
	private ParcelFileDescriptor		mFileDescriptor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_lollipop_pdf_render);

		try {
			// An IOException here, including a name outside Downloads, is only logged, so the
			// pager gets no adapter.
			openRenderer();

			VerticalViewPager mPager = findViewById(R.id.vp);
			mPager.setAdapter(new ViewPagerAdapter(this, R.layout.view_image, mPdfRenderer));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				closeRenderer();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returning true keeps the default back handling from running, so finish inside
			// closeRenderer ends the screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void openRenderer() throws IOException {

		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File pdfFile = new File(downloadDir, getIntent().getStringExtra("fileName"));
		// The separator added to the canonical base rejects names like '../x.pdf' and sibling
		// folders such as '/Download2'.
		if (!pdfFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
			throw new IOException("File is outside the download folder");
		}

		mFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
		mPdfRenderer = new PdfRenderer(mFileDescriptor);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void closeRenderer() throws IOException {

		// the descriptor is missing when opening the file failed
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
