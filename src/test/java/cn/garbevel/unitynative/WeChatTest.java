/*
 * Checks how the game's WeChat bridge talks to Unity, using the base class's startGame, unity
 * calls and reply(id) lookups. Sign-in answers are built as intents and fed to WXEntryActivity,
 * which must pass them on under id 100 and then finish. For the other flows, installWeChat swaps
 * the manager's private wxApi for a proxy that records each sendReq in sent. The tests then read
 * either the reply stored under each call's id or the captured request.
 */
package cn.garbevel.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.garbevel.unitynative.manager.LBTUnityManager;
import cn.garbevel.wykcdapp.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WeChatTest extends AppTestBase {

    /** A sign-in answer as WeChat delivers it to WXEntryActivity. */
    private static Intent authResponse(int errCode, String code) throws Exception {
        // The SDK's own toBundle writes errCode and code into the extras, so the entry activity
        // reads them back the way a real answer would arrive.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = "com.tencent.mm";
        int sdkVersion = 0x28000000;
        // The checksum comes from the same sdkVersion and pkg that are put in the extras below, so
        // those three values must change together.
        byte[] checksum = com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, pkg);
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", checksum)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    private JSONObject answer(Intent intent) throws Exception {
        // setup() runs create, start and resume with the intent, which is what delivers the answer
        // to the activity.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // Runs main-looper work posted within the next 500 ms, so a reply or finish() that the
        // activity posts has landed before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(entry.get().isFinishing());
        // Every sign-in outcome is stored under id 100, whatever id the login was started with.
        return reply(100);
    }

    @Test
    public void signInAnswersReachUnityAsId100() throws Exception {
        JSONObject ok = answer(authResponse(BaseResp.ErrCode.ERR_OK, "auth-code"));
        assertEquals(Arrays.asList(0, "用户同意", "auth-code"), Arrays.asList(ok.get("code"), ok.get("msg"), ok.get("data")));
        // With a null auth code, the data field still comes back as an empty string and is never
        // missing; the rejected case below does the same.
        JSONObject cancel = answer(authResponse(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals(Arrays.asList(-2, "用户取消", ""), Arrays.asList(cancel.get("code"), cancel.get("msg"), cancel.get("data")));
        JSONObject denied = answer(authResponse(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals(Arrays.asList(-4, "用户拒绝", ""), Arrays.asList(denied.get("code"), denied.get("msg"), denied.get("data")));
    }

    /**
     * Every request the proxy receives, in send order. JUnit makes a fresh test instance per
     * method, so the list starts empty in each test, but it keeps growing across repeated
     * installWeChat calls.
     */
    private final List<BaseReq> sent = new ArrayList<>();

    /** Stands WeChat's app in, installed, taking the requests sent to it. */
    private void installWeChat(boolean accepts) throws Exception {
        // Only sendReq is recorded, and it returns the accepts flag. Every other boolean method
        // answers true, and any other method returns null. The code under test may therefore call
        // only sendReq, boolean methods or object-returning methods on this proxy, because a null
        // return for another primitive type throws.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return accepts;
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
        Field field = LBTUnityManager.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        // Overwrites whatever API the singleton held before, so a second call replaces the first
        // proxy while sent keeps the earlier requests.
        field.set(LBTUnityManager.getInstance(), api);
    }

    @Test
    public void initRepliesWhetherRegisteringWorkedWithOneApi() throws Exception {
        startGame();
        unity.InitWeChatSDK(1);
        // Init answers under its own id, here 1, with code -1 and data false when registering
        // fails.
        assertEquals(Arrays.asList(-1, false), Arrays.asList(reply(1).get("code"), reply(1).get("data")));
        // Passing null or the app context gives back the same object, so the manager keeps a
        // single API.
        assertSame(LBTUnityManager.getInstance().getWXAPI(null), LBTUnityManager.getInstance().getWXAPI(app));
    }

    @Test
    public void loginRepliesWhenWeChatIsMissingOrTheRequestIsNotSent() throws Exception {
        startGame();
        unity.WeChatLogin(1);
        // With no proxy installed, login replies at once with code -1 and the "WeChat not
        // installed" message.
        assertEquals(Arrays.asList(-1, "未安装微信"), Arrays.asList(reply(1).get("code"), reply(1).get("msg")));
        installWeChat(true);
        unity.WeChatLogin(2);
        // An accepted send gets no immediate reply, because the answer arrives later through
        // WXEntryActivity. The request's state carries the callback id as text, here "2".
        assertNull(reply(2));
        assertEquals("2", ((SendAuth.Req) sent.get(0)).state);
        installWeChat(false);
        unity.WeChatLogin(3);
        // A refused send must reply with a non-zero code under its id.
        assertTrue(reply(3).getInt("code") != 0);
    }

    @Test
    public void payHandsTheOrderToWeChat() throws Exception {
        startGame();
        installWeChat(true);
        unity.WeChatPay("1900000109", "wx2014", "5K8264", "1412000000", "Sign=WXPay", "600", "C380BE", 1);
        PayReq pay = (PayReq) sent.get(0);
        // The app id comes from resources, not from the arguments. The seven strings map in order
        // to partnerId, prepayId, nonceStr, timeStamp, packageValue, extData and sign, so "600"
        // lands in extData and "C380BE" in sign.
        assertEquals(Arrays.asList(app.getString(R.string.wx_app_id), "1900000109", "wx2014", "5K8264", "1412000000", "Sign=WXPay", "600", "C380BE"),
                Arrays.asList(pay.appId, pay.partnerId, pay.prepayId, pay.nonceStr, pay.timeStamp, pay.packageValue, pay.extData, pay.sign));
    }

    @Test
    public void shareSendsTheImageWhenGivenElseTheText() throws Exception {
        startGame();
        installWeChat(true);
        // A null image sends a text object. Given bytes, the same call sends an image object with
        // those bytes instead. The last argument becomes the request's scene unchanged.
        unity.WeChatShare("来种菜吧", null, 0);
        unity.WeChatShare("来种菜吧", new byte[]{1, 2}, 1);
        SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(0);
        SendMessageToWX.Req image = (SendMessageToWX.Req) sent.get(1);
        assertEquals("来种菜吧", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(0, text.scene);
        assertEquals(2, ((WXImageObject) image.message.mediaObject).imageData.length);
        assertEquals(1, image.scene);
    }
}
