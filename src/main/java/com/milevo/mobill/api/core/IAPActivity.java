/*
 * Runs one purchase flow. On creation it shows a spinner, initializes the billing layer and passes
 * the intent's item to NEIAP.purchase. Lifecycle events are forwarded to NEIAP so the market
 * handler can react to them. The inner callback relays the first result to the caller's callback,
 * registered under the intent's callback id, and then closes the activity. If the activity is
 * destroyed before any result arrives, a forced-termination error is sent instead, and the shared
 * finished flag lets only one of these two paths report.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.InAppPurchases;

public class IAPActivity extends Activity
{
    /**
     * One instance per activity; onDestroy reads its finished flag to detect a flow that ended
     * without a result.
     */
    private final PurchaseCallback purchaseCallback = new PurchaseCallback();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.com_pridalio_iap_main);

        // The spinner stays visible until a result arrives and is hidden only in the callback,
        // just before finish().
        setProgressBarStatus(true);

        Logger.v("IAPActivity onCreate()");

        // When initialization fails, the configuration manager has already reported the error
        // through purchaseCallback, which finishes the activity, so no purchase is started.
        if(initializeLibraries()) {
            purchaseProcess();
        }
    }

    /**
     * library 초기화
     */
    private boolean initializeLibraries()
    {
        Logger.v("MOBILL initialize start");
        // The id must be set before initialize, because initialization failures are delivered
        // through purchaseCallback, and purchaseCallback looks up the caller's callback by this
        // id.
        purchaseCallback.setCallbackId(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));

        boolean result = NEIAP.initialize(this, purchaseCallback);
        Logger.d("MOBILL initialize result: " + result);

        if (result == false) {
            return false;
        }

        // The logging service is set up once per process. Its user id is the configuration summary
        // string holding market, app id, server, channel, user and locale.
        if (!NeloService.isInit()) {
            NeloService.init(getApplication(), "log-collector.example", 10006, "mobill-android", InAppPurchases.getSdkVersion());
            NeloService.setUserId(InAppConfigurationManager.getInstance().getConfigurationInfo());
        }

        return true;
    }

    private void purchaseProcess()
    {
        // Reads back the Serializable item that NEIAP.requestPurchase put into the intent; the
        // callback id is set again from the same extra.
        INEItem item = (INEItem) getIntent().getSerializableExtra(NEIAP.ITEM_KEY);
        purchaseCallback.setCallbackId(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));

        NEIAP.purchase(this, item, purchaseCallback);
    }

    /**
     * iap pay가 비정상적으로 종료되었음을 콜백에 알린다.
     */
    private void notifyForcedTermination()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reports FORCED_TERMINATION_ERROR to the caller's callback registered under the
                // intent's id. This is posted to the UI thread after the activity has been
                // destroyed.
                CallbackManager.getCallback(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0)).onCallback(
                        new InAppResult(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(), InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()), null);

                Logger.i("Forced Termination.");
            }
        });
    }

    /**
     * progress bar의 표시 상태를 설정한다.
     * @param visible
     */
    private void setProgressBarStatus(boolean visible)
    {
        final View progressBar = findViewById(R.id.com_pridalio_iap_main_progress_bar);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The empty override swallows the back key, so the flow ends only through the purchase
     * callback or through destruction of the activity.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        NEIAP.onResume();
    }


    @Override
    public void onRestart()
    {
        super.onRestart();
        NEIAP.onRestart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v("purchase done");
        // Forwarded so that the market handler receives the result of any activity it launched.
        NEIAP.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        NEIAP.onDestroy();

        // finished is set before the notification is posted, so a PurchaseCallback runnable that
        // is still queued sees it and skips sending a second result.
        if (purchaseCallback.finished == false) {
            purchaseCallback.finished = true;
            // 구매 결과 알림을 받지 못한 채로 activity가 파기되었을 때
            notifyForcedTermination();
        }
    }


    /**
     * Posts all of its work to the UI thread, so finished is read and written on the same thread
     * as onDestroy.
     */
    private class PurchaseCallback implements INECallback
    {
        private int callbackId;
        private boolean finished = false;


        @Override
        public void onCallback(final INEResult result, final Object data) 
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (finished == false)
                    {
                        finished = true;
                        Logger.i("PurchaseCallback onCallback = %s", result);

                        // If no callback is registered under the id, nothing is relayed, but the
                        // spinner is still hidden and the activity still finishes.
                        INECallback callback = CallbackManager.callbacks.get(callbackId);
                        if (callback != null)
                            CallbackManager.getCallback(callbackId).onCallback(result, data);

                        setProgressBarStatus(false);
                        finish();
                    }
                }
            });
        }


        void setCallbackId(int callbackId)
        {
            this.callbackId = callbackId;
        }
    }
}
