// Stand-in for the Chartboost SDK class com.chartboost.sdk.Model.CBError, which holds the load-error type
// CBImpressionError that ChartboostDelegate's failure callbacks take. Loading never fails here, so no error is ever made.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
    }
}
