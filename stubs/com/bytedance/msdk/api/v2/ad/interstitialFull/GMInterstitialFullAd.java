// Stand-in for the GroMore ad SDK: a full-screen interstitial that loads and plays at once.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd extends GMBaseAd {
    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void loadAd(GMAdSlotInterstitialFull slot, final GMInterstitialFullAdLoadCallback cb) {
        load(e -> cb.onInterstitialFullLoadFail(e),
                () -> cb.onInterstitialFullAdLoad(), () -> cb.onInterstitialFullCached());
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    /** Posts show, complete and close to the listener, or a show failure. */
    public void showAd(Activity activity) {
        final GMInterstitialFullAdListener l = listener;
        show(e -> l.onInterstitialFullShowFail(e), () -> {
            l.onInterstitialFullShow();
            l.onVideoComplete();
            l.onInterstitialFullClosed();
        });
    }
}
