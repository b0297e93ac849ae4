// Stand-in for the IGAWorks SDK's offer wall reward listener
// com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener.
package com.igaworks.adpopcorn.interfaces;

import com.igaworks.adpopcorn.cores.model.APClientRewardItem;

public interface IAPClientRewardCallbackListener {

    void onGetRewardInfo(boolean isSuccess, String resultMessage, APClientRewardItem[] rewardItems);

    void onDidGiveRewardItemResult(boolean isSuccess, String resultMessage, int resultCode, String completedRewardKey);
}
