/*
 * A singleton, created lazily through a holder class, that builds one GoogleInAppPurchase on the
 * shared GoogleInAppRequester. Every createInstance call returns that same handler, so all callers
 * share one purchase instance.
 */
package com.milevo.mobill.api.google;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

public final class GoogleInAppHandlerFactory implements AbstractInAppHandlerFactory {

	private GoogleInAppPurchase handler = null;
	
	private static final class HandlerFactoryHolder {
		public static final GoogleInAppHandlerFactory instance = new GoogleInAppHandlerFactory();
	}
	
	private GoogleInAppHandlerFactory() {
		GoogleInAppRequester requester = GoogleInAppRequester.getInstance();
		if (handler == null) {
			handler = new GoogleInAppPurchase(requester);
		}
	}
	
	public static final GoogleInAppHandlerFactory getInstance() {
		return HandlerFactoryHolder.instance;
	}
	
	@Override
	public AbstractInAppPurchase createInstance() {
		return handler;
	}

}
