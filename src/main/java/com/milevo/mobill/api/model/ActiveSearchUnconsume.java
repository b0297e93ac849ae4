package com.milevo.mobill.api.model;

/**
 * Row type of the active-search-unconsume table (app id, user id, "Y"/"N" flag). The DAO works
 * on the columns directly, so this type carries no data.
 */
public class ActiveSearchUnconsume {
}
