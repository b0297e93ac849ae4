// Stand-in for the IGAWorks SDK's com.igaworks.liveops.livepopup.LiveOpsPopupEventListener (popup clicks).
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupEventListener {

    void onCancelPopupBtnClick();

    void onPopupClick();
}
