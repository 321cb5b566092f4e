/*
 * Builds single screens directly from crafted intents: the map view, the vote and notice web
 * pages, event-code entry and the draw result. setUp prepares the host and the data server before
 * any activity exists. The helpers pageScreen, code and drawing each build one screen and return
 * it. Each test then inspects views, the loaded URL, the dialog or the next started activity.
 */
package com.valmerel.${app};

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmerel.${app}.util.BudUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12 map, J13 vote, J14 notice, J15 event code, J17 draw result. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.started();
        Host.server(Host.DATA);
    }

    @Test
    public void mapShowsTheAddressUnderTheEventColour() {
        // The map URL travels in the "map" extra. The header colour must equal the stored
        // USER_COLOR with "#" put in front, so the stored value is hex digits without the sign.
        Intent intent = new Intent(Host.app(), Act_MapView.class).putExtra("map", "https://maps.google.com/?q=Hall");
        Act_MapView map = Robolectric.buildActivity(Act_MapView.class, intent).setup().get();
        assertEquals(Color.parseColor("#" + BudUtil.getShareValue(map, "USER_COLOR")),
                ((ColorDrawable) map.findViewById(R.id.ll_layout).getBackground()).getColor());
        assertEquals(map.getString(R.string.title_act_map_view), ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://maps.google.com/?q=Hall", Host.loadedUrl(map));

        // A back key press delivered through onKeyDown must finish the screen.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(map.isFinishing());
    }

    @Test
    public void mapClosesFromItsHeader() {
        // The intent names no component, and close() is passed the header view. The test expects
        // any close() call to finish the activity.
        Act_MapView map = Robolectric.buildActivity(Act_MapView.class, new Intent().putExtra("map", "https://maps.google.com/")).setup().get();
        map.close(map.findViewById(R.id.ll_layout));
        assertTrue(map.isFinishing());
    }

    /**
     * Opens the screen with vid "7". For Act_Voting with path "/vote/" the URL must end in
     * "#/event/" + Host.EVENT + "/vote/7" on any http host. The window must also carry
     * FLAG_SHOW_WHEN_LOCKED.
     */
    private void pageScreen(Class<? extends android.app.Activity> type, String path) {
        android.app.Activity screen = Robolectric.buildActivity(type, new Intent(Host.app(), type).putExtra("vid", "7")).setup().get();
        String url = Host.loadedUrl(screen);
        assertTrue(url, url.matches("http://[^/]+/#/event/" + Host.EVENT + path + "7"));
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        WebView web = Host.find(screen.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/next");
        assertEquals("http://example.org/next", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cfm://close");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voteLoadsItsPageOverTheLockScreen() {
        pageScreen(Act_Voting.class, "/vote/");
    }

    @Test
    public void noticeLoadsItsPageOverTheLockScreen() {
        pageScreen(Act_CallNotifications.class, "/notice/");
    }

    /**
     * Only types the text into et_input. Submitting is left to each test, by button or by editor
     * action.
     */
    private Act_CodeCertification code(String text) {
        Act_CodeCertification code = Robolectric.buildActivity(Act_CodeCertification.class).setup().get();
        ((EditText) code.findViewById(R.id.et_input)).setText(text);
        return code;
    }

    @Test
    public void eventCodeOpensItsHomeByButtonOrDone() {
        // USER_ID is overwritten first, so the final check proves that the entered code was saved.
        BudUtil.setShareValue(Host.app(), "USER_ID", "");
        // The code is padded with spaces, yet USER_ID must equal the bare Host.EVENT, so the input
        // is trimmed before it is used.
        Act_CodeCertification code = code(" " + Host.EVENT + " ");
        code.findViewById(R.id.bt_send).performClick();
        // Waited for with Host.await instead of asserted at once, because finishing does not
        // happen inside the click.
        Host.await(code::isFinishing);
        assertEquals(Act_Home.class.getName(), Host.nextName());
        assertEquals(Host.EVENT, BudUtil.getShareValue(code, "USER_ID"));

        Act_CodeCertification done = code(Host.EVENT);
        ((EditText) done.findViewById(R.id.et_input)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(done.isFinishing());
        ((EditText) done.findViewById(R.id.et_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.await(done::isFinishing);
        assertEquals(Act_Home.class.getName(), Host.nextName());
    }

    @Test
    public void emptyOrUnknownCodeIsRefused() {
        // Input of only spaces counts as empty and shows the EmptyCode dialog. The positive button
        // closes it before the next case.
        Act_CodeCertification empty = code("  ");
        empty.findViewById(R.id.bt_send).performClick();
        assertEquals(empty.getString(R.string.EmptyCode), Host.text(Host.dialog()).trim());
        Host.click(DialogInterface.BUTTON_POSITIVE);

        Act_CodeCertification unknown = code("nosuchevent");
        unknown.findViewById(R.id.bt_send).performClick();
        // An unknown code must show the notCode dialog, and no activity may be started.
        Host.await(() -> Host.dialog().isShowing() && Host.text(Host.dialog()).trim().equals(unknown.getString(R.string.notCode)));
        assertEquals(null, Host.nextName());
    }

    /**
     * isWinner is passed as the string "true" or "false", and the msg extra is shown in tv_msg.
     */
    private Act_drawing drawing(String isWinner) {
        Intent intent = new Intent(Host.app(), Act_drawing.class).putExtra("isWinner", isWinner).putExtra("msg", "경품 추첨 결과");
        return Robolectric.buildActivity(Act_drawing.class, intent).setup().get();
    }

    @Test
    public void winnerSeesWinImageAndConfirms() {
        Act_drawing draw = drawing("true");
        // A winner sees the win image. The close button carries a different label and shows the
        // msg_drawing dialog rather than finishing.
        assertEquals(R.mipmap.win, shadowOf(((ImageView) draw.findViewById(R.id.iv_isWinner)).getDrawable()).getCreatedFromResId());
        assertEquals("경품 추첨 결과", ((TextView) draw.findViewById(R.id.tv_msg)).getText().toString());
        Button close = draw.findViewById(R.id.bt_close);
        assertEquals("당첨자 확인", close.getText().toString());
        close.performClick();
        assertEquals(draw.getString(R.string.msg_drawing), Host.text(Host.dialog()).trim());
    }

    @Test
    public void loserSeesLoseImageAndCloses() {
        Act_drawing draw = drawing("false");
        // A loser sees the lose image, and the close button finishes the screen directly.
        assertEquals(R.mipmap.lose, shadowOf(((ImageView) draw.findViewById(R.id.iv_isWinner)).getDrawable()).getCreatedFromResId());
        Button close = draw.findViewById(R.id.bt_close);
        assertEquals("닫기", close.getText().toString());
        close.performClick();
        assertTrue(draw.isFinishing());
    }
}
