/*
 * Checks the PDF screen, the in-app PDF reader and the photo screen against files the local
 * EventServer serves from the shared data folder. Download is redirected by Host.downloads.
 * ShadowPdfRenderer and its page shadow replace the platform renderer, so the reader can draw
 * pages. Each test starts with storage granted and Download empty; the permission tests deny
 * storage again before building the activity. Downloads run off the main thread, so results are
 * awaited through the activity finishing, a dialog or a toast, and saved bytes are compared with
 * the served files.
 */
package com.valmerel.${app};

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.ParcelFileDescriptor;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J9 PDF, J10 in-app PDF reader, J11 photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfPhotoTest {

    // The server maps this path under the bucket to s3/ in the data folder, as the byte comparison
    // in photoShowsItsPartsAndSavesOnce shows.
    private static final String PHOTO = "https://s3.ap-northeast-2.amazonaws.com/${bucket}/event/${event}/photo/sample.png";

    private File downloads;

    @Before
    public void setUp() throws Exception {
        Host.started();
        // Makes sure the server serves the shared data, restarting it if another test left it on a
        // different folder.
        Host.server(Host.DATA);
        downloads = Host.downloads();
        shadowOf((android.app.Application) Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private Act_PdfView pdf(String name) {
        // Builds and resumes the PDF screen for a name given without extension; the file fetched
        // and saved is that name plus .pdf.
        return Robolectric.buildActivity(Act_PdfView.class, new Intent(Host.app(), Act_PdfView.class).putExtra("pdfName", name)).setup().get();
    }

    @Test
    public void pdfIsSavedAndHandedToAViewer() throws Exception {
        Act_PdfView view = pdf("sample");
        // The screen finishes once it has handed the saved file on.
        Host.await(view::isFinishing);

        File saved = new File(downloads, "sample.pdf");
        // The saved file must equal the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(Host.DATA, "files/sample.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        Intent open = Host.next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // A content URI under the app's own file provider authority, pointing into download, with
        // read permission granted to the viewer.
        assertEquals("content://com.valmerel." + Host.APP + ".fileprovider/download/sample.pdf", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pdfAlreadySavedOpensWithoutDownload() throws Exception {
        // A file already in Download opens at once: the screen finishes during setup, with no
        // await.
        Files.write(new File(downloads, "kept.pdf").toPath(), "%PDF-1.4 kept".getBytes("ISO-8859-1"));
        Act_PdfView view = pdf("kept");
        assertTrue(view.isFinishing());
        assertEquals("content://com.valmerel." + Host.APP + ".fileprovider/download/kept.pdf", Host.next().getDataString());
    }

    @Test
    public void pdfMissingOnServerSaysSoAndCloses() throws Exception {
        Act_PdfView view = pdf("missing");
        Host.await(() -> Host.dialog() != null);
        // A name the server lacks gives this message; its positive button closes the screen.
        assertEquals("PDF 파일이 없습니다.", Host.text(Host.dialog()).trim());
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
    }

    @Test
    public void pdfAsksForStorageFirst() throws Exception {
        android.app.Application app = (android.app.Application) Host.app();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Act_PdfView view = pdf("sample");
        ShadowActivity.PermissionsRequest asked = shadowOf(view).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);

        // Request code 1 with both permissions denied: the screen must not ask again, so the last
        // request stays the very same object and nothing is saved.
        view.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame("not asked again after a final no", asked, shadowOf(view).getLastRequestedPermission());
        assertFalse(new File(downloads, "sample.pdf").exists());

        shadowOf(app).grantPermissions(storage);
        // Once permissions are granted, a successful result must resume the download from the
        // callback and hand the file to a viewer.
        view.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.await(view::isFinishing);
        assertTrue(new File(downloads, "sample.pdf").exists());
        assertEquals(Intent.ACTION_VIEW, Host.next().getAction());
    }

    @Test
    public void pdfThatCannotBeSavedSaysSoAndOpensNothing() throws Exception {
        // Download/sample.pdf becomes unwritable, so the save fails; the expected outcome matches
        // a missing file, with no viewer started.
        unwritable("sample.pdf");
        Act_PdfView view = pdf("sample");
        Host.await(() -> Host.dialog() != null);
        assertEquals("PDF 파일이 없습니다.", Host.text(Host.dialog()).trim());
        assertNull(Host.next());
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
    }

    /** A link in Download to a folder that is not there: the name is free, yet no file can be written under it. */
    private void unwritable(String name) throws Exception {
        Files.createSymbolicLink(new File(downloads, name).toPath(), new File(downloads, "gone/" + name).toPath());
    }

    @Test
    public void pdfScreenLeftDuringTheDownloadDoesNothingMore() throws Exception {
        // The screen is created and destroyed without resuming, and a real second of waiting lets
        // any download thread end; nothing may be saved, started or shown after that.
        Robolectric.buildActivity(Act_PdfView.class, new Intent(Host.app(), Act_PdfView.class).putExtra("pdfName", "sample")).create().destroy();
        Thread.sleep(1000);
        Host.idle();
        assertFalse(new File(downloads, "sample.pdf").exists());
        assertNull(Host.next());
        assertNull(Host.dialog());
    }

    @Test
    public void noViewerOpensTheInAppReaderWithEveryPage() throws Exception {
        // With activity checks on, starting an intent that no installed activity handles throws,
        // so the VIEW intent finds no PDF viewer and the in-app reader is opened instead.
        shadowOf((android.app.Application) Host.app()).checkActivities(true);
        Act_PdfView view = pdf("sample");
        Host.await(view::isFinishing);
        Intent reader = Host.next();
        assertEquals(Act_LollipopPdfRender.class.getName(), reader.getComponent().getClassName());
        assertEquals("sample.pdf", reader.getStringExtra("fileName"));

        Act_LollipopPdfRender render = Robolectric.buildActivity(Act_LollipopPdfRender.class, reader).setup().get();
        ViewPager pager = render.findViewById(R.id.vp);
        // Three pages of 595 by 842 are the sizes ShadowPdfRenderer reports; the first page is the
        // pager's first child.
        assertEquals(3, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        assertEquals(595, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        assertEquals(842, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());

        render.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(render.isFinishing());
    }

    @Test
    public void readerReleasesItsFileAndClosesWithoutOne() throws Exception {
        Files.copy(new File(Host.DATA, "files/sample.pdf").toPath(), new File(downloads, "sample.pdf").toPath());
        Intent reader = new Intent(Host.app(), Act_LollipopPdfRender.class).putExtra("fileName", "sample.pdf");
        ActivityController<Act_LollipopPdfRender> shown = Robolectric.buildActivity(Act_LollipopPdfRender.class, reader).setup();
        // mFileDescriptor is private, so it is read by reflection to check that destroying the
        // screen closes it.
        java.lang.reflect.Field descriptor = Act_LollipopPdfRender.class.getDeclaredField("mFileDescriptor");
        descriptor.setAccessible(true);
        ParcelFileDescriptor file = (ParcelFileDescriptor) descriptor.get(shown.get());
        assertTrue(file.getFileDescriptor().valid());
        shown.pause().stop().destroy();
        assertFalse("the file is let go when the screen goes", file.getFileDescriptor().valid());

        // The same intent now names a file that is not in Download; back must still finish the
        // screen.
        Act_LollipopPdfRender missing = Robolectric.buildActivity(Act_LollipopPdfRender.class, reader.putExtra("fileName", "absent.pdf")).setup().get();
        missing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(missing.isFinishing());
    }

    private Act_PhotoView photo(String image) {
        // Title and colour arrive percent-encoded and the comment with + for a space; the screen
        // must decode all three, as the assertions show.
        Intent intent = new Intent(Host.app(), Act_PhotoView.class)
                .putExtra("title", "%ED%96%89%EC%82%AC").putExtra("color", "%23336699")
                .putExtra("imageName", image).putExtra("comment", "Hall+A");
        return Robolectric.buildActivity(Act_PhotoView.class, intent).setup().get();
    }

    @Test
    public void photoShowsItsPartsAndSavesOnce() throws Exception {
        Act_PhotoView view = photo(PHOTO);
        assertEquals("행사", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hall A", ((TextView) view.findViewById(R.id.tv_comment)).getText().toString());
        // The decoded colour #336699 becomes the layout's background.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) view.findViewById(R.id.ll_layout).getBackground()).getColor());
        ImageView image = view.findViewById(R.id.iv_photo);
        Host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The assertion message ties the MATRIX scale type to zooming.
        assertEquals("zoomable", ImageView.ScaleType.MATRIX, image.getScaleType());

        view.findViewById(R.id.tv_save).performClick();
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("행사사진이 저장 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File(Host.DATA, "s3/${bucket}/event/${event}/photo/sample.png").toPath()),
                Files.readAllBytes(new File(downloads, "sample.png").toPath()));

        // A second save finds the file already in Download and answers at once, with no await.
        view.findViewById(R.id.tv_save).performClick();
        assertEquals("사진이 이미 저장 되었습니다.", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.tv_back).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void photoAsksForStorageFirst() throws Exception {
        android.app.Application app = (android.app.Application) Host.app();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Act_PhotoView view = photo(PHOTO);
        view.findViewById(R.id.tv_save).performClick();
        String[] storage = shadowOf(view).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(storage).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(new File(downloads, "sample.png").exists());

        shadowOf(app).grantPermissions(storage);
        view.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("행사사진이 저장 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(downloads, "sample.png").exists());
    }

    @Test
    public void photoThatCannotBeFetchedOrSavedSaysSo() throws Exception {
        // An image the server lacks: saving it must bring up a dialog.
        Act_PhotoView missing = photo(PHOTO.replace("sample.png", "absent.png"));
        missing.findViewById(R.id.tv_save).performClick();
        Host.await(() -> Host.dialog() != null);
        android.app.Dialog first = Host.dialog();
        assertEquals("이미지 파일이 없습니다.", Host.text(first).trim());

        // The second photo screen saves to an unwritable name, and the await waits for a dialog
        // other than the first.
        unwritable("sample.png");
        photo(PHOTO).findViewById(R.id.tv_save).performClick();
        Host.await(() -> Host.dialog() != first);
        assertEquals("이미지 파일이 없습니다.", Host.text(Host.dialog()).trim());
        // Neither failure may show the saved toast.
        assertNull("no saved toast", ShadowToast.getLatestToast());
    }
}
