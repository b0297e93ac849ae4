package com.milevo.mobill.api.internal;

/**
 * Singleton wrapper around ActiveSearchUnconsumeDao. The dao must be set through setDao, normally
 * by the factory, before any other method is called.
 */
public class ActiveSearchUnconsumeDaoHelper {
    private static final String ACTIVE = "Y";
    private static final String NON_ACTIVE = "N";

    private ActiveSearchUnconsumeDao activeSearchUnconsumeDao;

    public static ActiveSearchUnconsumeDaoHelper getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        public static final ActiveSearchUnconsumeDaoHelper instance = new ActiveSearchUnconsumeDaoHelper();
    }

    public void setDao(ActiveSearchUnconsumeDao activeSearchUnconsumeDao) {
        this.activeSearchUnconsumeDao = activeSearchUnconsumeDao;
    }

    /**
     * 초기 데이터 세팅.
     *
     * @param appId app id
     * @param userId Mobill id
     * @param activeYn Y or N
     */
    public void insert(long appId, String userId, String activeYn) {
        activeSearchUnconsumeDao.insert(appId, userId, activeYn);
    }

    /**
     * 활성화(Y) 상태로 만든다. 데이터가 없으면 새로 insert 한다.
     *
     * @param appId member App id
     * @param userId Mobill id
     */
    public void updateActive(long appId, String userId) {
        // This works as an upsert. It inserts a new row when none exists for this app and user,
        // otherwise it changes only the flag.
        if (isNoDate(appId, userId)) {
            insert(appId, userId, ACTIVE);
        } else {
            activeSearchUnconsumeDao.updateActiveYn(appId, userId, ACTIVE);
        }
    }

    /**
     * 비활성화(N) 상태로 만든다. 데이터가 없으면 새로 insert 한다.
     *
     * @param appId member App id
     * @param userId Mobill id
     */
    public void updateNonActive(long appId, String userId) {
        if (isNoDate(appId, userId)) {
            insert(appId, userId, NON_ACTIVE);
        } else {
            activeSearchUnconsumeDao.updateActiveYn(appId, userId, NON_ACTIVE);
        }
    }

    public boolean isActive(long appId, String userId) {
        String activeYn = activeSearchUnconsumeDao.findActiveYn(appId, userId);

        // A missing row reads as null and counts as active, so a user with no record is treated as
        // "Y".
        return activeYn == null || ACTIVE.equals(activeYn);
    }

    public boolean isNonActive(long appId, String userId) {
        return !this.isActive(appId, userId);
    }

    private boolean isNoDate(long appId, String userId) {
        // findActiveYn returns null both when no row matches and when its query throws.
        return (activeSearchUnconsumeDao.findActiveYn(appId, userId) == null) ? true : false;
    }
}
