/*
 * Shows the details of one coupon, fetched from the server by id. The constructor inflates the
 * layout and wires the buttons in initView, and only then calls getData, so the views exist before
 * the reply handler writes to them. getData posts the coupon id along with the current access and
 * refresh tokens. The answer arrives on a main-looper Handler, which fills the text views
 * according to the coupon type. The use button hands over to a web view dialog showing the pay
 * page, and the back key opens the exit dialog instead of closing this one.
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

public class GetCouponDialog extends Dialog {
    private Context mContext;
    private TextView couponTitle;
    private TextView couponCode;
    private TextView rebatePercent;
    private TextView minPay;
    private TextView howTo;
    private Button useBtn, cancelBtn;
    private ImageView closeBtn;

    public GetCouponDialog(Context context, String couponId) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        setContentView(ResourceUtils.getLayoutId(context, "st_get_coupon_dialog"));
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();

        getData(couponId);
    }

    /**
     * A new Handler is made on each call. Because the reply arrives asynchronously, the views keep
     * their layout text until it comes in.
     */
    private void getData(String couponId) {
        @SuppressLint("HandlerLeak") Handler couponHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Only 196656 fills the views. Any other code is a failure: it leaves them as
                    // the layout set them and shows the reason.
                    case 196656:
                        Bundle bundle = msg.getData();
                        couponCode.setText(bundle.getString("st_coupon_code"));
                        couponTitle.setText(bundle.getString("st_coupon_title"));
                        // The minimum pay and the VIP limit share one line. For example, 6 and 2
                        // give "起充金额：6 VIP等级限制:2".
                        minPay.setText("起充金额：" + bundle.getString("st_coupon_min_pay") + " " + "VIP等级限制:" + bundle.getString("st_coupon_vip"));
                        String type = bundle.getString("st_coupon_type");
                        // The type string decides how st_coupon_rebate_percent is read: "0" as a
                        // rebate percent, "1" as a fixed amount in yuan, and "2" as a discount
                        // fraction. Any other type leaves rebatePercent and howTo as they were.
                        switch (type) {
                            case "0":
                                //充值返利券
                                rebatePercent.setText("优惠券充值返利:" + bundle.getString("st_coupon_rebate_percent") + "%");
                                howTo.setText("充值中心优惠券那一栏选择对应优惠券");
                                break;
                            case "1":
                                //代金券
                                rebatePercent.setText("代金券可抵金额：" + bundle.getString("st_coupon_rebate_percent") + "元");
                                howTo.setText("选择代金券之后自动抵扣相应金额");
                                break;
                            case "2":
                                //折扣券
                                String percent = bundle.getString("st_coupon_rebate_percent");
                                rebatePercent.setText("折扣券可抵金额：" + (Float.parseFloat(percent) * 10) + "折");
                                howTo.setText("充值中心选择折扣券之后自动打折");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        // Both tokens are read from the SDK's static state at the moment of the call, and the
        // coupon id is sent exactly as given.
        Map<String, String> params = new HashMap<>();
        params.put("couponId", couponId);
        params.put("accessToken", MitaTecSDK.getAccessToken());
        params.put("refreshToken", MitaTecSDK.getRefreshToken());
        HttpUtils.post(params, "https://www.gamesdk.example/sysdk/get_coupon.asp", couponHandler);
    }

    private void initView() {
        couponTitle = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_title_TV"));
        couponCode = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_code"));
        rebatePercent = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_rebate"));
        minPay = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_min_cash"));
        howTo = (TextView) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_howTo"));
        useBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_use_btn"));
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes first, and the pay page then opens in a web view dialog.
                dismiss();
                CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.gamesdk.example/h/pay.asp");
                commonWebViewDialog.show();
            }
        });
        cancelBtn = (Button) findViewById(ResourceUtils.getId(mContext, "st_get_coupon_cancel_btn"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back-key press opens the exit dialog with the SDK's exit listener and returns false
        // without calling the default handling. Since the dialog is not cancelable, it stays open
        // behind the exit dialog. Key-up events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog exitAppDialog=new ExitAppDialog(mContext, MitaTecSDK.getExitAppListener());
            exitAppDialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
