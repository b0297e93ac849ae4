// Stand-in for the IGAWorks SDK's offer wall listener com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener.
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {

    void OnClosedOfferWallPage();
}
