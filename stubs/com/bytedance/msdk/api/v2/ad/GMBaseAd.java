// Stand-in for the GroMore ad SDK: load, ready and eCPM state shared by the full-screen ads.
package com.bytedance.msdk.api.v2.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

import java.util.function.Consumer;

public abstract class GMBaseAd {
    protected final String adUnitId;
    private boolean ready;
    private boolean shown;

    protected GMBaseAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** On the main looper: fails on an empty ad unit id, else becomes ready and runs onLoad. */
    protected final void load(Consumer<AdError> fail, Runnable... onLoad) {
        post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                fail.accept(new AdError(40001, "ad unit id is empty"));
                return;
            }
            ready = true;
            shown = false;
            for (Runnable callback : onLoad) {
                callback.run();
            }
        });
    }

    /** Uses up the loaded ad and posts play, or posts fail when none is ready. */
    protected final void show(Consumer<AdError> fail, Runnable play) {
        if (!ready) {
            post(() -> fail.accept(new AdError(40002, "ad not ready")));
            return;
        }
        ready = false;
        shown = true;
        post(play);
    }

    public boolean isReady() {
        return ready;
    }

    public GMAdEcpmInfo getBestEcpm() {
        return ready || shown ? new GMAdEcpmInfo(adUnitId, GMMediationAdSdk.getEcpm(adUnitId)) : null;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return shown ? getBestEcpm() : null;
    }
}
