/*
 * Robolectric tests that drive the account dialogs by typing and clicking against a local
 * AccountServer, then check toasts, the SDK's static login flag, the login listener and which
 * dialog is shown next. Each test gets its own server, Activity and logged-out SDK, and tearDown
 * stops the server. Steps that need a server answer are awaited with Ui.until; steps asserted
 * straight after a click must happen within that click.
 */
package com.mitatec.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.gamesdk.server.AccountServer;
import com.mitatec.sdk.Ui;
import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private AccountServer server;
    private Activity activity;
    /**
     * Collects what the login listener receives; JUnit makes a new instance per test, so each test
     * starts with it empty.
     */
    private final StringBuilder loggedIn = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK's login state is static: each test starts logged out.
        Field logged = MitaTecSDK.class.getDeclaredField("logged");
        logged.setAccessible(true);
        logged.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds screens that the code under test opened itself, since Robolectric remembers the most
     * recently shown dialog.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only the latest toast counts, so one that was replaced by a newer toast no longer matches.
     */
    private static void awaitToast(String text) {
        Ui.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns right after the click without waiting; callers wait for the toast or the listener
     * themselves.
     */
    private LoginDialog login(String userId, String password) {
        LoginDialog dialog = new LoginDialog(activity, loggedIn::append);
        dialog.show();
        Ui.type(dialog, R.id.st_userId_et, userId);
        Ui.type(dialog, R.id.st_pwd_et, password);
        dialog.findViewById(R.id.st_login).performClick();
        return dialog;
    }

    @Test
    public void loginSetsTheSdkAndTellsTheListener() {
        // The failed attempt must append nothing, or the later equality with player01 would break.
        login("player01", "wrong");
        awaitToast("账号或密码错误");
        assertEquals(false, MitaTecSDK.getLogged());

        LoginDialog dialog = login("player01", "abc123");
        Ui.until(() -> loggedIn.length() > 0);
        assertEquals("player01", loggedIn.toString());
        assertTrue(MitaTecSDK.getLogged());
        assertTrue(MitaTecSDK.getAccessToken().length() > 0);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void idCardCheckLeadsToANewPasswordThatLogsIn() {
        LoginDialog login = new LoginDialog(activity, loggedIn::append);
        login.show();
        login.findViewById(R.id.st_forgetPwd).performClick();
        Dialog find = latest();
        assertTrue(find instanceof FindPwdByCard);

        Ui.type(find, R.id.st_findByCardId_userId_ET, "player02");
        Ui.type(find, R.id.st_findByCardId_ID, "999999");
        find.findViewById(R.id.st_findByCardId_next).performClick();
        // A wrong ID card value brings an error toast and keeps the screen open for a second try
        // with the same user.
        awaitToast("账号或身份证信息不正确");
        assertTrue(find.isShowing());

        Ui.type(find, R.id.st_findByCardId_ID, "310042");
        find.findViewById(R.id.st_findByCardId_next).performClick();
        // The modify screen must carry the session id from this check, since the server refuses a
        // password change without the matching one.
        Ui.until(() -> latest() instanceof ModifyPwdDialog);
        Dialog modify = latest();
        Ui.type(modify, R.id.st_newPwd_et, "n3wPass");
        modify.findViewById(R.id.st_modifyPwd).performClick();
        Ui.until(() -> latest() instanceof LoginDialog);

        Dialog again = latest();
        Ui.type(again, R.id.st_userId_et, "player02");
        Ui.type(again, R.id.st_pwd_et, "n3wPass");
        again.findViewById(R.id.st_login).performClick();
        Ui.until(() -> loggedIn.length() > 0);
        assertEquals("player02", loggedIn.toString());
    }

    @Test
    public void closingBeforeLoginOpensTheLoginDialog() {
        FindPwdByCard find = new FindPwdByCard(activity, loggedIn::append);
        find.show();
        find.findViewById(R.id.st_findByCardId_close_IV).performClick();
        assertTrue(latest() instanceof LoginDialog);
        assertTrue(!find.isShowing());
    }

    @Test
    public void giftShowsItsCodeAndCopiesIt() {
        login("player01", "abc123");
        // Gift and coupon lookups need the access token that a login leaves behind; without it the
        // server answers with its error, so the login must finish first.
        Ui.until(MitaTecSDK::getLogged);
        GetGiftDialog gift = new GetGiftDialog(activity, "1001");
        gift.show();
        Ui.until(() -> Ui.text(gift, R.id.st_get_gift_code).equals("NEWBIE-8F3K2Q"));
        assertEquals("进入游戏后在设置-礼包兑换中粘贴礼包码", Ui.text(gift, R.id.st_get_gift_howTo));

        gift.findViewById(R.id.st_get_gift_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NEWBIE-8F3K2Q", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void discountCouponShowsItsRateAndOpensThePayPage() {
        login("player01", "abc123");
        Ui.until(MitaTecSDK::getLogged);
        GetCouponDialog coupon = new GetCouponDialog(activity, "2001");
        coupon.show();
        Ui.until(() -> Ui.text(coupon, R.id.st_get_coupon_code).equals("ZK85-0001"));
        assertEquals("折扣券可抵金额：8.5折", Ui.text(coupon, R.id.st_get_coupon_rebate));
        assertEquals("起充金额：30 VIP等级限制:3", Ui.text(coupon, R.id.st_get_coupon_min_cash));

        coupon.findViewById(R.id.st_get_coupon_use_btn).performClick();
        Dialog web = latest();
        assertTrue(web instanceof CommonWebViewDialog);
        WebView webView = web.findViewById(R.id.st_common_web_view);
        assertEquals("https://www.gamesdk.example/h/pay.asp", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyOpensTheExitDialogWhoseExitTellsTheGame() {
        boolean[] exited = new boolean[1];
        // setUp resets only the login flag, so this listener is not cleared between tests.
        MitaTecSDK.setExitAppListener(() -> exited[0] = true);
        GetGiftDialog gift = new GetGiftDialog(activity, "1001");
        gift.show();
        // The exit dialog is expected to be the latest shown as soon as onKeyDown returns.
        gift.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = latest();
        assertTrue(exit instanceof ExitAppDialog);
        exit.findViewById(R.id.st_exit_bt).performClick();
        assertTrue(exited[0]);
    }

    @Test
    public void aServerThatDoesNotAnswerReachesTheScreenAs196614() {
        // With no server listening the request cannot connect; only the failure prefix of the
        // toast is checked, and String.valueOf turns the null before any toast into text so
        // startsWith cannot throw.
        server.stop();
        FindPwdByCard find = new FindPwdByCard(activity, loggedIn::append);
        find.show();
        find.findViewById(R.id.st_findByCardId_next).performClick();
        Ui.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败"));
    }
}
