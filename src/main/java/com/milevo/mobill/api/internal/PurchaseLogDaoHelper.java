package com.milevo.mobill.api.internal;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper around PurchaseLogDao. setPurchaseLogDao is package-private, so the dao is
 * installed from this package, as PurchaseLogDaoHelperFactory does.
 */
public class PurchaseLogDaoHelper {
    private PurchaseLogDao purchaseLogDao;

    public static PurchaseLogDaoHelper getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        public static final PurchaseLogDaoHelper instance = new PurchaseLogDaoHelper();
    }

    /**
     * 사용할 dao 를 설정한다.
     *
     * @param dao Dao 추상화 클래스.
     */
    void setPurchaseLogDao(PurchaseLogDao dao) {
        purchaseLogDao = dao;
    }

    /**
     * 레코드가 존재하는지 확인한다.
     *
     * @param marketItemId market item id
     * @param session  Session 이 없다면 null
     * @return 존재 하는 지 true or false.
     */
    public boolean hasElements(String marketItemId, UserSession session) {
        return purchaseLogDao.hasElements(marketItemId, session);
    }

    /**
     * 해당 Mobill ID 의 데이터를 모두 가져온다.
     *
     * @param marketItemId market item id
     */
    public List<PurchaseLog> getAll(String marketItemId, UserSession session) {
        return purchaseLogDao.findAll(marketItemId, session);
    }

    /**
     * market item id 로 데이터를 모두 가져온다.
     *
     * @param marketItemId market item id
     */
    public List<PurchaseLog> getAllByMarketItemId(String marketItemId) {
        return purchaseLogDao.findByMarketItemId(marketItemId);
    }

    /**
     * PurchaseStatus 별로 모든 데이터를 가져온다.
     *
     * @param status 상태별로 조회하기 위한.
     * @return dto list
     */
    public List<PurchaseLog> getListBy(PurchaseStatus status, UserSession session) {
        List<PurchaseLog> list = purchaseLogDao.findByStatus(status, session);

        // getListBy never returns null, because a null dao result becomes an empty list. The other
        // getters return the dao's result unchanged.
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * 구매 로그를 insert 또는 update 한다.
     *
     * @param purchaseLog Dto
     */
    public long insertOrUpdate(PurchaseLog purchaseLog) {
        return purchaseLogDao.insertOrUpdate(purchaseLog);
    }

    /**
     * 구매 로그 목록을 insert 또는 update 한다.
     *
     * @param purchaseLogs Dto list
     */
    public void insertOrUpdate(List<PurchaseLog> purchaseLogs) {
        purchaseLogDao.insertOrUpdateAll(purchaseLogs);
    }

    /**
     * paymentSeq 에 해당하는 레코드의 purchase status 를 갱신한다.
     *
     * @param paymentSeq payment seq
     * @param status        purchase status
     */
    public void update(String paymentSeq, PurchaseStatus status) {
        purchaseLogDao.updateStatus(paymentSeq, status);
    }

    /**
     * 해당 레코드를 삭제처리 한다.
     *
     * @param paymentSeq payment seq
     */
    public void delete(String paymentSeq) {
        purchaseLogDao.deleteByPaymentSeq(paymentSeq);
    }
}
