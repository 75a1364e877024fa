package cn.garbevel.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.garbevel.wykcdapp.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeChatTest extends AppTestBase {

    /** A sign-in answer as WeChat delivers it to WXEntryActivity. */
    private static Intent authResponse(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = "com.tencent.mm";
        int sdkVersion = 0x28000000;
        byte[] checksum = com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, pkg);
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", checksum)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    private JSONObject answer(Intent intent) throws Exception {
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(entry.get().isFinishing());
        return reply(100);
    }

    @Test
    public void signInAnswerReachesUnityAsId100() throws Exception {
        JSONObject ok = answer(authResponse(BaseResp.ErrCode.ERR_OK, "auth-code"));
        assertEquals(0, ok.getInt("code"));
        assertEquals("auth-code", ok.getString("data"));
        assertEquals("用户同意", ok.getString("msg"));
    }
}
