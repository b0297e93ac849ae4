package com.milevo.mobill.api.model;

/**
 * User channel; selects the billing host family in ConfigStore.
 */
public enum UserChannel {
	GF,
	HS
}
