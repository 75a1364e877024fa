/*
 * Activity that receives WeChat SDK callbacks. It takes the IWXAPI from the Unity manager and
 * passes the launching intent, or any newer one, to handleIntent, which calls back onReq or
 * onResp. A response is handled 500 ms later: an auth result becomes a message and code sent to
 * Unity, and then the activity finishes.
 */
package cn.garbevel.wykcdapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = LBTUnityManager.getInstance().getWXAPI(this);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, which handleIntent reads next.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // new Handler() binds to the current thread's looper, so handleResponse runs on that
        // thread after the delay.
        new Handler().postDelayed(() -> handleResponse(baseResp),500);
    }

    private void handleResponse(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                reportAuthResult(baseResp);
                break;
        }
        // The activity finishes for every response type, not only for auth.
        finish();
    }

    public void reportAuthResult(BaseResp baseResp) {
        String msg = "";
        String oauthCode = "";
        // Only ERR_OK yields a code; cancel and deny send an empty code, and any other errCode
        // sends an empty message and code.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "用户取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "用户拒绝";
                break;
            case BaseResp.ErrCode.ERR_OK:
                oauthCode = ((SendAuth.Resp) baseResp).code;
                msg = "用户同意";
                break;
            default:
                break;
        }
        LBTUnityManager.getInstance().unityCall(baseResp.errCode,100,msg,oauthCode, 0);
    }
}
