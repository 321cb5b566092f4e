package com.valmerel.${app};

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmerel.stubs.ShadowPdfRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J9 PDF, J10 in-app PDF reader, J11 photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfPhotoTest {

    private static final String PHOTO = "https://s3.ap-northeast-2.amazonaws.com/${bucket}/event/${event}/photo/sample.png";

    private File downloads;

    @Before
    public void setUp() throws Exception {
        Host.started();
        Host.server(Host.DATA);
        downloads = Host.downloads();
        shadowOf((android.app.Application) Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private Act_PdfView pdf(String name) {
        return Robolectric.buildActivity(Act_PdfView.class, new Intent(Host.app(), Act_PdfView.class).putExtra("pdfName", name)).setup().get();
    }

    @Test
    public void pdfIsSavedAndHandedToAViewer() throws Exception {
        Act_PdfView view = pdf("sample");
        Host.await(view::isFinishing);

        File saved = new File(downloads, "sample.pdf");
        assertArrayEquals(Files.readAllBytes(new File(Host.DATA, "files/sample.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        Intent open = Host.next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.valmerel." + Host.APP + ".fileprovider/download/sample.pdf", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pdfAlreadySavedOpensWithoutDownload() throws Exception {
        Files.write(new File(downloads, "kept.pdf").toPath(), "%PDF-1.4 kept".getBytes("ISO-8859-1"));
        Act_PdfView view = pdf("kept");
        assertTrue(view.isFinishing());
        assertEquals("content://com.valmerel." + Host.APP + ".fileprovider/download/kept.pdf", Host.next().getDataString());
    }

    @Test
    public void pdfMissingOnServerSaysSoAndCloses() throws Exception {
        Act_PdfView view = pdf("missing");
        Host.await(() -> Host.dialog() != null);
        assertEquals("PDF 파일이 없습니다.", Host.text(Host.dialog()).trim());
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
    }

    @Test
    public void noViewerOpensTheInAppReaderWithEveryPage() throws Exception {
        shadowOf((android.app.Application) Host.app()).checkActivities(true);
        Act_PdfView view = pdf("sample");
        Host.await(view::isFinishing);
        Intent reader = Host.next();
        assertEquals(Act_LollipopPdfRender.class.getName(), reader.getComponent().getClassName());
        assertEquals("sample.pdf", reader.getStringExtra("fileName"));

        Act_LollipopPdfRender render = Robolectric.buildActivity(Act_LollipopPdfRender.class, reader).setup().get();
        ViewPager pager = render.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        assertEquals(595, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        assertEquals(842, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());

        render.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(render.isFinishing());
    }

    private Act_PhotoView photo() {
        Intent intent = new Intent(Host.app(), Act_PhotoView.class)
                .putExtra("title", "%ED%96%89%EC%82%AC").putExtra("color", "%23336699")
                .putExtra("imageName", PHOTO).putExtra("comment", "Hall+A");
        return Robolectric.buildActivity(Act_PhotoView.class, intent).setup().get();
    }

    @Test
    public void photoShowsItsPartsAndSavesOnce() throws Exception {
        Act_PhotoView view = photo();
        assertEquals("행사", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hall A", ((TextView) view.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) view.findViewById(R.id.ll_layout).getBackground()).getColor());
        ImageView image = view.findViewById(R.id.iv_photo);
        Host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("zoomable", ImageView.ScaleType.MATRIX, image.getScaleType());

        view.findViewById(R.id.tv_save).performClick();
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("행사사진이 저장 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File(Host.DATA, "s3/${bucket}/event/${event}/photo/sample.png").toPath()),
                Files.readAllBytes(new File(downloads, "sample.png").toPath()));

        view.findViewById(R.id.tv_save).performClick();
        assertEquals("사진이 이미 저장 되었습니다.", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.tv_back).performClick();
        assertTrue(view.isFinishing());
    }
}
