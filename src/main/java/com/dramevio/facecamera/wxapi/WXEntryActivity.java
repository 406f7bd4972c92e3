/*
 * Activity that receives WeChat SDK callbacks. Each created or re-delivered intent is handed to
 * the SDK, which calls back onResp. For a pay response, it posts a sticky FirstEvent on success,
 * or shows a cancel or failure toast. After any response the screen closes.
 */
package com.dramevio.facecamera.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dramevio.facecamera.entity.FirstEvent;
import com.dramevio.facecamera.view.main.activity.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：支付成功时发出粘性事件 FirstEvent("success")
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    // 微信 AppID：运行时读取系统属性 facecamera.wx.appid
    public static final String WX_APP_ID = System.getProperty("facecamera.wx.appid", "wx0000000000000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent carries nothing the SDK can handle. The
        // screen then closes at once instead of waiting for a callback.
        if (!WXAPIFactory.createWXAPI(this, WX_APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent for any code that reads it later.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, WX_APP_ID, false).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("print", getClass().getSimpleName() + ">>>>----微信回调--------->" + resp.getType() + " " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Posted as sticky, so a subscriber that registers after this screen finishes
                // still receives the success event.
                EventBus.getDefault().postSticky(new FirstEvent("success"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every response type, including ones that are not pay responses, so the screen
        // never stays open after a callback.
        finish();
    }
}
