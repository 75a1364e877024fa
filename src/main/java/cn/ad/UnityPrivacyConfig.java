package cn.ad;

import android.content.Context;

import cn.garbevel.unitynative.manager.LBTUnityManager;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy settings for the mediation SDK. It declares an adult user and reports that the SDK may
 * not read Android ID, phone state, OAID or MAC address itself. Instead it supplies the Android
 * ID, OAID and IMEI from DeviceUtils and the manager, and an empty MAC address.
 */
public class UnityPrivacyConfig extends GMPrivacyConfig {

    public final Context context;
    public final LBTUnityManager manager;

    /**
     * The context is used for every device value looked up; the manager is used only to get the
     * OAID.
     */
    public UnityPrivacyConfig(LBTUnityManager manager,Context context) {
        super();
        this.manager = manager;
        this.context = context;
    }

    @Override
    public GMAdConstant.ADULT_STATE getAgeGroup() {
        return GMAdConstant.ADULT_STATE.AGE_ADULT;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    @Override
    public boolean isCanUseOaid() {
        return false;
    }

    @Override
    public boolean isCanUseMacAddress() {
        return false;
    }

    @Override
    public String getAndroidId() {
        return DeviceUtils.getAndroidId(this.context);
    }

    @Override
    public String getDevOaid() {
        return this.manager.getOAID(this.context);
    }

    @Override
    public String getDevImei() {
        return DeviceUtils.getImei(this.context);
    }

    @Override
    public String getMacAddress() {
        return "";
    }

    /**
     * Wraps the one IMEI from DeviceUtils in a new list; a null IMEI becomes a single null
     * element.
     */
    @Override
    public List<String> getDevImeis() {
        String devImei = DeviceUtils.getImei(this.context);
        ArrayList<String> devImeis = new ArrayList<>();
        devImeis.add(devImei);
        return devImeis;
    }
}
