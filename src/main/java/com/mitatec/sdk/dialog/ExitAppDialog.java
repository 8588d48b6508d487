/*
 * Built in the constructor: setContentView comes first, then initView wires the two buttons. Both
 * buttons dismiss the dialog before they do anything else.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.mitatec.sdk.listener.ExitAppListener;
import com.mitatec.sdk.utils.ResourceUtils;

/**
 * Asks whether to leave the game. Exit closes and tells the listener, when the game set one;
 * continue only closes.
 */
public class ExitAppDialog extends Dialog {
    private Button exitBtn, continueBtn;
    private Context mContext;
    /**
     * May be null; the exit button checks it before calling.
     */
    private ExitAppListener mListener;

    public ExitAppDialog(Context context, ExitAppListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        setContentView(ResourceUtils.getLayoutId(context, "st_exit_app_dialog"));
        Window window = getWindow();
        // WRAP_CONTENT lets the layout decide the dialog's size.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must follow setContentView, or the lookups in initView return null.
        initView();
    }

    private void initView() {
        exitBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_exit_bt"));
        continueBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_continue_bt"));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the dialog is already closing when the listener runs,
                // whatever the listener then does.
                dismiss();
                if (mListener != null) {
                    mListener.onExitApp();
                }
            }
        });
        // Continue only dismisses, and the game is not told.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
