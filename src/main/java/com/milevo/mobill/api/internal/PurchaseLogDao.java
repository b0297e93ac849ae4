/*
 * Declares queries over stored purchase logs by status, by market item id and by session, plus
 * status updates by payment sequence and deletion, together with the inherited single and batch
 * insert-or-update.
 */
package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.List;

interface PurchaseLogDao extends BaseDao<PurchaseLog> {

    public List<PurchaseLog> findByStatus(PurchaseStatus status, UserSession session);

    public List<PurchaseLog> findByMarketItemId(String marketItemId);

    public void updateStatus(String paymentSeq, PurchaseStatus status);

    public boolean hasElements(String marketItemId, UserSession session);

    public List<PurchaseLog> findAll(String marketItemId, UserSession session);

    public void deleteByPaymentSeq(String paymentSeq);

}
