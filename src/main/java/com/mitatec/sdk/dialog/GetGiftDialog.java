/*
 * Fetches a gift code by id and lets the user copy it to the clipboard. The constructor inflates
 * the layout and runs initView, which wires the copy and close buttons and then calls getData, so
 * the request goes out as soon as the dialog is built. The reply lands on giftHandler, a field
 * Handler on the main looper. It writes the code and the HTML instructions, or, on failure,
 * disables the copy button. The back key opens the exit dialog rather than closing this one.
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class GetGiftDialog extends Dialog {
    private Context mContext;
    private TextView title, code, howTo;
    private Button getBtn;
    private ImageView closeBtn;
    private String giftId;
    /**
     * Being a field initializer, giftHandler exists before the constructor body runs, so it is
     * ready when getData posts from initView. It runs on the main looper so that it can update
     * views from the asynchronous reply.
     */
    @SuppressLint("HandlerLeak")
    private Handler giftHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only 196643 fills the code and instructions. Any other code is a failure: it
                // leaves them unchanged, shows the reason and turns off the copy button.
                case 196643:
                    Bundle bundle = msg.getData();
                    code.setText(bundle.getString("gift_code"));
                    // The instructions arrive as HTML from the server and are rendered as styled
                    // text with Html.fromHtml.
                    howTo.setText(Html.fromHtml(bundle.getString("gift_how_to")));
                    break;
                default:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // With the copy button off, the close icon is left as the way to leave the
                    // dialog.
                    getBtn.setEnabled(false);
                    break;
            }
        }
    };

    public GetGiftDialog(Context context, String giftId) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        this.giftId = giftId;
        setContentView(ResourceUtils.getLayoutId(context, "st_get_gift_dialog"));
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        code = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_gift_code"));
        title = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_gift_title_TV"));
        title.setText("游戏礼包码");
        howTo = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_gift_howTo"));
        getBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_get_gift_btn"));
        getBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TANG_DEBUG_INFO", "onClick:复制成功 ");
                // The button copies whatever the code view currently shows, then dismisses. The
                // toast uses mContext, so it still appears after the dialog is gone.
                copy(code.getText().toString(), mContext);
                dismiss();
                Toast.makeText(mContext, "复制成功,直接游戏里粘贴!", Toast.LENGTH_SHORT).show();
            }
        });
        closeBtn = (ImageView) findViewById(ResourceUtils.getId(mContext, "st_get_gift_close_IV"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // getData runs last, after every view that its handler writes to has been found.
        getData(giftId);
    }

    private void getData(String giftId) {
        Map<String, String> params = new HashMap<>();
        // The gift id is sent under the key "id", and both tokens are read from the SDK's static
        // state at call time.
        params.put("id", giftId);
        params.put("accessToken", MitaTecSDK.getAccessToken());
        params.put("refreshToken", MitaTecSDK.getRefreshToken());
        HttpUtils.post(params, "https://www.gamesdk.example/sysdk/get_code.asp", giftHandler);
    }

    private void copy(String data, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label and carries the text as plain text. Setting it replaces the
        // current primary clip.
        ClipData clipData = ClipData.newPlainText(null, data);
        cmb.setPrimaryClip(clipData);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key press opens the exit dialog and returns false without the default handling.
        // Because the dialog is not cancelable, it stays open. Other keys and key-up events fall
        // through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog exitAppDialog=new ExitAppDialog(mContext, MitaTecSDK.getExitAppListener());
            exitAppDialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
