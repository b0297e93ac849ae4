/*
 * Lists the keys the in-app purchase code reads: one Android permission and five configuration
 * keys. Each constant carries its category, its key string and a flag. The flag is true for the
 * internet permission, app id and market, and false for user channel, server and log switch.
 */
package com.milevo.mobill.api.core;

enum InAppConfigKey {
	PERMISSION_INTERNET(ConfigCategory.PERMISSION, "android.permission.INTERNET", true),
	
	MOBILL_CONFIG_APP_ID(ConfigCategory.INAPP_CONFIGRATION, "com.pridalio.iap.config.appId", true),
	MOBILL_CONFIG_MARKET(ConfigCategory.INAPP_CONFIGRATION, "com.pridalio.iap.config.market", true),
	MOBILL_CONFIG_USER_CHANNEL(ConfigCategory.INAPP_CONFIGRATION, "com.pridalio.iap.config.userChannel", false),
	MOBILL_CONFIG_SERVER(ConfigCategory.INAPP_CONFIGRATION, "com.pridalio.iap.config.server", false),
	MOBILL_CONFIG_LOG_VISIBLE(ConfigCategory.INAPP_CONFIGRATION, "com.pridalio.iap.config.isEnableLog", false);
	
	enum ConfigCategory {
		PERMISSION,
		INAPP_CONFIGRATION
	}
	
	private ConfigCategory category;
	private String key;
	/**
	 * Set once per constant by the constructor; nothing here changes it.
	 */
	private boolean enabled;
	
	InAppConfigKey(ConfigCategory category, String key, boolean enabled) {
		this.category = category;
		this.key = key;
		this.enabled = enabled;
	}
	
	ConfigCategory getCategory() {
		return category;
	}
	
	String getKey() {
		return key;
	}
	
	boolean isEnabled() {
		return enabled;
	}
}
