// Stand-in for the ad network (not served here): the listener of the rewarded video. The
// stand-in never rewards by itself; only a test's own call (ActivityAdsLoader.deliverVideoReward)
// delivers onVideoRewarded.
package co.com.fentator.commons.adds;

/**
 * Hears the ad network's events on a screen.
 */
public interface AdsStatusListener {

    void onVideoRewarded();
}
