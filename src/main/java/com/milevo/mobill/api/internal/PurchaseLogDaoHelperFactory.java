package com.milevo.mobill.api.internal;

public class PurchaseLogDaoHelperFactory {

    /**
     * Factory method for create instance.
     *
     * @return PurchaseLogDaoHelper with its dao set.
     */
    public static PurchaseLogDaoHelper createInstance() {
        // Every call puts a new PurchaseLogDaoImpl into the shared singleton and replaces any dao set
        // before.
        PurchaseLogDao dao = new PurchaseLogDaoImpl();
        PurchaseLogDaoHelper daoHelper = PurchaseLogDaoHelper.getInstance();

        daoHelper.setPurchaseLogDao(dao);

        return daoHelper;
    }

}
