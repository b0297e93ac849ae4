package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.Payload;

/**
 * Steps a market handler reports back to drive the purchase sequence: helper ready, launch,
 * signature verification, consumption, receipt verification and removal of the purchase log.
 */
public interface InAppPurchaseStatusCallback {

    public void onInitializeInappHelper();

    public void needsLaunchPurchaseFlow(Payload payload);

    public void needsVerificationSignature(Payload payload, Object... args);

    public void needsConsumePurchase(Payload payload, Object... args);

    public void needsVerificationReceipt(Payload payload, Object... args);

    public void needsDeletePurchaseLog(String paymentSeq);

}
