// Stand-in for the Chartboost SDK's com.chartboost.sdk.ChartboostDelegate, under the names the app overrides.
// Every callback does nothing unless overridden; this stand-in reports only a(location) and didCompleteRewardedVideo.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

public abstract class ChartboostDelegate {

    /**
     * An interstitial failed to load. Never reported here: loading does not fail.
     */
    public void didFailToLoadInterstitial(String location, CBImpressionError error) {
    }

    /**
     * An interstitial was shown and closed.
     */
    public void a(String location) {
    }

    /**
     * A rewarded video was watched to the end and earned the reward.
     */
    public void didCompleteRewardedVideo(String location, int reward) {
    }

    /**
     * A rewarded video failed to load. Never reported here: loading does not fail.
     */
    public void didFailToLoadRewardedVideo(String location, CBImpressionError error) {
    }

    public void b(String location) {
    }

    public void c(String location) {
    }

    public void d(String location) {
    }
}
