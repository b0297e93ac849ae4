/*
 * Declares access to one stored activeYn flag per app id and user id: insert it, update it, or
 * read it back.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.ActiveSearchUnconsume;

interface ActiveSearchUnconsumeDao extends BaseDao<ActiveSearchUnconsume> {

    public void insert(long appId, String userId, String active);

    public void updateActiveYn(long appId, String userId, String active);

    public String findActiveYn(long appId, String userId);

}
