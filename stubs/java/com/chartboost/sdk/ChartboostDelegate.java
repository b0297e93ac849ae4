// Stand-in for the Chartboost SDK's com.chartboost.sdk.ChartboostDelegate, under the short names the app overrides.
// Every callback does nothing unless overridden; this stand-in reports only a(location) and a(location, reward).
package com.chartboost.sdk;

public abstract class ChartboostDelegate {

    /**
     * An interstitial failed to load. Never reported here: loading does not fail.
     */
    public void a(String location, com.chartboost.sdk.b.a_2.b_2 error) {
    }

    /**
     * An interstitial was shown and closed.
     */
    public void a(String location) {
    }

    /**
     * A rewarded video was watched to the end and earned the reward.
     */
    public void a(String location, int reward) {
    }

    /**
     * A rewarded video failed to load. Never reported here: loading does not fail.
     */
    public void b(String location, com.chartboost.sdk.b.a_2.b_2 error) {
    }

    public void b(String location) {
    }

    public void c(String location) {
    }

    public void d(String location) {
    }
}
