/*
 * Supplies one shared LocalInAppPurchase, built over the shared LocalInAppRequester, to any code
 * that asks this factory for an in-app handler. The factory is created once through a holder
 * class, so the handler and the requester are also built only once.
 */
package com.milevo.mobill.api.local;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * Implements AbstractInAppHandlerFactory via Singleton Pattern.
 * 
 *
 */
public class LocalInAppHandlerFactory implements AbstractInAppHandlerFactory {

	private com.milevo.mobill.api.local.LocalInAppPurchase handler;

	private LocalInAppHandlerFactory() {
		LocalInAppRequester requester = LocalInAppRequester.getInstance();

		if (handler == null)
			handler = new com.milevo.mobill.api.local.LocalInAppPurchase(requester);
	}

	public static LocalInAppHandlerFactory getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The JVM initializes this holder on the first getInstance call, so the factory, and with it
	 * the handler, is not built until then.
	 */
	private static final class InstanceHolder {
		public static final LocalInAppHandlerFactory INSTANCE = new LocalInAppHandlerFactory();
	}

	/**
	 * Returns LocalInAppPurchase Instance.
	 * @return LocalInAppPurchase instance.
	 */
	@Override
	public AbstractInAppPurchase createInstance() {
		return handler;
	}
}
