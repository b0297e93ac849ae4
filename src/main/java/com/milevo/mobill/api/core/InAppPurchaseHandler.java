package com.milevo.mobill.api.core;

import android.content.Intent;

import com.milevo.mobill.api.model.Payload;

/**
 * The purchase flow steps of a market handler and the activity lifecycle calls it follows.
 */
interface InAppPurchaseHandler {

    public void initializeInappHelper();

    public void queryInventory();

    public void launchPurchaseFlow(Payload payload);

    public void verifySignature(Payload payload, Object... args);

    public void consumePurchase(Payload payload, Object... args);

    public void verifyReceipt(Payload payload, Object... args);

    public void onResume();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy();

    public void onRestart();

}
