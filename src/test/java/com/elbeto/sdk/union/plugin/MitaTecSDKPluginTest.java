/*
 * Drives MitaTecSDKPlugin as the union host would, under Robolectric, and checks what the game is
 * told through the log lines that Ui.log returns. Every test starts from setUp: a fresh plug-in
 * with appId 1001, init done, and the channel set to answer payments as unpaid. The channel object
 * is a shared singleton, so setUp resets its paid flag each time.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.mitatec.sdk.Ui;
import com.stang.jhsdk.STJHSDK;
import com.stang.jhsdk.bean.STJHRoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class MitaTecSDKPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private MitaTecSDKPlugin plugin;

    @Before
    public void setUp() {
        // Checks that Robolectric started the manifest's application class, not a plain
        // Application.
        assertTrue(app instanceof MitaTecApplication);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new MitaTecSDKPlugin(app);
        plugin.setCurrentActivity(activity);
        start(1001);
        plugin.onUSDKInit();
        // The singleton keeps state between tests, so the paid flag is set back to false before
        // each one.
        STJHSDK.getInstance().setPaid(false);
    }

    /**
     * Params must be set before onApplicationCreate; the tests change appId and call this again to
     * switch between a failing and a working init.
     */
    private void start(int appId) {
        plugin.setSDKParams("{\"gameName\":\"demo\",\"appId\":" + appId + ",\"appKey\":\"k3y\"}");
        plugin.onApplicationCreate(app);
    }

    /** Logs in as the game does and gives what the game was told. */
    private String login() {
        // Clearing first makes Ui.log find this login's line, not one left by an earlier call.
        ShadowLog.clear();
        plugin.login(activity);
        return Ui.log(AbsSDKPlugin.TAG, "login");
    }

    @Test
    public void loginReachesTheGameWithTheVerifiedUser() {
        String result = login();
        String signedIn = Ui.log(STJHSDK.TAG, "signed in");
        assertTrue(result, result.startsWith("loginSuccess userId="));
        // The success line must end with the same token= text the channel logged when it signed
        // in, so the token reaches the game unchanged.
        assertTrue(result, result.endsWith(signedIn.substring(signedIn.indexOf("token="))));
    }

    @Test
    public void aFailedTokenCheckLetsTheUserLogInAgain() {
        boolean[] serverDown = {true};
        plugin = new MitaTecSDKPlugin(app) {
            @Override
            public TokenVerifyResponse tokenVerify(Activity activity, String url, Hashtable<String, Object> params) {
                return serverDown[0] ? null : super.tokenVerify(activity, url, params);
            }
        };
        plugin.setCurrentActivity(activity);
        start(1001);
        assertEquals("loginFailed 登录失败.", login());
        serverDown[0] = false;
        // The second login on the same plug-in succeeds, so a failed check does not block later
        // attempts.
        assertTrue(login().startsWith("loginSuccess"));
    }

    @Test
    public void initFailureReportsFailureAndTheNextLoginRetriesInit() {
        // appId 0 makes the channel init fail, and login reports that failure to the game.
        start(0);
        assertEquals("loginFailed 渠道SDK初始化失败。", login());
        start(1001);
        assertTrue(login().startsWith("loginSuccess"));
        // Reads the channel's init line for appId 1001 after the retry.
        Ui.log(STJHSDK.TAG, "doInit appId=1001 ok=true");
    }

    @Test
    public void logoutTellsTheGameOrRestartsTheApp() {
        login();
        boolean[] told = new boolean[1];
        // With a listener set, the game is told and decides what to do itself.
        plugin.setOnSdkLogoutListener(bundle -> told[0] = true);
        plugin.logout(activity);
        assertTrue(told[0]);

        login();
        // Without a listener, the plug-in starts an activity with FLAG_ACTIVITY_CLEAR_TASK and
        // finishes the current one.
        plugin.setOnSdkLogoutListener(null);
        plugin.logout(activity);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The mask keeps only the CLEAR_TASK bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountSwitchLogsTheGameOutSoItCanLogInAgain() {
        assertTrue(login().startsWith("loginSuccess"));
        boolean[] told = new boolean[1];
        plugin.setOnSdkLogoutListener(bundle -> told[0] = true);
        // The switch reaches the game as a logout, and after it a normal login succeeds again.
        STJHSDK.getInstance().switchAccount();
        assertTrue(told[0]);
        assertTrue(login().startsWith("loginSuccess"));
    }

    private String pay(PayInfo payInfo) {
        ShadowLog.clear();
        plugin.pay(activity, payInfo);
        return Ui.log(AbsSDKPlugin.TAG, "pay");
    }

    private static PayInfo payInfo(String serverPayData) {
        PayInfo payInfo = new PayInfo();
        payInfo.setServerPayData(serverPayData);
        return payInfo;
    }

    @Test
    public void payWithoutUsableMoneyFails() {
        // An empty pay string fails with a fixed message; a missing or non-numeric money value
        // also fails.
        assertEquals("payFailed server pay data is null", pay(payInfo("")));
        assertTrue(pay(payInfo("{\"attach\":\"a\"}")).startsWith("payFailed"));
        assertTrue(pay(payInfo("{\"money\":\"six\"}")).startsWith("payFailed"));
    }

    @Test
    public void payFillsTheOrderFromTheCachedRoleAndRoundsTheMoney() {
        RoleInfo role = new RoleInfo();
        role.setServerId("12");
        role.setRoleId("r7");
        role.setRoleName("Ann");
        // The reported role is cached and fills the order wherever PayInfo does not carry its own
        // values.
        plugin.onReportRoleInfo(role);

        // The channel answers unpaid because setUp cleared its paid flag; "6.005" becomes 6.01,
        // and "attach" becomes extendInfo.
        assertEquals("payFailed 支付失败 msg:unpaid", pay(payInfo("{\"money\":\"6.005\",\"attach\":\"o-1\"}")));
        STJHSDK.Order order = STJHSDK.getInstance().getLastOrder();
        assertEquals(6.01, order.price, 0);
        assertEquals(12, order.serverId);
        assertEquals("r7", order.roleId);
        assertEquals("Ann", order.roleName);
        assertEquals("游戏充值", order.productName);
        assertEquals(1, order.buyNum);
        assertEquals("o-1", order.extendInfo);

        PayInfo own = payInfo("{\"money\":\"30\"}");
        own.setServerId("s9");
        own.setRoleId("r8");
        pay(own);
        // PayInfo's own fields win over the cached role: roleId r8 is used, and the non-numeric
        // server ID "s9" becomes 1.
        assertEquals(1, STJHSDK.getInstance().getLastOrder().serverId);
        assertEquals("r8", STJHSDK.getInstance().getLastOrder().roleId);
    }

    @Test
    public void aPaidAnswerReachesTheGame() {
        // With the paid flag set, the same path reports plain success.
        STJHSDK.getInstance().setPaid(true);
        assertEquals("paySuccess", pay(payInfo("{\"money\":\"1\"}")));
    }

    private STJHRoleInfo report(int type, String serverId, String level) {
        RoleInfo role = new RoleInfo();
        role.setType(type);
        role.setServerId(serverId);
        role.setRoleLevel(level);
        plugin.onReportRoleInfo(role);
        return STJHSDK.getInstance().getLastRoleInfo();
    }

    @Test
    public void roleReportMapsTypeServerAndLevel() {
        STJHRoleInfo info = report(3, "12", "45");
        assertEquals(3, info.getReportRoleType());
        assertEquals(12, info.getRoleServerId());
        assertEquals(45, info.getRoleLevel());

        // Type 3 is kept, but 7 and 0 become 4; a non-numeric server ID or level becomes 1.
        info = report(7, "S1", "lv9");
        assertEquals(4, info.getReportRoleType());
        assertEquals(1, info.getRoleServerId());
        assertEquals(1, info.getRoleLevel());

        // An empty server ID and an empty level become 0, not 1.
        info = report(0, "", "");
        assertEquals(4, info.getReportRoleType());
        assertEquals(0, info.getRoleServerId());
        assertEquals(0, info.getRoleLevel());
    }

    @Test
    public void exitHandsTheBackPressToTheChannel() {
        plugin.exit(activity, new RoleInfo(), null);
        Ui.log(STJHSDK.TAG, "onBackPressed");
    }

    @Test
    public void numberRules() {
        assertTrue(MitaTecSDKPlugin.isNumeric("0123"));
        // An empty string counts as numeric, but a sign or a decimal point does not.
        assertTrue(MitaTecSDKPlugin.isNumeric(""));
        assertFalse(MitaTecSDKPlugin.isNumeric("1.5"));
        assertFalse(MitaTecSDKPlugin.isNumeric("-1"));

        // A 5 in the third decimal place rounds up, so 12.345 gives 12.35, while 12.344 gives
        // 12.34.
        assertEquals(12.35, MitaTecSDKPlugin.stringToDoubleWithTwoDecimalPlaces("12.345"), 0);
        assertEquals(12.34, MitaTecSDKPlugin.stringToDoubleWithTwoDecimalPlaces("12.344"), 0);
        try {
            // An empty string cannot be parsed, so this throws NumberFormatException instead of
            // returning 0.
            MitaTecSDKPlugin.stringToDoubleWithTwoDecimalPlaces("");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
