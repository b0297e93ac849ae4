// Stand-in for the IGAWorks SDK's com.igaworks.adpopcorn.IgawAdpopcornExtension: keeps the reward listener the offer
// wall reports to.
package com.igaworks.adpopcorn;

import android.app.Activity;

import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;

public class IgawAdpopcornExtension {

    static IAPClientRewardCallbackListener rewardListener = null;

    public static void setClientRewardCallbackListener(Activity activity, IAPClientRewardCallbackListener listener) {
        rewardListener = listener;
        System.out.println("[IGAWorks] offer wall reward listener set");
    }
}
