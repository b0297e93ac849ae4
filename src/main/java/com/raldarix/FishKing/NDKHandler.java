/*
 * Bridges calls from the native game code to Android features and third-party SDKs: ads, Google
 * Play Games achievements and leaderboards, in-app purchases, IGAWorks analytics, coupons, pushes,
 * clipboard and permissions. Every public handler takes a JSONObject of parameters, reads its
 * fields and calls one platform or SDK API. Results go back through
 * AndroidNDKHelper.SendMessageWithParameters under a fixed message name. Some handlers use the
 * Activity stored by init, others fetch MainActivity.getContext(). init must therefore run before
 * any handler that passes the stored activity to an SDK.
 */
package com.raldarix.FishKing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.games.Games;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.igaworks.coupon.IgawCoupon;
import com.igaworks.coupon.interfaces.CouponCallbackListener;
import com.igaworks.coupon.model.ValidationResultModel;
import com.igaworks.liveops.IgawLiveOps;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NDKHandler
{
	static final String  TAG      = NDKHandler.class.getSimpleName();
    /**
     * Created eagerly, so the private constructor runs when the class is initialized and registers
     * this object with AndroidNDKHelper before init is ever called.
     */
    private static NDKHandler instance = new NDKHandler();
    private String  imageSrc  = "http://cdn.example/kakao_share.png";
    private String  appButton = "https://link.example/app";
    private String  webButton = "http://cafe.example/game";

    private Handler indicatorHandler = new Handler();

    /**
     * Stays null until init or setActivity runs. The offer wall, coupon dialog, purchase queries,
     * LiveOps popup, session calls and alert all pass this field, so they depend on init having
     * been called first.
     */
    private Activity activity = null;
    private NDKHandler() {
    	AndroidNDKHelper.SetNDKReciever(this);
    }

    public static NDKHandler getInstance() {
        return instance;
    }

    public void setActivity(Activity mactivity) {
    	this.activity = mactivity;
    }

    /**
     * Equivalent to getInstance().setActivity(activity), since instance is the only object of this
     * class.
     */
    public static void init(Activity activity) {
    	instance.setActivity(activity);
    }

    // 토스트 메시지를 보여줍니다
    public void showToastMessage(JSONObject param) {
    	try {
    		// A missing "message" key throws JSONException, which is caught and printed, so no
    		// toast appears.
    		String message = param.getString("message");
    		Toast toast = Toast.makeText(MainActivity.getContext(), message, Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.BOTTOM, 0, 0);
        	toast.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void openBrowser(JSONObject param) {
    	try {
    		String url = param.getString("url");
			// Uri.parse does not check the string; a URL that no app can handle only fails inside
			// startActivity.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			MainActivity.getContext().startActivity(browserIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void showNaverCafe(JSONObject param) {
		// 아직 미구현.
    }

    public void isUnityAdsAvailable(JSONObject param) {
    	// The context is cast to MainActivity, so a context of any other type throws
    	// ClassCastException here and in every handler that makes the same cast.
    	MainActivity cocos = ((MainActivity) MainActivity.getContext());
    	cocos.isUnityAdsAvailable();
    }

    public void showUnityAds(JSONObject param) {
    	MainActivity cocos = ((MainActivity) MainActivity.getContext());
    	// showUnityForceAds makes the same call with true instead of false.
    	cocos.showUnityAds(false);
    }

    public void showUnityForceAds(JSONObject param) {
    	MainActivity cocos = ((MainActivity) MainActivity.getContext());
    	cocos.showUnityAds(true);
    }

    public void showChartboost(JSONObject param) {
        // When nothing is cached for the "Default" location, this call shows nothing and only
        // starts caching, so a later call can show the ad. isChartboostAvailable uses the same
        // location name.
        if(Chartboost.hasInterstitial("Default"))
        	Chartboost.showInterstitial("Default");
        else
        	Chartboost.cacheInterstitial("Default");
    }

    public void showChartboostForce(JSONObject param) {
    	// Same show-or-cache pattern for a rewarded video at the "Game Over" location. The name
    	// must match the one in isChartboostForceAvailable for the availability check to describe
    	// what this shows.
    	if(Chartboost.hasRewardedVideo("Game Over"))
        	Chartboost.showRewardedVideo("Game Over");
        else
        	Chartboost.cacheRewardedVideo("Game Over");
    }

    public void loginCheck(JSONObject param) {
    	MainActivity cocos = ((MainActivity) MainActivity.getContext());
    	cocos.loginCheck();
    }

    public void showAchievements(JSONObject param) {
    	MainActivity cocos = ((MainActivity) MainActivity.getContext());
    	// loginCheck runs on the caller's thread. The intent is built and started later on the UI
    	// thread, inside the posted Runnable.
    	cocos.loginCheck();
    	((AppActivity) MainActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((AppActivity) MainActivity.getContext()).startActivityForResult(
						Games.Achievements.getAchievementsIntent(((AppActivity) MainActivity.getContext()).getGameHelper().getApiClient()),
						10
				);
			}
		});
    }

    public void showLeaderBoards(JSONObject param) {
    	MainActivity cocos = ((MainActivity) MainActivity.getContext());
    	cocos.loginCheck();
    	((AppActivity) MainActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((AppActivity) MainActivity.getContext()).startActivityForResult(
						Games.Leaderboards
							.getLeaderboardIntent(((AppActivity) MainActivity.getContext()).getGameHelper().getApiClient(), MainActivity.getContext().getString(R.string.leaderboard_bestfishscore)),
						11
				);
			}
		});
    }

    public void requestPermissions(JSONObject param) {
    	try {
    		// The integer is passed through unchanged; MainActivity decides what each type value
    		// means. checkPermissions and goApplicationSetting follow the same pattern.
    		int type = param.getInt("type");
    		(((MainActivity) MainActivity.getContext())).requestPermissionByType(type);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }


    
    public void goApplicationSetting(JSONObject param) {
    	try {
    		int type = param.getInt("type");
    		(((MainActivity) MainActivity.getContext())).goApplicationSetting(type);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }


    public void checkPermissions(JSONObject param) {
    	try {
    		int type = param.getInt("type");
    		(((MainActivity) MainActivity.getContext())).checkPermissions(type);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
       
    public void startInitProcess(JSONObject param) {
		((MainActivity) MainActivity.getContext()).startInitProcess();	
    }



    public void unlockAchievement(JSONObject param) {
    	try {
    		(((MainActivity) MainActivity.getContext())).loginCheck();
			String achievement = param.getString("achievement");
			String achievement_id = "";
			// The chain maps 15 fixed keys to achievement resource ids by exact, case-sensitive
			// match. For example, "stage_10" maps to R.string.achievement_stage_10, while
			// "Stage_10" or "stage_15" matches nothing and leaves the id empty.
			if(achievement.compareTo("stage_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_10); }
			else if(achievement.compareTo("stage_20") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_20); }
			else if(achievement.compareTo("stage_30") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_30); }
			else if(achievement.compareTo("stage_40") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_40); }
			else if(achievement.compareTo("stage_50") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_50); }
			else if(achievement.compareTo("level_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_level_5); }
			else if(achievement.compareTo("level_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_level_10); }
			else if(achievement.compareTo("wing_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_wing_5); }
			else if(achievement.compareTo("wing_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_wing_10); }
			else if(achievement.compareTo("ad_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_ad_5); }
			else if(achievement.compareTo("ad_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_ad_10); }
			else if(achievement.compareTo("ad_100") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_ad_100); }
			else if(achievement.compareTo("inapp_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_inapp_5); }
			else if(achievement.compareTo("inapp_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_inapp_10); }
			else if(achievement.compareTo("inapp_50") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_inapp_50); }
			// An empty id means the key matched nothing, so no unlock request is sent and nothing
			// is reported back.
			if(achievement_id.compareTo("") != 0)
				Games.Achievements.unlock(((AppActivity) MainActivity.getContext()).getGameHelper().getApiClient(), achievement_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void incrementAchievement(JSONObject param) {
    	try {
    		(((MainActivity) MainActivity.getContext())).loginCheck();
			String achievement = param.getString("achievement");
			String achievement_id = "";
			// Same key table as unlockAchievement. A new achievement has to be added to both
			// chains, or one of the two calls will silently ignore it.
			if(achievement.compareTo("stage_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_10); }
			else if(achievement.compareTo("stage_20") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_20); }
			else if(achievement.compareTo("stage_30") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_30); }
			else if(achievement.compareTo("stage_40") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_40); }
			else if(achievement.compareTo("stage_50") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_stage_50); }
			else if(achievement.compareTo("level_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_level_5); }
			else if(achievement.compareTo("level_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_level_10); }
			else if(achievement.compareTo("wing_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_wing_5); }
			else if(achievement.compareTo("wing_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_wing_10); }
			else if(achievement.compareTo("ad_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_ad_5); }
			else if(achievement.compareTo("ad_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_ad_10); }
			else if(achievement.compareTo("ad_100") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_ad_100); }
			else if(achievement.compareTo("inapp_5") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_inapp_5); }
			else if(achievement.compareTo("inapp_10") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_inapp_10); }
			else if(achievement.compareTo("inapp_50") == 0) { achievement_id = MainActivity.getContext().getString(R.string.achievement_inapp_50); }
			if(achievement_id.compareTo("") != 0)
				Games.Achievements.increment(((AppActivity) MainActivity.getContext()).getGameHelper().getApiClient(), achievement_id, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void submitLeaderBoard(JSONObject param) {
    	try {
    		(((MainActivity) MainActivity.getContext())).loginCheck();
			int score = param.getInt("score");
			// Every score goes to the single best-fish-score leaderboard; the param only supplies
			// the integer value.
			Games.Leaderboards.submitScore(((AppActivity) MainActivity.getContext()).getGameHelper().getApiClient(), MainActivity.getContext().getString(R.string.leaderboard_bestfishscore), score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void showAdPopcorn(JSONObject param) {
    	// Opens the offer wall on the activity stored by init, not on MainActivity.getContext().
    	IgawAdpopcorn.openOfferWall(activity);

    }

    public void showCoupon(JSONObject param) {
    	// The callback body is empty, so the coupon validation result is not forwarded to the
    	// native side.
    	IgawCoupon.showCouponDialog(activity, true, new CouponCallbackListener() {
			@Override
			public void run(Dialog couponDialog, ValidationResultModel validationResultModel)
			{
			}
		});
    }

    

    public void prepareEndPopup(JSONObject param) {
    	IgawCommon.protectSessionTracking(activity);
    }

    public void forceEndGame(JSONObject param) {
    	// Kills this app's own process at once, so no activity lifecycle callbacks such as onPause
    	// or onDestroy run.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void showCrossPromotion(JSONObject param) {
    }

    public void getInitialData(JSONObject param) {
    	// If a put fails, the message is still sent with whichever fields were already added.
    	JSONObject ndkParam = new JSONObject();
    	try {
    		ndkParam.put("device_id", Util.getUUID(MainActivity.getContext()));
    		ndkParam.put("app_version", Util.getAppVersion(MainActivity.getContext()));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	// The reply is always sent under "setInitialData"; the incoming param is not read.
    	AndroidNDKHelper.SendMessageWithParameters("setInitialData", ndkParam);
    }

    public void setRegisterUserId(JSONObject param) {
    	try {
			String user_id = param.getString("user_id");
			// The same id is given to both the purchase library and IgawCommon. setUserID further
			// down sets only the IgawCommon id and skips empty strings.
			InAppPurchases.InAppPurchase.registerUserId(user_id);
			IgawCommon.setUserId(MainActivity.getContext(), user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void showNotice(JSONObject param) {
    	// Opens the LiveOps popup registered under the "notice" key, with null as the third
    	// argument.
    	IgawLiveOps.showPopUp(activity, "notice", null);
    }

    public void showExitPopup(JSONObject param) {
    	// Ends the IgawCommon session while the exit popup is showing. hideExitPopup starts it
    	// again, so the two calls are expected in pairs.
    	IgawCommon.endSession();
    }

    public void hideExitPopup(JSONObject param) {
    	IgawCommon.startSession(activity);
    }

    public void isChartboostAvailable(JSONObject param) {
    	// Exactly one of the two messages is sent per call. In the unavailable branch the message
    	// goes out before cacheInterstitial is called with the same location name.
    	if(Chartboost.hasInterstitial("Default"))
    		AndroidNDKHelper.SendMessageWithParameters("setChartboostAvailable", null);
        else {
        	AndroidNDKHelper.SendMessageWithParameters("setChartboostUnavailable", null);
        	Chartboost.cacheInterstitial("Default");
        }
    }

    public void isChartboostForceAvailable(JSONObject param) {
    	if(Chartboost.hasRewardedVideo("Game Over"))
    		AndroidNDKHelper.SendMessageWithParameters("setChartboostForceAvailable", null);
        else {
        	AndroidNDKHelper.SendMessageWithParameters("setChartboostForceUnavailable", null);
        	Chartboost.cacheRewardedVideo("Game Over");
        }
    }

    public void requestItemList(JSONObject param) {
		// Items are fetched asynchronously. If the query fails, nothing at all is sent back, not
		// even setInappDataFinish.
		InAppPurchases.InAppPurchase.queryItems(activity, new InAppPurchase.ItemListCallback() {

			@Override
			public void onCallback(JSONArray itemList, InAppPurchaseException exception) {
				if (exception == null) {
					Log.d(TAG, itemList.toString());
					// One setInappData message is sent per item, followed by a single
					// setInappDataFinish. For three items the native side gets three setInappData
					// messages and then the finish marker. An empty list sends only the finish
					// marker.
					for (int i = 0; i < itemList.length(); i++) {
						JSONObject item = itemList.optJSONObject(i);
						JSONObject ndkParam = new JSONObject();
						try {
							// optString returns an empty string for a missing key, so absent
							// fields arrive as "" rather than causing an error.
							ndkParam.put("itemSeq", item.optString("itemSeq"));
							ndkParam.put("currency", item.optString("currency"));
							ndkParam.put("price", item.optString("price"));
							ndkParam.put("marketItemId", item.optString("marketItemId"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						AndroidNDKHelper.SendMessageWithParameters("setInappData", ndkParam);
					}

					JSONObject ndkParam = new JSONObject();
					try {
						// The finish message carries only an empty "data" field; the message name
						// itself marks the end of the list.
						ndkParam.put("data", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					AndroidNDKHelper.SendMessageWithParameters("setInappDataFinish", ndkParam);
				}
			}
		});
    }

    public void requestInAppPurchase(JSONObject param) {
    	try {
    		// The item number arrives as a string and is parsed to an int. A non-numeric value
    		// throws NumberFormatException, which this catch block, written for JSONException,
    		// does not handle.
    		Integer item = Integer.parseInt(param.getString("item"));
    		InAppPurchases.InAppPurchase.requestPurchase(activity, item.intValue(), new InAppPurchase.PurchaseCallback() {
				@Override
				public void onCallback(JSONObject purchaseResult, InAppPurchaseException exception) {
					if (exception != null) {
						// The failure message carries no parameters, so the native side only
						// learns that the purchase did not complete.
						AndroidNDKHelper.SendMessageWithParameters("requestPurchaseItemFail", null);
					} else {
						JSONObject ndkParam = new JSONObject();
						try {
							// These five fields match the keys sent by requestIncompletePurchase,
							// so the native side can parse both kinds of message the same way.
							ndkParam.put("paymentSeq", purchaseResult.optString("paymentSeq"));
							ndkParam.put("purchaseToken", purchaseResult.optString("purchaseToken"));
							ndkParam.put("itemSeq", purchaseResult.optString("itemSeq"));
							ndkParam.put("currency", purchaseResult.optString("currency"));
							ndkParam.put("price", purchaseResult.optString("price"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						AndroidNDKHelper.SendMessageWithParameters("requestPurchaseItem", ndkParam);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void requestIncompletePurchase(JSONObject param) {
    	InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {

			@Override
			public void onCallback(JSONArray purchaseList, InAppPurchaseException exception) {
				if (exception != null) {
					// A failed query reuses the "requestPurchaseItemFail" name, so by message name
					// alone it cannot be told apart from a failed single purchase.
					AndroidNDKHelper.SendMessageWithParameters("requestPurchaseItemFail", null);
				} else {
					// Each pending purchase is sent as its own requestIncompletePurchaseItems
					// message, with no end marker. An empty list sends nothing at all.
					for (int i = 0; i < purchaseList.length(); i++) {
						JSONObject purchaseResult = purchaseList.optJSONObject(i);
						JSONObject ndkParam = new JSONObject();
						try {
							ndkParam.put("paymentSeq", purchaseResult.optString("paymentSeq"));
							ndkParam.put("purchaseToken", purchaseResult.optString("purchaseToken"));
							ndkParam.put("itemSeq", purchaseResult.optString("itemSeq"));
							ndkParam.put("currency", purchaseResult.optString("currency"));
							ndkParam.put("price", purchaseResult.optString("price"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						AndroidNDKHelper.SendMessageWithParameters("requestIncompletePurchaseItems", ndkParam);
					}
				}
			}
		});
    }

    

    /**
     * Builds and shows a one-button dialog titled with the app name. It needs the stored activity
     * to be set.
     */
    private void alert(String message) {
        Log.d("alert", "alert");
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    public void setUserID(JSONObject param) {
    	try {
			String userid = param.getString("userid");
		    // An empty id is not sent to IgawCommon. A missing "userid" key is handled by the
		    // catch block.
		    if(!userid.isEmpty())
		    	IgawCommon.setUserId(MainActivity.getContext() , userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void copyToClipboard(JSONObject param) {
    	try {
			String content = param.getString("content");
			ClipboardManager clipboard = (ClipboardManager) MainActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// The label "text" is only a description of the clip; the content string is the data
			// that gets pasted.
			ClipData clip = ClipData.newPlainText("text", content);
			clipboard.setPrimaryClip(clip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void sendIgawCommerceInfo(JSONObject param) {
    	try {
			String orderID = param.getString("order_id");
			String productID = param.getString("product_id");
			// The price arrives as a string, so "1200" becomes 1200.0. A non-numeric value throws
			// NumberFormatException, which is not caught here.
			double price = Double.parseDouble(param.getString("price"));
			// The product id is used as both the id and the name. The discount is 0, the quantity
			// is 1 and the category is "onefish".
			IgawAdbrix.purchase(activity, orderID,
					//원화코드는 IgawCommerce.Currency.KR_KRW입니다.
					IgawCommerceProductModel.create(productID, productID, price, 0d, 1, IgawCommerce.Currency.KR_KRW, IgawCommerceProductCategoryModel.create("onefish"), null),
					IgawCommerce.IgawPaymentMethod.MobilePayment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void loginGoogle(JSONObject param) {
        MainActivity manager = (MainActivity) MainActivity.getContext();
        manager.googleSignIn();
    }

    public void loginFacebook(JSONObject param) {
        // Called statically on MainActivity, unlike googleSignIn above, which goes through the
        // context instance.
        MainActivity.facebookSignIn();
    }

    public void togglePush(JSONObject param) {
    	try {
			// Boolean.valueOf(String) is true only for "true" in any letter case. Values such as
			// "1" or "yes" turn the service off.
			Boolean toggle = Boolean.valueOf(param.getString("toggle"));
			IgawLiveOps.enableService(MainActivity.getContext(), toggle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void igawFirstTimeExperience(JSONObject param) {
    	try {
			String activities = param.getString("Activities");
			IgawAdbrix.firstTimeExperience(activities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void igawRetention(JSONObject param) {
    	try {
			String activities = param.getString("Activities");
			IgawAdbrix.retention(activities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void igawSubRetention(JSONObject param) {
    	try {
			String activities = param.getString("Activities");
			String subActivities = param.getString("SubActivities");
			IgawAdbrix.retention(activities, subActivities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void igawCustomCohort(JSONObject param) {
    	try {
			int cohortType = param.getInt("CohortType");
			String activities = param.getString("Activities");
			// CohortType 1 maps to COHORT_1 and 2 to COHORT_2. Any other value, such as 0, 3 or 7,
			// falls through to COHORT_3.
			IgawAdbrix.setCustomCohort(cohortType == 1 ? ADBrixInterface.CohortVariable.COHORT_1 : cohortType == 2 ? ADBrixInterface.CohortVariable.COHORT_2 : ADBrixInterface.CohortVariable.COHORT_3, activities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void localPush(JSONObject param) {
		try {
			String message = param.getString("message");
            int second = param.getInt("second");
            int index = param.getInt("index");

            // Cancelling the same index first means that scheduling an index again replaces its
            // pending push instead of adding a second one. "second" is passed as the delay
            // argument.
            IgawLiveOps.cancelClientPushEvent(MainActivity.getContext(), index);
            IgawLiveOps.setNormalClientPushEvent(MainActivity.getContext(), second, message, index, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void cancelPush(JSONObject param) {
		try {
            int index = param.getInt("index");
            // The index must match the one given to localPush for that push to be cancelled.
            IgawLiveOps.cancelClientPushEvent(MainActivity.getContext(), index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void restartGame(JSONObject param) {
	((MainActivity) MainActivity.getContext()).restartActivity();
    }

}
