package com.milevo.mobill.api.internal;

public class ActiveSearchUnconsumeDaoHelperFactory {

    /**
     * Factory method for create instance.
     *
     * @return ActiveSearchUnconsumeDaoHelper with its dao set.
     */
    public static ActiveSearchUnconsumeDaoHelper createInstance() {
        // Every call installs a fresh dao into the one shared helper, so callers holding the
        // helper from earlier see the new dao too.
        ActiveSearchUnconsumeDao dao = new ActiveSearchUnconsumeDaoImpl();
        ActiveSearchUnconsumeDaoHelper daoHelper = ActiveSearchUnconsumeDaoHelper.getInstance();

        daoHelper.setDao(dao);

        return daoHelper;
    }
}
