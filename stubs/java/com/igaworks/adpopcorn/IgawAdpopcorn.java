// Stand-in for the IGAWorks SDK's offer wall com.igaworks.adpopcorn.IgawAdpopcorn: opening it reports it closed, then
// the rewards of the offers the person completed on it (completeOffer, called by the host), none by default.
package com.igaworks.adpopcorn;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {

    private static IAdPOPcornEventListener eventListener = null;
    private static final List<Long> completedOffers = new ArrayList<Long>();

    /**
     * The person completes an offer worth the quantity on the wall they open next (the device run or a test).
     */
    public static void completeOffer(long rewardQuantity) {
        completedOffers.add(rewardQuantity);
    }

    public static void openOfferWall(Activity activity) {
        System.out.println("[IGAWorks] offer wall");
        if (eventListener != null) {
            eventListener.OnClosedOfferWallPage();
        }
        if (IgawAdpopcornExtension.rewardListener != null) {
            APClientRewardItem[] rewards = new APClientRewardItem[completedOffers.size()];
            for (int i = 0; i < rewards.length; i++) {
                rewards[i] = new APClientRewardItem(completedOffers.get(i), IgawAdpopcornExtension.rewardListener);
            }
            completedOffers.clear();
            IgawAdpopcornExtension.rewardListener.onGetRewardInfo(true, "", rewards);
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
