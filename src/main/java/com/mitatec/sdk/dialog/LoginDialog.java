/*
 * Shows a login form that cannot be cancelled. Its button posts the typed user ID and password
 * through HttpUtils. Replies come back on a main-thread Handler and are handled by reply code. On
 * success it stores the tokens, closes the dialog and passes the server's user ID to the listener.
 * On failure it shows the reason and leaves the form open for another try.
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in by user ID and password. On success MitaTecSDK holds the tokens and the listener is
 * told; the forget-password text opens FindPwdByCard with the same listener.
 */
public class LoginDialog extends Dialog {
    private EditText userId, password;
    private Button loginBtn;
    private TextView forgetPwd;
    private Context mContext;
    private LoginListener mListener;

    public LoginDialog(Context context, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        setContentView(ResourceUtils.getLayoutId(context, "st_login_dialog"));
        // The back key and outside touches cannot close it, so the user leaves only by logging in
        // or through the forgot-password link.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        userId = (EditText) findViewById(ResourceUtils.getId(mContext, "st_userId_et"));
        password = (EditText) findViewById(ResourceUtils.getId(mContext, "st_pwd_et"));
        loginBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_login"));
        forgetPwd = (TextView) findViewById(ResourceUtils.getId(mContext, "st_forgetPwd"));

        // HttpUtils sends from its own thread. Binding this Handler to the main looper makes the
        // toasts and dismiss() below run on the UI thread.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 196609 is the login success code. Its Bundle carries the user ID and both tokens.
                    case 196609:
                        Bundle bundle = msg.getData();
                        // The tokens are stored before dismiss() and the listener, so a listener
                        // that checks MitaTecSDK.getLogged() already sees true.
                        MitaTecSDK.setLogged(bundle.getString("st_accessToken"), bundle.getString("st_refreshToken"));
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                        if (mListener != null) {
                            // The user ID comes from the reply's data, not from the text field.
                            mListener.onLoginSuccess(bundle.getString("st_userId"));
                        }
                        break;
                    // 196614 is the failure code from HttpUtils. obj holds the network or parse
                    // reason, or the server's msg when the server itself answers with this code.
                    case 196614:
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Any other code is only logged, and the dialog stays as it was.
                        Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                        break;
                }
            }
        };

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                // The user ID is trimmed, but the password is sent exactly as typed, so its spaces
                // count.
                params.put("userId", userId.getText().toString().trim());
                params.put("password", password.getText().toString());
                // Each click starts a separate request thread, and each reply is handled when it
                // arrives.
                HttpUtils.post(params, "https://www.gamesdk.example/sysdk/account.asp?action=login", handler);
            }
        });

        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first and passes the same listener on, so the game is still
                // told if the user logs in after resetting the password.
                dismiss();
                new FindPwdByCard(mContext, mListener).show();
            }
        });
    }
}
