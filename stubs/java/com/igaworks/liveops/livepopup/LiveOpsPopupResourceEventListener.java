// Stand-in for the IGAWorks SDK's com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener.
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupResourceEventListener {

    void onReceiveResource(boolean isReceived);
}
