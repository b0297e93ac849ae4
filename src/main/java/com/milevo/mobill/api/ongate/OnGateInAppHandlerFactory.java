/*
 * Makes one shared factory through a holder class, created on the first getInstance call. Its
 * constructor builds a single OnGateInAppPurchase around the shared requester, and createInstance
 * returns that same handler on every call rather than a new one.
 */
package com.milevo.mobill.api.ongate;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * 온게이트 결제 요청 처리를 담당하는 Factory.
 *
 */
public final class OnGateInAppHandlerFactory implements AbstractInAppHandlerFactory {
	private OnGateInAppPurchase handler = null;
	
	
	private OnGateInAppHandlerFactory() {
		OnGateInAppRequester requester = OnGateInAppRequester.getInstance();
		
		if(handler == null) {
			handler = new OnGateInAppPurchase(requester);
		}
	}
	
	public static final OnGateInAppHandlerFactory getInstance() {
		return FactoryHolder.INSTANCE;
	}
	

	@Override
	public AbstractInAppPurchase createInstance() {
		return handler;
	}
	
	
	private static final class FactoryHolder {
		public static final OnGateInAppHandlerFactory INSTANCE = new OnGateInAppHandlerFactory();
	}

}
