/*
 * Builds the purchase wrapper for the market held in ConfigStore.market. The market's class name
 * is loaded by reflection, and its static getInstance() returns an AbstractInAppHandlerFactory.
 * That factory's handler supplies the requester for a new InternalInAppPurchase and is then
 * attached to it as the delegate. Any exception, including the unsupported-market one thrown here,
 * is logged and swallowed, so callers get null on failure.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.util.Logger;

import java.lang.reflect.Method;

class InAppPurchaseFactory {
	
	private static String getMarketClassName(InAppMarket market) {
		return market.getClassName();
	}
	
	static InternalInAppPurchase createPurchase() {
		InternalInAppPurchase inAppPurchase = null;
		try {
			String className = InAppPurchaseFactory.getMarketClassName(ConfigStore.market);
			Logger.d("className: " + className);
			if(className == null) {
				throw new InAppRuntimeException(InAppExceptionType.UNSUPPORTED_MARKET);
			}
			
			// The market handler factory is resolved by reflection from its class name
			Class<?> market = Class.forName(className);
			Method getInstanceMethod = market.getMethod("getInstance");
			// invoke receives the Class object as its receiver; for a static method Java ignores
			// the receiver, so this calls the static getInstance.
			AbstractInAppHandlerFactory handlerFactory = (AbstractInAppHandlerFactory)getInstanceMethod.invoke(market);
			AbstractInAppPurchase handler = handlerFactory.createInstance();
			Logger.d("AbstractInAppHandlerFactory::className = %s, description = %s", className, handler);
			inAppPurchase = new InternalInAppPurchase(handler.getRequester());
			inAppPurchase.setInAppPurchase(handler);
			
		} catch (Exception e) {
			Logger.e(e);
		}
		
		return inAppPurchase;
	}
}
