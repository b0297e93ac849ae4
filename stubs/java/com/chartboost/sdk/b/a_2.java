// Stand-in for the Chartboost SDK class com.chartboost.sdk.b.a_2, which holds the load-error type b_2 that
// ChartboostDelegate's failure callbacks take. Loading never fails here, so no error is ever made.
package com.chartboost.sdk.b;

public class a_2 {

    public enum b_2 {
    }
}
