package com.milevo.mobill.api.core;

/**
 * Creates the purchase handler of one market. Implementations are loaded by class name (see
 * InAppMarket) and must expose a public static no-argument getInstance().
 */
public interface AbstractInAppHandlerFactory {

    public AbstractInAppPurchase createInstance();

}
