/*
 * Fills the screen with a WebView and a close button, both looked up by name through
 * ResourceUtils. Everything, including the start of loading, happens in the constructor, so the
 * caller only needs to call show().
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mitatec.sdk.utils.ResourceUtils;

/**
 * Shows a web page, such as the pay page, inside the game, with a close button.
 */
public class CommonWebViewDialog extends Dialog {
    private WebView webView;
    private ImageView closeBtn;
    private Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
    public CommonWebViewDialog(Context context, String url) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        setContentView(ResourceUtils.getLayoutId(context, "st_webview_dialog"));
        Window window = getWindow();
        // MATCH_PARENT on both sides makes this dialog fill the screen; the other dialogs wrap
        // their content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The transparent window background lets the layout's own background show instead of the
        // theme's dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        webView = (WebView) findViewById(ResourceUtils.getId(mContext, "st_common_web_view"));
        // The page stays in this view when it follows links, and its scripts run.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts before show(); the example reads this URL back as the last one the view
        // loaded.
        webView.loadUrl(url);

        closeBtn = (ImageView) findViewById(ResourceUtils.getId(mContext, "st_close_WV"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
