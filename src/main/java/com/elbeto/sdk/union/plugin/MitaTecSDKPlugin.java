/*
 * Adapts the union plugin interface onto STJHSDK: it forwards activity lifecycle calls and
 * translates login, logout, pay, role report and exit. onApplicationCreate reads gameName, appId
 * and appKey from the SDK params JSON, and appId and appKey later feed doInit. Login runs in three
 * stages: lazy channel init through SDKInitState, then STJHSDK doLogin, then token verification on
 * a background thread before the game is told of success. Role reports cache server and role
 * fields, which pay uses as defaults when PayInfo leaves them empty. isLogin blocks repeated
 * logins and is cleared by logout, account switch and every login failure path.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.stang.jhsdk.STJHSDK;
import com.stang.jhsdk.bean.STJHOpenUserBean;
import com.stang.jhsdk.bean.STJHRoleInfo;
import com.stang.jhsdk.listener.IInitListener;
import com.stang.jhsdk.listener.ILoginListener;
import com.stang.jhsdk.listener.ILogoutListener;
import com.stang.jhsdk.listener.IPayListener;
import com.stang.jhsdk.listener.IReportRoleListener;
import com.stang.jhsdk.listener.ISwitchAccountListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

import org.json.JSONObject;

public class MitaTecSDKPlugin extends AbsSDKPlugin {
    /**
     * Only INIT_SUCCESS and INIT_ING short-circuit initChannelSDK, so after INIT_FAIL the next
     * login call retries init.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;
    private String gameName;
    /**
     * Parsed with optInt, so it stays 0 when the key is missing or not a number, and 0 is then
     * passed to doInit.
     */
    private int appId;
    private String appKey;

    /**
     * Lets onStart call onCreate once if the host never delivered onCreate.
     */
    private boolean onCreateInvoke;
    /**
     * Set true as soon as doLogin succeeds, before token verification finishes, so a second login
     * call during verification is ignored.
     */
    private boolean isLogin = false;

    //缓存的区服和角色信息,支付时作为缺省值
    private String mCacheServerId;
    private String mCacheServerName;
    private String mCacheRoleId;
    private String mCacheRoleName;

    public MitaTecSDKPlugin(Context app) {
        super(app);
    }

    @Override
    public void onApplicationCreate(Application app) {
        debug("onApplicationCreate");
        //主进程才进行初始化。
        if (MainProcessUtil.isMainProcess(app)) {
            // Runs only in the main process; a malformed JSON is printed and leaves gameName,
            // appId and appKey at null or 0.
            String sdkParams = getSDKParams();
            if (!TextUtils.isEmpty(sdkParams)) {
                try {
                    JSONObject jsonObject = new JSONObject(sdkParams);
                    gameName = jsonObject.optString("gameName");
                    appId = jsonObject.optInt("appId");
                    appKey = jsonObject.optString("appKey");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
        //监听 切换账号 回调
        STJHSDK.getInstance().setSwitchAccountListener(new ISwitchAccountListener() {
            @Override
            public void onSwitchSuccess(STJHOpenUserBean user) {
                // An account switch is handled like a logout: the flag is cleared, then the game's
                // logout listener is notified, or the app is restarted if none is registered.
                isLogin = false;
                Log.i("jzunion", "game switch account success");
                //游戏登出，采用重启APP
                if (getOnSdkLogoutListener() != null) {
                    debug("LoginPresenter.SetLogoutListener -> GuestLoginListener.success->通知游戏登出");
                    getOnSdkLogoutListener().onLogout(new Bundle());
                } else {
                    debug("LoginPresenter.SetLogoutListener -> GuestLoginListener.success is null");
                    restartApp(getCurrentActivity());
                }
            }

            @Override
            public void onSwitchFailure(String msg) {
                Log.i("jzunion", "game switch account fail");
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
        onCreateInvoke = true;
    }

    @Override
    public void onStart(Activity activity) {
        // The flag is set before calling onCreate, so this branch runs at most once even though
        // onCreate sets it again.
        if (!onCreateInvoke) {
            onCreateInvoke = true;
            onCreate(activity);
        }
        debug("onStart");
        STJHSDK.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
        STJHSDK.getInstance().onRestart();
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
        STJHSDK.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        STJHSDK.getInstance().onResume();
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
        STJHSDK.getInstance().onStop();
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        STJHSDK.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
        STJHSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
        STJHSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
        STJHSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void login(final Activity activity) {
        debug("login");

        Log.d("jzunion", "login start ");
        // The chain callback reports init failure as a login failure through the else branch, with
        // the init message.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String msg) {
                if (isSuccess) {
                    //防止用户重复调用登录
                    if (isLogin) {
                        // A repeated login returns without calling doLogin or any notify method,
                        // so the game gets no callback for it.
                        return;
                    }
                    STJHSDK.getInstance().doLogin(new ILoginListener() {
                        @Override
                        public void onLoginSuccess(STJHOpenUserBean user) {
                            isLogin = true;
                            String token = user.getToken();

                            Log.d("jzunion", "login onLoginSuccess ");
                            // The game is not notified here; success or failure is reported only
                            // after tokenCheck finishes on its own thread.
                            tokenCheck(token);
                        }

                        @Override
                        public void onLoginFailure(String msg) {
                            isLogin = false;
                            Log.d("jzunion", "game login fail msg: " + msg);
                            notifyLoginFailed(msg);
                        }
                    });
                } else {
                    isLogin = false;
                    notifyLoginFailed(msg);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        // Only a successful logout clears isLogin; on failure the logged-in state is kept and the
        // game is not notified.
        STJHSDK.getInstance().doLogout(new ILogoutListener() {
            @Override
            public void onLogoutSuccess(String openId, String userId, String nickName, String logoutTime) {
                isLogin = false;
                Log.i("GAME", "game Logout success\n\r userId：" + userId + "\n\r nickName" + nickName + "\n\r openId：" + openId + "\n\r logoutTime" + logoutTime);
                debug("LoginPresenter.SetLogoutListener -> responseCode == 200 ");
                //游戏登出，采用重启APP
                if (getOnSdkLogoutListener() != null) {
                    debug("LoginPresenter.SetLogoutListener -> GuestLoginListener.success->通知游戏登出");
                    getOnSdkLogoutListener().onLogout(new Bundle());
                } else {
                    debug("LoginPresenter.SetLogoutListener -> GuestLoginListener.success is null");
                    restartApp(getCurrentActivity());
                }
            }

            @Override
            public void onLogoutFailure(String msg) {
                Log.i("GAME", "game Logout fail");
            }
        });
    }

    /**
     * Scans from the last character back and rejects on the first non-digit. An empty string
     * returns true because the loop never runs, and null throws, so callers must check emptiness
     * first. A digit string larger than Integer.MAX_VALUE passes this check, but Integer.parseInt
     * then throws NumberFormatException.
     */
    public static boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * HALF_UP at scale 2 turns "12.345" into 12.35 and "12.344" into 12.34. An empty or
     * non-numeric string makes the BigDecimal constructor throw NumberFormatException, which pay
     * catches and reports as a pay failure.
     */
    public static double stringToDoubleWithTwoDecimalPlaces(String str) {
        // 先将字符串转换为BigDecimal，然后设置小数点后保留两位，并以四舍五入模式处理
        BigDecimal bd = new BigDecimal(str).setScale(2, RoundingMode.HALF_UP);
        // 将BigDecimal转换为double
        return bd.doubleValue();
    }

    @Override
    public void pay(Activity act, PayInfo payInfo) {
        debug("pay");
        // serverPayData must be JSON; "money" gives the price, and "attach" is sent to doPay as
        // extension data.
        String serverPayData = payInfo.getServerPayData();
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }

        try {
            JSONObject job = new JSONObject(serverPayData);
            String money = job.optString("money");
            double price = stringToDoubleWithTwoDecimalPlaces(money);
            String extendInfo = job.optString("attach");


            // Fallbacks keep doPay from receiving empty values: a default product name, and a
            // quantity of 1 when PayInfo reports 0.
            String productName = !TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值";
            int buyNum = payInfo.getBuyNum() == 0 ? 1 : payInfo.getBuyNum();
            // A fixed exchange rate of 1 is passed to doPay for every order.
            String exchangeRate = "1";
            String roleLevel = !TextUtils.isEmpty(payInfo.getRoleLevel()) ? payInfo.getRoleLevel() : "1";

            String serverId;
            // The cached value is used only when PayInfo's is empty and the cache is not. If both
            // are empty, PayInfo's empty value is kept.
            if (TextUtils.isEmpty(payInfo.getServerId()) && !TextUtils.isEmpty(mCacheServerId)) {
                debug("CP支付传的区服id为空，用缓存的区服id代替");
                serverId = mCacheServerId;
            } else {
                serverId = payInfo.getServerId();
            }
            // Defaults to 1 for an empty or non-digit id. For example, "s12" gives 1 and "12"
            // gives 12. A digit string beyond int range throws, and the catch below reports it as
            // a pay failure.
            int numericServerId = 1;
            if (!TextUtils.isEmpty(serverId) && isNumeric(serverId)) {
                numericServerId = Integer.parseInt(serverId);
            }

            String serverName;
            if (TextUtils.isEmpty(payInfo.getServerName()) && !TextUtils.isEmpty(mCacheServerName)) {
                debug("CP支付传的区服名为空，用缓存的区服名代替");
                serverName = mCacheServerName;
            } else {
                serverName = payInfo.getServerName();
            }

            String roleId;
            if (TextUtils.isEmpty(payInfo.getRoleId()) && !TextUtils.isEmpty(mCacheRoleId)) {
                debug("CP支付传的角色id为空，用缓存的角色id代替");
                roleId = mCacheRoleId;
            } else {
                roleId = payInfo.getRoleId();
            }

            String roleName;
            if (TextUtils.isEmpty(payInfo.getRoleName()) && !TextUtils.isEmpty(mCacheRoleName)) {
                debug("CP支付传的角色名为空，用缓存的角色名代替");
                roleName = mCacheRoleName;
            } else {
                roleName = payInfo.getRoleName();
            }

            Log.i("jzunion", "price is :" + price);
            // extendInfo, taken from "attach", fills two argument positions, and price is the
            // two-decimal amount parsed from "money".
            STJHSDK.getInstance().doPay(productName, buyNum, exchangeRate, price, extendInfo, numericServerId, roleId, roleName, extendInfo, new IPayListener() {
                @Override
                public void onPaySuccess() {
                    Log.i("jzunion", "game pay success");
                    notifyPaySuccess();
                }

                @Override
                public void onPayFailure(String msg) {
                    Log.i("jzunion", "game pay fail msg:" + msg);
                    notifyPayFailed("支付失败 msg:" + msg);
                }

                @Override
                public void onPayCancel() {
                    Log.i("jzunion", "game pay cancel");
                    notifyPayCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            // Any exception here, including a JSON parse error or a bad money string, reports a
            // pay failure with the exception message, or a default text if that message is empty.
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败.");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        // Caching runs before reporting, so a later pay call can fall back to this role's server
        // and role values.
        if (roleInfo != null) {
            debug("BingHuoSDKPlugin.onReportRoleInfo->" + roleInfo.getType());
            mCacheServerId = roleInfo.getServerId();
            mCacheServerName = roleInfo.getServerName();
            mCacheRoleId = roleInfo.getRoleId();
            mCacheRoleName = roleInfo.getRoleName();
            debug("缓存角色信息->cacheServerId=" + mCacheServerId + ",cacheServerName=" + mCacheServerName + ",cacheRoleId=" + mCacheRoleId + ",cacheRoleName=" + mCacheRoleName);
        } else {
            debug("BingHuoSDKPlugin.onReportRoleInfo->null");
        }
        // reportRoleInfo returns at once for null, so a null RoleInfo is neither cached nor
        // reported.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        debug("退出");

        // Exit is delegated to STJHSDK.onBackPressed.
        STJHSDK.getInstance().onBackPressed();
    }

    String mSDKExtraParam;

    /**
     * Holds the most recent login chain listener, and each initChannelSDK call overwrites it. When
     * several logins arrive while init is in progress, only the last one receives the init result.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    //校验token
    private void tokenCheck(final String token) {
        // tokenVerify runs on a new thread. The notifyLogin calls are made from that thread. A
        // null response or any exception reports "登录失败.". Each failure clears isLogin, so the
        // user can log in again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hashtable rejects null values, so a null token throws NullPointerException
                    // here; the catch below then reports "登录失败.".
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("token", token);
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), "", params);
                    if (resp != null) {
                        Log.d("jzunion", "login resp.isSuccess()： " + resp.isSuccess());
                        if (resp.isSuccess()) {
                            // On success the verified user becomes the current user before the
                            // game is notified, so the game sees a populated current user when its
                            // callback runs.
                            UserInfo ui = createUsdkUserInfo(resp);
                            setCurrentUser(ui);
                            notifyLoginSuccess(ui);
                        } else {
                            isLogin = false;
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        Log.d("jzunion", "login resp.shibai()： ");
                        isLogin = false;
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLogin = false;
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }

    //上报角色
    private void reportRoleInfo(RoleInfo roleInfo) {
        if (null == roleInfo) {
            return;
        }
        // Empty fields are replaced with "0" so that every STJHRoleInfo setter gets a non-empty
        // value.
        String sid = (TextUtils.isEmpty(roleInfo.getServerId()) ? "0" : roleInfo.getServerId());
        String sName = (TextUtils.isEmpty(roleInfo.getServerName()) ? "0" : roleInfo.getServerName());
        String rid = (TextUtils.isEmpty(roleInfo.getRoleId())) ? "0" : roleInfo.getRoleId();
        String rName = (TextUtils.isEmpty(roleInfo.getRoleName())) ? "0" : roleInfo.getRoleName();
        String rLevel = TextUtils.isEmpty(roleInfo.getRoleLevel()) ? "0" : roleInfo.getRoleLevel();
        String power = TextUtils.isEmpty(roleInfo.getRolePower()) ? "0" : roleInfo.getRolePower();
        int vipLv = 0;
        // Types 1, 2 and 3 pass through unchanged, and any other value, including 0, is reported
        // as type 4.
        int type = roleInfo.getType();
        int reportType;
        if (type == 1) {
            //上报角色创建
            reportType = 1;
        } else if (type == 2) {
            //上报角色登陆
            reportType = 2;
        } else if (type == 3) {
            //上报角色升级
            reportType = 3;
        } else {
            reportType = 4;
        }

        STJHRoleInfo info = new STJHRoleInfo();
        info.setReportRoleType(reportType);
        info.setHappenedTime(System.currentTimeMillis());
        info.setRoleId(rid);
        info.setRoleName(rName);
        // The server id "0" (used when empty) parses to 0, while "s1" falls back to 1. A digit
        // string beyond int range makes parseInt throw out of this method and out of
        // onReportRoleInfo. The same rule applies to role level.
        info.setRoleServerId(isNumeric(sid) ? Integer.parseInt(sid) : 1);
        info.setRoleServerName(sName);
        info.setRoleLevel(isNumeric(rLevel) ? Integer.parseInt(rLevel) : 1);
        // vipLv is always 0 here, so role money is always sent as 1.
        info.setRoleMoney(vipLv == 0 ? 1 : vipLv);
        info.setRoleFightValue(power);
        STJHSDK.getInstance().doReport(info, new IReportRoleListener() {
            @Override
            public void onReportRoleSuccess() {
                Log.i("jzunion", "game report success");
            }

            @Override
            public void onReportRoleFailure(String msg) {
                Log.i("jzunion", "game report fail");
            }
        });
    }

    /**
     * Init lifecycle for the channel SDK, moving from UN_INIT to INIT_ING and then to INIT_SUCCESS
     * or INIT_FAIL.
     */
    public enum SDKInitState {
        /**
         * 未初始化
         */
        UN_INIT,
        /**
         * 初始化中
         */
        INIT_ING,
        /**
         * 初始化成功
         */
        INIT_SUCCESS,
        /**
         * 初始化失败
         */
        INIT_FAIL
    }

    /**
     * When init has already succeeded, the listener runs synchronously on the caller's thread.
     * When init is in progress, the call only stores the listener, and the pending init callback
     * will notify it later.
     */
    private void initChannelSDK(Activity activity, OnEventChainListener listener) {
        mOnLoginEventChainListener = listener;
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (listener != null)
                listener.onExecute(true, "渠道SDK已初始化成功");
            return;
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            debug("渠道SDK正在初始化，请稍候");
            return;
        }
        // Reached from UN_INIT or INIT_FAIL, so a failed init is retried on the next login.
        initChannelSDK(activity);
    }

    private void initChannelSDK(Activity activity) {
        // The state is set before doInit so that a login arriving while init is pending takes the
        // INIT_ING branch instead of starting a second init.
        mSDKInitState = SDKInitState.INIT_ING;
        debug("渠道SDK初始化");
        STJHSDK.getInstance().doInit(activity, appId, appKey, new IInitListener() {
            @Override
            public void onInitSuccess() {
                Log.i("jzunion", "game init success");
                // The state is updated before the UI-thread post, so a login call arriving in
                // between takes the INIT_SUCCESS branch directly.
                mSDKInitState = SDKInitState.INIT_SUCCESS;
                if (mOnLoginEventChainListener != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
                        }
                    });
            }

            @Override
            public void onInitFailure(String msg) {
                Log.i("jzunion", "game init fail");
                // INIT_FAIL leaves the next login free to retry init, and the stored listener
                // turns this result into a login failure.
                mSDKInitState = SDKInitState.INIT_FAIL;
                if (mOnLoginEventChainListener != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败。");
                        }
                    });
            }
        });
    }

}
