/*
 * Sends the user ID and session ID it was built with, plus the typed new password, to the
 * modifyPwd action. A main-thread Handler reads the reply. Code 196631 closes this dialog and
 * opens a fresh LoginDialog. Code 196614 shows the reason and keeps the form open. Any other code
 * is only logged.
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for the user that FindPwdByCard verified, with the session ID it got. On
 * success it opens LoginDialog with the same LoginListener, so the user logs in with the new
 * password.
 */
public class ModifyPwdDialog extends Dialog {
    private ImageView closeBtn;
    private EditText newPwd;
    private Button modifyBtn;
    private Context mContext;
    private LoginListener mListener;
    /**
     * Both come from the caller and are sent unchanged with every attempt, so a retry reuses the
     * same session ID.
     */
    private String userId, sessionId;

    public ModifyPwdDialog(Context context, String userId, String sessionId, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        // Passed on unchanged to the LoginDialog that opens on success or on close.
        mListener = listener;
        this.userId = userId;
        this.sessionId = sessionId;
        setContentView(ResourceUtils.getLayoutId(context, "st_modify_pwd_dialog"));
        // Not cancellable: the close icon and a successful change are the only ways out.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        closeBtn = (ImageView) findViewById(ResourceUtils.getId(mContext, "st_modifyPwd_close_IV"));
        newPwd = (EditText) findViewById(ResourceUtils.getId(mContext, "st_newPwd_et"));
        modifyBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_modifyPwd"));

        // Bound to the main looper because HttpUtils replies from a background thread, and the
        // cases below touch views and toasts.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 196631 is the password change success code.
                    case 196631:
                        Toast.makeText(mContext, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                        dismiss();
                        new LoginDialog(mContext, mListener).show();
                        break;
                    // On failure the typed password stays in place, so the user can edit it and
                    // send again.
                    case 196614:
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                        break;
                }
            }
        };

        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("sessionId", sessionId);
                // The new password is sent untrimmed; an empty field is still sent, as an empty
                // value.
                params.put("newPwd", newPwd.getText().toString());
                // Uses the same endpoint as login with a different action, so the HttpUtils server
                // property redirects it too.
                HttpUtils.post(params, "https://www.gamesdk.example/sysdk/account.asp?action=modifyPwd", handler);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in FindPwdByCard: before login, closing reopens the login dialog.
                if (!MitaTecSDK.getLogged()) {
                    new LoginDialog(mContext, mListener).show();
                }
                // Runs in both branches; once the user is logged in, the close icon only dismisses
                // and no login dialog appears.
                dismiss();
            }
        });
    }
}
