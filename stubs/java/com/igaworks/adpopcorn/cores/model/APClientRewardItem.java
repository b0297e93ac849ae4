// Stand-in for the IGAWorks SDK's com.igaworks.adpopcorn.cores.model.APClientRewardItem, a reward earned in the offer
// wall. Giving it is confirmed to the reward listener at once.
package com.igaworks.adpopcorn.cores.model;

import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;

public class APClientRewardItem {

    private final long rewardQuantity;
    private final IAPClientRewardCallbackListener listener;

    public APClientRewardItem(long rewardQuantity, IAPClientRewardCallbackListener listener) {
        this.rewardQuantity = rewardQuantity;
        this.listener = listener;
    }

    /**
     * Tells the SDK the app has given the reward; the SDK answers with response code 1 (given).
     */
    public void didGiveRewardItem() {
        System.out.println("[IGAWorks] reward given: " + rewardQuantity);
        listener.onDidGiveRewardItemResult(true, "", 1, "given");
    }

    public long getRewardQuantity() {
        return rewardQuantity;
    }
}
