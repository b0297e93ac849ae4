// Stand-in for the IGAWorks SDK's com.igaworks.adpopcorn.cores.model.APClientRewardItem, a reward earned in the offer
// wall. The stand-in offer wall holds no offers, so no reward item is ever made.
package com.igaworks.adpopcorn.cores.model;

public class APClientRewardItem {

    private long rewardQuantity;

    /**
     * Tells the SDK the app has given the reward.
     */
    public void didGiveRewardItem() {
        System.out.println("[IGAWorks] reward given: " + rewardQuantity);
    }

    public long getRewardQuantity() {
        return rewardQuantity;
    }
}
