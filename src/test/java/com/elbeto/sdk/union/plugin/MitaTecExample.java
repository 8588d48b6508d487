/*
 * Runs as two Robolectric tests that print rather than assert. unionPlugin drives the plug-in
 * through params, application create, init, every lifecycle hook, login, role report, pay, account
 * switch, logout and exit, printing the log lines each step leaves. accountScreens walks the
 * dialogs against the account server it starts: login, forgot password, new password, login again,
 * then gift, coupon and the exit prompt. Replies arrive from HttpUtils threads, so each step waits
 * with Ui.until before it reads the next dialog.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.gamesdk.server.AccountServer;
import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.R;
import com.mitatec.sdk.Ui;
import com.mitatec.sdk.dialog.GetCouponDialog;
import com.mitatec.sdk.dialog.GetGiftDialog;
import com.mitatec.sdk.dialog.LoginDialog;
import com.stang.jhsdk.STJHSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host and starts MitaTecApplication from the manifest. This
 * example plays the union host (it loads the plug-in and calls it as the host does) and the game
 * (it opens the account screens against the account server stand-in), printing what the game gets.
 * Run it with: mvn -q test -Dtest='*Example'
 */
@RunWith(RobolectricTestRunner.class)
public class MitaTecExample {
    private static void print(String what) {
        System.out.println(what);
    }

    /**
     * Prints the log line that Ui.log returns for the tag and prefix, indented under the current
     * step.
     */
    private static void printLog(String tag, String prefix) {
        print("  " + tag + ": " + Ui.log(tag, prefix));
    }

    @Test
    public void unionPlugin() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can host dialogs and
        // be passed to the plug-in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        print("== union plug-in, in " + app.getClass().getSimpleName());
        MitaTecSDKPlugin plugin = new MitaTecSDKPlugin(app);
        // Params come before onApplicationCreate and onUSDKInit; the tests show that init reads
        // appId from here.
        plugin.setSDKParams("{\"gameName\":\"Demo\",\"appId\":1001,\"appKey\":\"demo-key\"}");
        plugin.setCurrentActivity(activity);
        // The plug-in calls this when the channel logs the game out; without it, logout restarts
        // the activity, as the tests check.
        plugin.setOnSdkLogoutListener(bundle -> print("  game: told to log out"));
        plugin.onApplicationCreate(app);
        plugin.onUSDKInit();

        print("lifecycle");
        plugin.onStart(activity);
        plugin.onResume(activity);
        plugin.onPause(activity);
        plugin.onStop(activity);
        plugin.onRestart(activity);
        plugin.onNewIntent(activity, new Intent());
        plugin.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        plugin.onRequestPermissionsResult(activity, 2, new String[0], new int[0]);
        plugin.onBackPressed(activity);
        // Prints every line the channel logged under its tag during the hooks above.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(STJHSDK.TAG)) {
            print("  " + STJHSDK.TAG + ": " + item.msg);
        }

        print("login");
        plugin.login(activity);
        printLog(AbsSDKPlugin.TAG, "login");

        print("role report");
        RoleInfo role = new RoleInfo();
        // Type 2 and the numeric server ID and level pass through; the tests show that a
        // non-numeric server ID or level becomes 1.
        role.setType(2);
        role.setServerId("12");
        role.setServerName("S12 青龙");
        role.setRoleId("r1001");
        role.setRoleName("阿青");
        role.setRoleLevel("35");
        role.setRolePower("12800");
        plugin.onReportRoleInfo(role);
        printLog(STJHSDK.TAG, "doReport");

        print("pay, unpaid answer");
        PayInfo payInfo = new PayInfo();
        // "6.005" reaches the channel as 6.01, rounded to two places, and "attach" becomes the
        // order's extra info.
        payInfo.setServerPayData("{\"money\":\"6.005\",\"attach\":\"order-1\"}");
        plugin.pay(activity, payInfo);
        printLog(STJHSDK.TAG, "doPay");
        printLog(AbsSDKPlugin.TAG, "pay");

        print("account switch");
        // Triggers the logout listener set above, so "told to log out" prints here.
        STJHSDK.getInstance().switchAccount();

        print("logout");
        plugin.logout(activity);
        printLog(STJHSDK.TAG, "doLogout");

        print("exit");
        // Exit takes a null third argument and hands the back press to the channel, as the next
        // printed line shows.
        plugin.exit(activity, role, null);
        printLog(STJHSDK.TAG, "onBackPressed");
        plugin.onDestroy(activity);
        printLog(STJHSDK.TAG, "onDestroy");
    }

    @Test
    public void accountScreens() throws Exception {
        // Starting the server sets the system property printed below, which HttpUtils reads to
        // send every request there.
        AccountServer server = AccountServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        print("== account screens, server at " + System.getProperty("gamesdk.server"));
        MitaTecSDK.setExitAppListener(() -> print("  game: exit"));

        print("login, forget password, ID card check, new password");
        // The lambda is the LoginListener; it prints the user ID taken from the server's reply.
        LoginDialog login = new LoginDialog(activity, userId -> print("  game: logged in as " + userId));
        login.show();
        // Closes the login dialog and opens FindPwdByCard, which becomes the latest dialog.
        login.findViewById(R.id.st_forgetPwd).performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        Ui.type(find, R.id.st_findByCardId_userId_ET, "player01");
        Ui.type(find, R.id.st_findByCardId_ID, "250013");
        find.findViewById(R.id.st_findByCardId_next).performClick();
        // The check posts through HttpUtils, so the next dialog appears only after the background
        // reply reaches the main looper.
        Ui.until(() -> ShadowDialog.getLatestDialog() != find);
        print("  toast: " + ShadowToast.getTextOfLatestToast());
        Dialog modify = ShadowDialog.getLatestDialog();
        Ui.type(modify, R.id.st_newPwd_et, "n3wPass");
        modify.findViewById(R.id.st_modifyPwd).performClick();
        Ui.until(() -> ShadowDialog.getLatestDialog() != modify);
        print("  toast: " + ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        Ui.type(again, R.id.st_userId_et, "player01");
        Ui.type(again, R.id.st_pwd_et, "n3wPass");
        again.findViewById(R.id.st_login).performClick();
        // Waits for the handler to store the tokens, which the gift and coupon requests below
        // need.
        Ui.until(MitaTecSDK::getLogged);

        print("gift 1001");
        GetGiftDialog gift = new GetGiftDialog(activity, "1001");
        gift.show();
        // The how-to text fills in only when the gift reply arrives, so while it is empty the
        // dialog is still loading.
        Ui.until(() -> !Ui.text(gift, R.id.st_get_gift_howTo).isEmpty());
        print("  " + Ui.text(gift, R.id.st_get_gift_title_TV) + ": " + Ui.text(gift, R.id.st_get_gift_code));
        print("  " + Ui.text(gift, R.id.st_get_gift_howTo));
        // The button copies the gift code, and the clipboard's first item shows what was copied.
        gift.findViewById(R.id.st_get_gift_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        print("  clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        print("coupon 2001");
        GetCouponDialog coupon = new GetCouponDialog(activity, "2001");
        coupon.show();
        Ui.until(() -> !Ui.text(coupon, R.id.st_get_coupon_howTo).isEmpty());
        for (int id : new int[]{R.id.st_get_coupon_title_TV, R.id.st_get_coupon_code, R.id.st_get_coupon_rebate,
                R.id.st_get_coupon_min_cash, R.id.st_get_coupon_howTo}) {
            print("  " + Ui.text(coupon, id));
        }
        // Opens a CommonWebViewDialog, whose WebView reports the URL it was given.
        coupon.findViewById(R.id.st_get_coupon_use_btn).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.st_common_web_view);
        print("  web view: " + shadowOf(page).getLastLoadedUrl());

        print("back key on the gift screen, then exit");
        GetGiftDialog another = new GetGiftDialog(activity, "1002");
        another.show();
        // The back key on a gift dialog opens ExitAppDialog, whose exit button is pressed next.
        another.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exit dismisses the dialog and reaches the listener set at the start, which prints "game:
        // exit".
        ShadowDialog.getLatestDialog().findViewById(R.id.st_exit_bt).performClick();
        server.stop();
    }
}
