package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.Item;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;

/**
 * Static facade. mMobill exists only after a successful configuration, and every later initialize
 * just builds a fresh purchase object.
 */
public final class NEIAP
{
    static final String CALLBACK_KEY = "callbackId";
    static final String ITEM_KEY     = "item";

    private static InternalInAppPurchase mMobill;
    private static Context sContext;

    ////////////////////////////////////////////////// 내부에서 사용하는 API ////////////////////////////////////////////////////////////////////

    /**
     * 최초 init
     * @param context
     */
    static boolean initialize(Context context, INECallback callback)
    {
        boolean result = true;
        // Already configured: the manifest is not re-read and the checks do not run again.
        if (! ObjectUtils.isEmpty(mMobill)) {
            Logger.v("mMobill object is exist");
            setINEIAP(InAppPurchaseFactory.createPurchase());
        } else {
            Logger.d("mMobill is null");
            // Keeps the application context so that no Activity is held statically.
            sContext = context.getApplicationContext();
            Logger.v("mMobill Configurations start");

            result = InAppConfigurationManager.getInstance().initialize(context.getApplicationContext(), callback);

            Logger.d("mMobill Configurations result: " + result);

            if (result == false) {
                return false;
            } else {
                // The repository is opened only after configuration succeeds.
                RepositoryMaster.open(context.getApplicationContext());
                setINEIAP(InAppPurchaseFactory.createPurchase());
            }
        }
        return result;
    }


    private static void setINEIAP(InternalInAppPurchase inAppPurchase)
    {
        Logger.v("Inject IAP API interface");
        // getMarket() must be non-null here. It is, because configuration has succeeded at least
        // once.
        Logger.v("InAppConfigurationManager.getInstance().getMarket().getMarketId(): " + InAppConfigurationManager.getInstance().getMarket().getMarketId());
        Logger.v("InAppConfigurationManager.getInstance().getAppId(): " + InAppConfigurationManager.getInstance().getAppId());
        NEIAP.mMobill = inAppPurchase;
    }


    /**
     * 구매 시작 API
     * @param activity
     * @param item
     * @param callback
     */
    static void purchase(Activity activity, INEItem item, INECallback callback)
    {
        // Requires a successful initialize, otherwise mMobill is null. IAPActivity calls this only
        // after one.
        mMobill.requestPurchase(activity, item, callback);
    }


    static void onResume()
    {
        if (mMobill != null)
        {
            mMobill.onResume();
        } else
        {
            Logger.d("mMobill is null");
        }
    }


    static void onRestart()
    {
        if (mMobill != null)
        {
            mMobill.onRestart();
        } else
        {
            Logger.d("mMobill is null");
        }
    }


    static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mMobill != null)
        {
            mMobill.onActivityResult(requestCode, resultCode, data);
        } else
        {
            Logger.d("mMobill is null");
        }
    }


    static void onDestroy()
    {
        if (mMobill != null)
        {
            mMobill.onDestroy();
        }
    }


    static Context getApplicationContext()
    {
        return sContext;
    }


    ////////////////////////////////////////////////// 외부에서 사용하는 API ////////////////////////////////////////////////////////////////////

    /**
     * InApp SDK를 연동하고자 하는 유저의 UserId를 설정 및 등록한다.<br>
     * 여러곳에서 API를 호출한다면 가장 나중에 호출한 하나만 유효하다.
     * @param userId 유저의 아이디
     * @return SUCCESS_CODE
     */
    @Deprecated
    public static INEResult registerUserId(Object userId)
    {
        // A null id becomes the string "null".
        InAppConfigurationManager.getInstance().registerUserId(String.valueOf(userId));
        return new InAppResult(true, InAppResult.SUCCESS_CODE, null);
    }


    /**
     * INEItem을 생성한다.
     * @param itemId
     * @param currency
     * @param price
     * @return Item
     */
    @Deprecated
    public static INEItem createItem(long itemId, String currency, float price)
    {
        Logger.d("아이템의 고유번호::itemID: " +itemId);
        Logger.d("아이템의 통화 단위::currency: "+currency);
        Logger.d("아이템의 가격::price: "+price);
        return new Item(itemId, currency, price);
    }


    /**
     * 아이템을 구매한다.<br>
     * IAPActivity를 실행하여 구매를 진행하며, 구매 결과는 INECallback에 정의된 onCallback() 함수로 리턴된다.
     * @param activity
     * @param item Item
     * @param callback
     */
    @Deprecated
    public static void requestPurchase(Activity activity, INEItem item, INECallback callback)
    {
        // The callback is registered before the activity starts. IAPActivity finds it again
        // through the callback id extra.
        Integer callbackId = CallbackManager.getTransactionId();
        Logger.d("callbackId: " + callbackId);
        CallbackManager.registerCallback(callbackId, callback);

        Logger.v("Push IAPActivity");
        Intent intent = new Intent(activity, IAPActivity.class);
        intent.putExtra(ITEM_KEY, item);
        intent.putExtra(CALLBACK_KEY, callbackId);

        activity.startActivity(intent);
    }


    /**
     * 아직 구매 완료처리가 되지 않은 구매 내역들에 대한 조회를 요청한다.
     * @param activity 조회에 사용할 액티비티
     * @param callback 결과값을 받기위한 콜백 메소드
     */
    @Deprecated
    public static void queryIncompletePurchases(Activity activity, final INECallback callback)
    {
        // The return value is ignored. A failure was already sent to callback, and mMobill stays
        // null only if no initialize ever succeeded.
        initialize(activity.getApplicationContext(), callback);
        if (! ObjectUtils.isEmpty(mMobill)) {
            mMobill.queryIncompletePurchases(activity, callback);
        } else {
            Logger.d("mMobill is null");
        }
    }


    /**
     * 등록된 상품 정보들에 대한 조회를 요청한다.
     * @param activity 조회에 사용할 액티비티
     * @param callback 결과값을 받기위한 콜백 메소드
     */
    public static void queryItems(Activity activity, final INECallback callback)
    {
        initialize(activity.getApplicationContext(), callback);
        if (! ObjectUtils.isEmpty(mMobill)) {
            mMobill.queryItems(activity, callback);
        } else {
            Logger.d("mMobill is null");
        }
    }


    /**
     * 콘솔에 등록된 상품 정보들에 대한 조회를 요청한다.
     * @param activity 조회에 사용할 액티비티
     * @param callback 결과값을 받기위한 콜백 메소드
     */
    public static void queryTCConsoleItems(Activity activity, final INECallback callback)
    {
        initialize(activity.getApplicationContext(), callback);
        if (! ObjectUtils.isEmpty(mMobill)) {
            mMobill.queryTCConsoleItems(activity, callback);
        } else {
            Logger.d("mMobill is null");
        }
    }


    /**
     * API 사용을 위한 초기화를 수행한 뒤, 완료되지 않은 구매 내역의 재처리를 요청한다.<br>
     * 초기화에 실패하면 그 결과를 callback으로 전달한다.
     * @param activity 재처리에 사용할 액티비티
     * @param callback 결과값을 받기위한 콜백 메소드
     */
    public static void processesIncompletePurchases(final Activity activity, final INECallback callback)
    {
        initialize(activity.getApplicationContext(), callback);
        if (! ObjectUtils.isEmpty(mMobill)) {
            // initializeForApi runs first. Its failure goes straight to the caller, and its
            // success response is passed on as JsonElement.
            mMobill.initializeForApi(activity,  new INECallback() {
                @Override
                public void onCallback(INEResult inEResult, Object response) {
                    if (! inEResult.isSuccess()) {
                        Logger.d("mMobill.payment: " + mMobill.payment.toString());
                        callback.onCallback(inEResult, response);
                    } else {
                        mMobill.processesIncompletePurchases(activity, callback, (JsonElement)response);
                    }
                }
            });
        } else {
            Logger.d("mMobill is null");
        }
    }

    /**
     * 앱 아이디를 등록한다.
     * @param aId 앱 아이디 (Long)
     */
    public static void registerAppId(Object aId)
    {
        // aId must be a Long. For example, registerAppId(1001L) works, while registerAppId(1001)
        // throws ClassCastException.
        InAppConfigurationManager.getInstance().registerAppId((Long)aId);
    }


    public static void registerMarketId(Object marketId)
    {
        // Must be an exact constant name such as "GG", or InAppMarket.valueOf throws.
        InAppConfigurationManager.getInstance().registerMarketId(String.valueOf(marketId));
    }


    /**
     * Takes effect at once for ConfigStore.getBaseUrl() and overrides the manifest server on a
     * later initialize.
     */
    public static void registerServerPhase(InAppServer serverPhase)
    {
        InAppConfigurationManager.getInstance().setServer(serverPhase);
    }
}
