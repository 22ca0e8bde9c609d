// Stand-in for the ad network (not served here): it shows no ad, keeps the banner's place (the
// view with the given id) empty and never rewards by itself. It records what the screen asked
// for, so tests can see it; only a test's own call (deliverVideoReward) delivers onVideoRewarded.
package co.com.fentator.commons.adds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one screen: a banner in the view with the given id, interstitials and a rewarded
 * video, set up through the fluent setters and started by execute.
 */
public class ActivityAdsLoader {

    private final Activity activity;
    private int bannerViewId;
    private String bannerKey;
    private String interstitialId;
    private String videoId;
    private int initialComponents;
    private AdsStatusListener listener;
    private final List<String> calls = new ArrayList<>();
    private int interstitialRequests;

    public ActivityAdsLoader(Activity activity) {
        this.activity = activity;
    }

    public ActivityAdsLoader setBannerInfo(int viewId, String key) {
        this.bannerViewId = viewId;
        this.bannerKey = key;
        return this;
    }

    public ActivityAdsLoader setInterstitialId(String id) {
        this.interstitialId = id;
        return this;
    }

    public ActivityAdsLoader setVideoId(String id) {
        this.videoId = id;
        return this;
    }

    public ActivityAdsLoader setInitialComponents(int components) {
        this.initialComponents = components;
        return this;
    }

    public void setAdsStatusListener(AdsStatusListener listener) {
        this.listener = listener;
    }

    public void execute() {
        calls.add("execute");
        emptyBanner();
    }

    /**
     * Asks for an interstitial when TimeManagedAds allows one; none is shown.
     */
    public void checkAndShowInterstitial() {
        calls.add("checkAndShowInterstitial");
        if (TimeManagedAds.takeInterstitialAllowance()) {
            interstitialRequests++;
        }
    }

    public void checkAndShowBanner() {
        calls.add("checkAndShowBanner");
        emptyBanner();
    }

    /**
     * No video is shown and no reward comes.
     */
    public void checkAndShowVideoReward(String key) {
        calls.add("checkAndShowVideoReward");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    /**
     * For tests only: delivers the reward as the network would after a watched video.
     */
    public void deliverVideoReward() {
        if (listener != null) {
            listener.onVideoRewarded();
        }
    }

    /**
     * The names of the calls the screen made, in order.
     */
    public List<String> getCalls() {
        return calls;
    }

    /**
     * How many interstitials were asked for (and allowed by TimeManagedAds).
     */
    public int getInterstitialRequests() {
        return interstitialRequests;
    }

    private void emptyBanner() {
        View banner = activity.findViewById(bannerViewId);
        if (banner instanceof ViewGroup) {
            ((ViewGroup) banner).removeAllViews();
        }
    }
}
