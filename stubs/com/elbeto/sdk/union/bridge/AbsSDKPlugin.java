package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the union host's plug-in base class. The union host (the program that loads a
 * channel plug-in) and its server are not here: the host's part is played by whoever creates the
 * plug-in (the example, the tests), through the setters below. Each result for the game is a log
 * line under the tag "USDK".
 */
public abstract class AbsSDKPlugin {
    public static final String TAG = "USDK";

    private final Context context;
    private String sdkParams;
    private Activity currentActivity;
    private OnLogoutListener onSdkLogoutListener;
    private UserInfo currentUser;
    /** The union server's user ids, one for each verified token. */
    private final Map<String, String> userIds = new HashMap<>();

    public AbsSDKPlugin(Context context) {
        this.context = context;
    }

    public abstract void onApplicationCreate(Application app);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onBackPressed(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public void setSDKParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public String getSDKParams() {
        return sdkParams;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setOnSdkLogoutListener(OnLogoutListener listener) {
        onSdkLogoutListener = listener;
    }

    public OnLogoutListener getOnSdkLogoutListener() {
        return onSdkLogoutListener;
    }

    public void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void debug(String msg) {
        Log.d("USDK.debug", msg);
    }

    /** Starts the activity anew in a fresh task and finishes the old one. */
    public void restartApp(Activity activity) {
        Log.i(TAG, "restartApp");
        Intent intent = new Intent(context, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The union server's token check: a non-empty token passes. */
    public synchronized TokenVerifyResponse tokenVerify(Activity activity, String url, Hashtable<String, Object> params) {
        String token = (String) params.get("token");
        if (TextUtils.isEmpty(token)) {
            return new TokenVerifyResponse(false, "token is empty", null, token);
        }
        if (!userIds.containsKey(token)) {
            userIds.put(token, String.valueOf(100000 + userIds.size() + 1));
        }
        return new TokenVerifyResponse(true, "ok", userIds.get(token), token);
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.userId, resp.token);
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public void notifyLoginSuccess(UserInfo user) {
        Log.i(TAG, "loginSuccess " + user);
    }

    public void notifyLoginFailed(String msg) {
        Log.i(TAG, "loginFailed " + msg);
    }

    public void notifyPaySuccess() {
        Log.i(TAG, "paySuccess");
    }

    public void notifyPayFailed(String msg) {
        Log.i(TAG, "payFailed " + msg);
    }

    public void notifyPayCancel() {
        Log.i(TAG, "payCancel");
    }

    /** The union server's answer to a token check. */
    public static class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg;
        private final String userId;
        private final String token;

        TokenVerifyResponse(boolean success, String respMsg, String userId, String token) {
            this.success = success;
            this.respMsg = respMsg;
            this.userId = userId;
            this.token = token;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
