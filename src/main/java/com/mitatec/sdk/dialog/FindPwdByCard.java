/*
 * Builds a dialog that cannot be cancelled and asks for a user id and some card digits. It posts
 * them to a card-verification endpoint and, on success, replaces itself with ModifyPwdDialog. The
 * constructor taking a LoginListener loads the layout, sizes the window to its content with a
 * transparent background, and then calls initView, which finds each view and wires its listeners.
 * The other two constructors only call the superclass and set none of the fields. The server reply
 * comes back to a main-looper Handler created in initView, which hides the progress bar and picks
 * the next step from the message code. The listener passed in is handed on to whichever dialog
 * opens next.
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class FindPwdByCard extends Dialog {
    private ImageView closeBtn, delUserIdBtn, delCardIdBtn;
    private EditText userId, cardLeftSixNum;
    private Button nextBtn;
    private Context mContext;
    private LoginListener mListener;
    private ProgressBar progressBar;

    public FindPwdByCard(Context context, int themeResId) {
        super(context, themeResId);
    }

    public FindPwdByCard(Context context, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        // setContentView has to run before initView, because findViewById only finds views once
        // this layout is inflated.
        setContentView(ResourceUtils.getLayoutId(context, "st_findpwd_by_idcard_dialog"));
        // With cancelling off, the back key and outside taps do not close the dialog, so the close
        // icon is the way out.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    protected FindPwdByCard(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView() {
        closeBtn = (ImageView) findViewById(ResourceUtils.getId(mContext, "st_findByCardId_close_IV"));
        delUserIdBtn = (ImageView) findViewById(ResourceUtils.getId(mContext, "st_findByCardId_userIdDel_IV"));
        delCardIdBtn = (ImageView) findViewById(ResourceUtils.getId(mContext, "st_findByCardId_ID_Del"));

        userId = (EditText) findViewById(ResourceUtils.getId(mContext, "st_findByCardId_userId_ET"));
        cardLeftSixNum = (EditText) findViewById(ResourceUtils.getId(mContext, "st_findByCardId_ID"));
        nextBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_findByCardId_next"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getId(mContext, "st_findBy_progressBar"));

        // The user id clear icon is shown only while the field holds text. It goes GONE again once
        // the field is emptied, for example after the clear icon sets it to "".
        userId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (userId.getText().length() > 0 && !userId.getText().equals("") && userId.getText() != null) {
                    delUserIdBtn.setVisibility(View.VISIBLE);
                } else {
                    delUserIdBtn.setVisibility(View.GONE);
                }
            }
        });

        delUserIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userId.setText("");
            }
        });

        // The card digits field follows the same show/hide rule for its own clear icon.
        cardLeftSixNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (cardLeftSixNum.getText().length() > 0 && !cardLeftSixNum.getText().equals("") && cardLeftSixNum.getText() != null) {
                    delCardIdBtn.setVisibility(View.VISIBLE);
                } else {
                    delCardIdBtn.setVisibility(View.GONE);
                }
            }
        });

        delCardIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardLeftSixNum.setText("");
            }
        });

        // The Handler is bound to the main looper so that replies delivered by HttpUtils.post can
        // touch views. It is created once per initView call and captured by the next button's
        // listener below.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // On code 196630, the dialog reads st_userId and st_sessionId from the message
                    // Bundle and dismisses itself. It then opens the password-change dialog with
                    // those values and the same listener.
                    case 196630:
                        Toast.makeText(mContext, "验证身份成功", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        dismiss();
                        Bundle bundle = msg.getData();
                        ModifyPwdDialog dialog = new ModifyPwdDialog(mContext,
                                bundle.getString("st_userId"),
                                bundle.getString("st_sessionId"),
                                mListener);
                        dialog.show();
                        break;
                    // On code 196614, msg.obj carries the text to show. The bar is hidden while
                    // the dialog stays open with its input intact.
                    case 196614:
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Any other code is only logged, but the bar is still hidden, so it does not
                    // keep spinning.
                    default:
                        Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
        };

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar stays visible until the handler gets a reply. Both inputs are trimmed
                // before they are sent, and the button is not disabled, so each tap posts another
                // request.
                progressBar.setVisibility(View.VISIBLE);
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId.getText().toString().trim());
                params.put("leftCardId", cardLeftSixNum.getText().toString().trim());
                HttpUtils.post(params, "https://www.gamesdk.example/sysdk/account.asp?action=verifyCard", handler);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no user is logged in yet, the login dialog is reopened with the same listener
                // before this one closes. When a user is logged in, the dialog just closes.
                if(MitaTecSDK.getLogged()==false){
                    LoginDialog dialog=new LoginDialog(mContext,mListener);
                    dialog.show();
                }
                dismiss();
            }
        });
    }
}
