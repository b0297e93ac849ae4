package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

/**
 * The parameter names here do not match what the helper passes. updateStatus gets a transaction
 * id, deleteByPaymentSeq gets a market item id, and findAll and hasElements get a user key.
 */
interface PurchaseLogDao extends BaseDao<PurchaseLog> {

    public List<PurchaseLog> findByStatus(PurchaseStatus status, UserSession session);

    public List<PurchaseLog> findByMarketItemId(String marketItemId);

    public void updateStatus(String marketItemId, PurchaseStatus status);

    public boolean hasElements(String marketItemId, UserSession session);

    public List<PurchaseLog> findAll(String marketItemId, UserSession session);

    public void deleteByPaymentSeq(String transactionId);

}
