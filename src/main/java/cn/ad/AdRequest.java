/*
 * Carries one ad load request's settings from the bridge into LBTUnityManager.loadAd, which picks
 * a manager map by adType and a manager by index.
 */
package cn.ad;

/**
 * One ad load request from Unity. callbackId is the Unity request id the load replies go to,
 * index the request id that picks the ad manager, and mediationType the ad type sent with them.
 */
public class AdRequest {

    public String adUnitId;
    public int orientation;
    public String rewardName;
    public int rewardAmount;
    public String userId;
    public boolean muted;
    public boolean bidNotify;
    public double volume;
    public int adType;
    public int imageWidth;
    public int imageHeight;
    public int callbackId;
    public boolean showNextButton;
    public int index;
    public int mediationType;

    /**
     * Argument names differ from the fields: width and height fill imageWidth and imageHeight, id
     * fills callbackId, playNext fills showNextButton, and reqId fills index.
     */
    public AdRequest(String adUnitId, int orientation, String rewardName, int rewardAmount,
                     String userId, boolean muted, boolean bidNotify, double volume, int adType,
                     int width, int height, int id, boolean playNext, int reqId) {
        this.adUnitId = adUnitId;
        this.orientation = orientation;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.userId = userId;
        this.muted = muted;
        this.bidNotify = bidNotify;
        this.volume = volume;
        this.adType = adType;
        this.imageWidth = width;
        this.imageHeight = height;
        this.callbackId = id;
        this.showNextButton = playNext;
        // Its decimal text is the key loadAd and showAd use to find a manager, so requests sharing
        // an index share one manager.
        this.index = reqId;
        // Always equal to adType, because the constructor takes no separate argument for it.
        this.mediationType = adType;
    }
}
