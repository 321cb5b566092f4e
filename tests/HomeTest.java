/*
 * Drives Act_Home under Robolectric and checks what each input leads to: a screen, a browser
 * intent, a dialog, a toast or a stored preference. The inputs are URLs and console messages fed
 * straight to the WebView's client callbacks. Each test first stores the started-app preferences
 * through Host.started, then usually opens the activity against a local EventServer. That server's
 * data folder decides what the device registration and the release check answer. Replies come from
 * background threads, so dialogs, toasts and recorded devices are waited for through Host.await.
 * Started intents are read back, one per call and in order, with Host.next.
 */
package com.valmerel.${app};

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.${app}.util.BudUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

/** J3 to J8 on Act_Home, and J19 on its device registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A fresh folder for each test; tests that need their own releases.json point the server at it
     * instead of the shared data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by open; the WebView is the first one found by a depth-first walk of the activity's view
     * tree.
     */
    private Act_Home home;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        // Stores event, colour and push token before any activity exists, since every activity is
        // built inside the test after this runs.
        Host.started();
    }

    private void open(File data) throws Exception {
        // Host.server reuses a running server for the same folder, so its device list may still
        // hold entries from an earlier test; clearing it before the activity is built makes the
        // first recorded device this test's registration.
        Host.server(data).devices.clear();
        // setup runs create, start and resume, so the first page load and the registration request
        // are issued before this returns.
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
        web = Host.find(home.getWindow().getDecorView(), WebView.class);
    }

    private boolean link(String url) {
        // Calls the override hook the WebView would call on navigation; true means the app handled
        // the URL itself and the page does not load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private void console(String message) {
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
        // Runs the main looper so anything the handler posted, such as a dialog or an activity
        // start, has happened before the test checks it.
        Host.idle();
    }

    @Test
    public void homeLoadsEventPageSetsCookieAndRegistersDevice() throws Exception {
        open(Host.DATA);
        // Same token source that Host.started stored under USER_GCM, so the cookie and the
        // registration can be compared with it.
        String token = FirebaseInstanceId.getInstance().getToken();
        // The home page is the HOME prefix, ending in #/event/, followed by the stored event id.
        assertEquals(Host.HOME + Host.EVENT, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(Host.HOME).contains("device_token=" + token));

        java.util.List<Map<String, String>> devices = Host.server(Host.DATA).devices;
        // Registration is sent asynchronously, so the test waits until the server records a device
        // before reading its fields.
        Host.await(() -> !devices.isEmpty());
        Map<String, String> device = devices.get(0);
        assertEquals(Host.EVENT, device.get("event"));
        assertEquals(token, device.get("token"));
        assertEquals("Android", device.get("type"));
        assertEquals("com.valmerel." + Host.APP, device.get("bundle"));
        assertEquals("1.0", device.get("version"));
        assertNull("no newer release, no notice", Host.dialog());
    }

    @Test
    public void newerReleaseOffersItsDownload() throws Exception {
        // One release entry that matches this app's bundle and the Android type, with version
        // 1.0.1 above the 1.0 the registration reports; that gap is what brings up the notice.
        Files.write(folder.newFile("releases.json").toPath(), ("[{\"id\":\"1\",\"type\":\"Android\",\"version\":\"1.0.1\",\"bundle\":\"com.valmerel."
                + Host.APP + "\",\"url\":\"http://files.example:8000/files/resource/new.apk\"}]").getBytes("UTF-8"));
        open(folder.getRoot());
        Host.await(() -> Host.dialog() != null);
        // Host.text joins the visible title and message with newlines, so the title comes first.
        assertTrue(Host.text(Host.dialog()).startsWith("알림\n"));

        // The positive button must lead to a VIEW intent on the release's own URL.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Intent view = Host.next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://files.example:8000/files/resource/new.apk", view.getDataString());
    }

    @Test
    public void registrationServerErrorIsShown() throws Exception {
        // A release file that is not JSON; the test expects a toast that starts with status code
        // 500 and a message.
        Files.write(folder.newFile("releases.json").toPath(), "not json".getBytes("UTF-8"));
        open(folder.getRoot());
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("statusCode:500message:"));
    }

    @Test
    public void registrationWithNoServerIsShown() throws Exception {
        Host.stopServer();
        // Built without open, so no server is started again and the request finds nothing
        // listening.
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("서버연결 실패", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationErrorPageThatIsNotJsonIsShown() throws Exception {
        Host.stopServer();
        // Binds port 8000 and answers every path with a 502 and an HTML body; a non-JSON error
        // page must give the same toast as no server at all.
        HttpServer page = HttpServer.create(new InetSocketAddress(8000), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Bad Gateway</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(502, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            home = Robolectric.buildActivity(Act_Home.class).setup().get();
            Host.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("서버연결 실패", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            page.stop(0);
        }
    }

    @Test
    public void pageLinksOpenTheirScreens() throws Exception {
        open(Host.DATA);
        // Storage is granted first so the PDF link starts its screen instead of asking for
        // permission, unlike pdfLinkWithoutStorageAsksForIt.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The path segment after resource/ and before /resource_views becomes the pdfName extra,
        // here sample.
        assertTrue(link("cfm://m/event/" + Host.EVENT + "/resource/sample/resource_views"));
        Intent pdf = Host.next();
        assertEquals(Act_PdfView.class.getName(), pdf.getComponent().getClassName());
        assertEquals("sample", pdf.getStringExtra("pdfName"));

        // The part after showPopover/ splits on || into title, colour, image URL and comment, each
        // passed as its own extra.
        link("cfm://showPopover/Title||33AA33||https://s3.ap-northeast-2.amazonaws.com/x.png||Comment");
        Intent photo = Host.next();
        assertEquals(Act_PhotoView.class.getName(), photo.getComponent().getClassName());
        assertEquals("Title", photo.getStringExtra("title"));
        assertEquals("33AA33", photo.getStringExtra("color"));
        assertEquals("https://s3.ap-northeast-2.amazonaws.com/x.png", photo.getStringExtra("imageName"));
        assertEquals("Comment", photo.getStringExtra("comment"));

        link("https://maps.google.com/?q=Hall");
        Intent map = Host.next();
        assertEquals(Act_MapView.class.getName(), map.getComponent().getClassName());
        assertEquals("https://maps.google.com/?q=Hall", map.getStringExtra("map"));

        // eventRoom starts nothing; its last segment, here 3, is stored under USER_ROOM.
        link("cfm://eventRoom/3");
        assertEquals("3", BudUtil.getShareValue(home, "USER_ROOM"));
    }

    @Test
    public void pdfLinkWithoutStorageAsksForIt() throws Exception {
        open(Host.DATA);
        link("cfm://m/event/" + Host.EVENT + "/resource/sample/resource_views");
        // next skips permission-request intents, so null means no screen started; only the request
        // checked below was made.
        assertNull(Host.nextName());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void popoverWithMissingPartsOpensNothing() throws Exception {
        open(Host.DATA);
        // Only three of the four ||-separated parts, so no activity may start.
        link("cfm://showPopover/Title||33AA33||https://s3.ap-northeast-2.amazonaws.com/x.png");
        assertNull(Host.next());
    }

    @Test
    public void outsideLinksGoToTheBrowser() throws Exception {
        open(Host.DATA);
        String[][] links = {{"cfm://link/https://example.org/a", "https://example.org/a"},
                {"unsafe:cfm://link/example.org/b", "http://example.org/b"},
                {"unsafe:cfm://link/https://example.org/c", "https://example.org/c"}};
        for (String[] pair : links) {
            link(pair[0]);
            String url = pair[1];
            Intent browser = Host.next();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The intent is aimed at the Chrome package rather than left to the chooser.
            assertEquals("com.android.chrome", browser.getPackage());
            assertEquals(url, browser.getDataString());
        }
    }

    @Test
    public void quietLinksDoNothingAndOthersLoadInThePage() throws Exception {
        open(Host.DATA);
        // These three are consumed without loading anything or starting a screen, so the last
        // loaded URL stays the home page.
        for (String url : new String[]{"cfm://qa/sendOk", "cfm://close", "https://www.google.com/mps/x"}) {
            assertTrue(link(url));
        }
        assertEquals(Host.HOME + Host.EVENT, shadowOf(web).getLastLoadedUrl());
        assertNull(Host.next());

        // Any other http URL loads inside the WebView itself.
        link("http://example.org/page");
        assertEquals("http://example.org/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void testEventLinkOpensCodeEntryWhereTheAppHasIt() throws Exception {
        open(Host.DATA);
        link("cfm://testEvent");
        // Where the app handles the test-event link, it opens Act_CodeCertification and closes
        // home; otherwise the link is loaded into the page like any other URL.
        if (${testEvent}) {
            assertEquals(Act_CodeCertification.class.getName(), Host.nextName());
            assertTrue(home.isFinishing());
        } else {
            assertEquals("cfm://testEvent", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void exitLinkEndsTheApp() throws Exception {
        open(Host.DATA);
        link("cfm://exit");
        assertTrue(home.isFinishing());
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void consoleZeroWithoutNetworkOffersReloadOrClose() throws Exception {
        open(Host.DATA);
        // Null active network info makes the app see no connection when the page reports 0.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Another page is loaded first so the reload can be told apart: the positive button must
        // return to the home URL, not to this page.
        link("http://example.org/page");
        console("0");
        assertTrue(Host.text(Host.dialog()).startsWith(home.getString(R.string.title_no_internet)));
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Host.HOME + Host.EVENT, shadowOf(web).getLastLoadedUrl());

        // A second 0 shows the dialog again; this time the negative button closes the activity.
        console("0");
        Host.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void consoleMapsAddressOpensTheMap() throws Exception {
        open(Host.DATA);
        // The maps URL is taken out of the quoted text around it and opened in Act_MapView.
        console("open 'https://maps.google.com/?q=Hall' now");
        Intent map = Host.next();
        assertEquals(Act_MapView.class.getName(), map.getComponent().getClassName());
        assertEquals("https://maps.google.com/?q=Hall", map.getStringExtra("map"));
    }

    @Test
    public void pageHidesTheKeyboard() throws Exception {
        open(Host.DATA);
        // The JavaScript interface registered under the name android; its method is reached by
        // reflection because its class cannot be named here.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        java.lang.reflect.Method down = bridge.getClass().getDeclaredMethod("setKeyboardDown");
        down.setAccessible(true);
        assertNull(home.getCurrentFocus());
        // With nothing focused, the first call must just run without throwing.
        down.invoke(bridge);
        Host.idle();

        shadowOf(home).setCurrentFocus(web);
        InputMethodManager keyboard = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown on the WebView so the second call has a visible keyboard to hide.
        keyboard.showSoftInput(web, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        down.invoke(bridge);
        Host.idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void backGoesBackThenAsksToEnd() throws Exception {
        open(Host.DATA);
        // Two history entries let the first back press go back one page; the second press finds no
        // earlier page and asks whether to end.
        shadowOf(web).pushEntryToHistory(Host.HOME + Host.EVENT);
        shadowOf(web).pushEntryToHistory("http://example.org/page");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(Host.dialog());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.msg_finish), Host.text(Host.dialog()).trim());
        // The negative answer keeps the app open; the positive answer on a third press finishes
        // it.
        Host.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
