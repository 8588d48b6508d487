package com.stang.jhsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.stang.jhsdk.bean.STJHOpenUserBean;
import com.stang.jhsdk.bean.STJHRoleInfo;
import com.stang.jhsdk.listener.IInitListener;
import com.stang.jhsdk.listener.ILoginListener;
import com.stang.jhsdk.listener.ILogoutListener;
import com.stang.jhsdk.listener.IPayListener;
import com.stang.jhsdk.listener.IReportRoleListener;
import com.stang.jhsdk.listener.ISwitchAccountListener;

import java.util.UUID;

/**
 * Stand-in for the channel SDK, a sign-in and billing service that can't be had here. It signs in
 * users of its own (a new open id and token each time), bills nothing (a pay is answered unpaid
 * unless a test's own call to setPaid says otherwise), keeps the last order and role report for
 * tests to read, and logs each call under the tag "STJHSDK".
 */
public class STJHSDK {
    public static final String TAG = "STJHSDK";
    private static STJHSDK instance;

    private boolean inited;
    private int signIns;
    private STJHOpenUserBean user;
    private ISwitchAccountListener switchAccountListener;
    private boolean paid;
    private Order lastOrder;
    private STJHRoleInfo lastRoleInfo;

    public static synchronized STJHSDK getInstance() {
        if (instance == null) {
            instance = new STJHSDK();
        }
        return instance;
    }

    public void doInit(Activity activity, int appId, String appKey, IInitListener listener) {
        inited = appId > 0 && !TextUtils.isEmpty(appKey);
        Log.i(TAG, "doInit appId=" + appId + " ok=" + inited);
        if (inited) {
            listener.onInitSuccess();
        } else {
            listener.onInitFailure("invalid appId or appKey");
        }
    }

    public void doLogin(ILoginListener listener) {
        if (!inited) {
            listener.onLoginFailure("SDK not initialised");
            return;
        }
        listener.onLoginSuccess(signIn());
    }

    public void doLogout(ILogoutListener listener) {
        if (user == null) {
            listener.onLogoutFailure("no user signed in");
            return;
        }
        STJHOpenUserBean out = user;
        user = null;
        Log.i(TAG, "doLogout openId=" + out.getOpenId());
        listener.onLogoutSuccess(out.getOpenId(), out.getOpenId(), out.getOpenId(), String.valueOf(System.currentTimeMillis()));
    }

    public void doPay(String productName, int buyNum, String exchangeRate, double price, String orderInfo,
                      int serverId, String roleId, String roleName, String extendInfo, IPayListener listener) {
        lastOrder = new Order(productName, buyNum, exchangeRate, price, orderInfo, serverId, roleId, roleName, extendInfo);
        Log.i(TAG, "doPay " + lastOrder + " paid=" + paid);
        if (paid) {
            listener.onPaySuccess();
        } else {
            listener.onPayFailure("unpaid");
        }
    }

    public void doReport(STJHRoleInfo info, IReportRoleListener listener) {
        lastRoleInfo = info;
        Log.i(TAG, "doReport " + info);
        listener.onReportRoleSuccess();
    }

    public void setSwitchAccountListener(ISwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    /** Stands in for the user switching account in the channel's own screens. */
    public void switchAccount() {
        STJHOpenUserBean newUser = signIn();
        if (switchAccountListener != null) {
            switchAccountListener.onSwitchSuccess(newUser);
        }
    }

    /** For tests: whether the next pay is answered paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public Order getLastOrder() {
        return lastOrder;
    }

    public STJHRoleInfo getLastRoleInfo() {
        return lastRoleInfo;
    }

    private STJHOpenUserBean signIn() {
        signIns++;
        user = new STJHOpenUserBean("st" + (10000 + signIns), UUID.randomUUID().toString());
        Log.i(TAG, "signed in openId=" + user.getOpenId() + " token=" + user.getToken());
        return user;
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    /** An order as the plug-in handed it to doPay. */
    public static class Order {
        public final String productName;
        public final int buyNum;
        public final String exchangeRate;
        public final double price;
        public final String orderInfo;
        public final int serverId;
        public final String roleId;
        public final String roleName;
        public final String extendInfo;

        Order(String productName, int buyNum, String exchangeRate, double price, String orderInfo,
              int serverId, String roleId, String roleName, String extendInfo) {
            this.productName = productName;
            this.buyNum = buyNum;
            this.exchangeRate = exchangeRate;
            this.price = price;
            this.orderInfo = orderInfo;
            this.serverId = serverId;
            this.roleId = roleId;
            this.roleName = roleName;
            this.extendInfo = extendInfo;
        }

        @Override
        public String toString() {
            return productName + " x" + buyNum + " price=" + price + " server=" + serverId
                    + " role=" + roleId + "/" + roleName + " rate=" + exchangeRate + " info=" + orderInfo + "/" + extendInfo;
        }
    }
}
