// Stand-in for the IGAWorks SDK's offer wall com.igaworks.adpopcorn.IgawAdpopcorn: it holds no offers, so opening it
// reports it closed, then reports no rewards earned.
package com.igaworks.adpopcorn;

import android.app.Activity;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {

    private static IAdPOPcornEventListener eventListener = null;

    public static void openOfferWall(Activity activity) {
        System.out.println("[IGAWorks] offer wall");
        if (eventListener != null) {
            eventListener.OnClosedOfferWallPage();
        }
        if (IgawAdpopcornExtension.rewardListener != null) {
            IgawAdpopcornExtension.rewardListener.onGetRewardInfo(true, "", new APClientRewardItem[0]);
        }
    }

    public static void setSensorLandscapeEnable(Activity activity, boolean enable) {
        System.out.println("[IGAWorks] offer wall sensor landscape " + enable);
    }

    public static void setEventListener(Activity activity, IAdPOPcornEventListener listener) {
        eventListener = listener;
        System.out.println("[IGAWorks] offer wall listener set");
    }
}
