/*
 * Exercises the purchase-log DAO and the unconsumed-search flag DAO on the SQLite database that
 * RepositoryMaster opens for the test's application. openDatabase clears RepositoryMaster's static
 * helper by reflection before open, registers the TEST market, and then creates both DAOs from
 * their factories. The log test stores rows by payment seq, changes their status and deletes them,
 * checking that the lists split by status and by user. The flag test checks that a flag is active
 * until it is set off, and that flags are kept per app id and user.
 */
package com.milevo.mobill.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.pridalio.android.iap.InAppPurchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The purchase-log store and the unconsumed-search flag, on the real SQLite that RepositoryMaster opens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLogStoreTest {
	private PurchaseLogDaoHelper logs;
	private ActiveSearchUnconsumeDaoHelper flags;

	@Before
	public void openDatabase() throws Exception {
		// RepositoryMaster keeps its helper for the process; each test gets a new application, so open anew.
		java.lang.reflect.Field helper = RepositoryMaster.class.getDeclaredField("mOpenHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		RepositoryMaster.open(RuntimeEnvironment.getApplication());
		InAppPurchases.InAppPurchase.registerMarketId("TEST");
		logs = PurchaseLogDaoHelperFactory.createInstance();
		flags = ActiveSearchUnconsumeDaoHelperFactory.createInstance();
	}

	/**
	 * Derives the receipt from the seq, so P1 gets receipt-P1; the item, the signature and the
	 * trailing 1L are fixed.
	 */
	private static PurchaseLog log(String paymentSeq, String user, PurchaseStatus status) {
		return new PurchaseLog(paymentSeq, "fishking.gem.100", new UserSession(user), "receipt-" + paymentSeq, "sig", status, 1L);
	}

	@Test
	public void purchaseLogIsKeptByPaymentSeqUntilDeleted() {
		UserSession alice = new UserSession("alice");
		logs.insertOrUpdate(log("P1", "alice", PurchaseStatus.PURCHASED));
		logs.insertOrUpdate(log("P2", "alice", PurchaseStatus.PURCHASED));
		logs.insertOrUpdate(log("P3", "bob", PurchaseStatus.PURCHASED));

		// The same payment seq again is an update of the stored row, not a second row.
		PurchaseLog stored = logs.getListBy(PurchaseStatus.PURCHASED, alice).get(0);
		stored.setStatus(PurchaseStatus.PURCHASED);
		logs.insertOrUpdate(stored);
		// alice had P1 and P2; storing the fetched row again still leaves 2 rows, not 3.
		assertEquals(2, logs.getListBy(PurchaseStatus.PURCHASED, alice).size());

		// Moving P1 to CONSUMED takes alice's PURCHASED count from 2 to 1 and keeps its receipt,
		// while bob's P3 stays PURCHASED.
		logs.update("P1", PurchaseStatus.CONSUMED);
		List<PurchaseLog> consumed = logs.getListBy(PurchaseStatus.CONSUMED, alice);
		assertEquals(1, consumed.size());
		assertEquals("P1", consumed.get(0).getPaymentSeq());
		assertEquals("receipt-P1", consumed.get(0).getReceipt());
		assertEquals(1, logs.getListBy(PurchaseStatus.PURCHASED, alice).size());
		assertEquals(1, logs.getListBy(PurchaseStatus.PURCHASED, new UserSession("bob")).size());

		// Deleting P1 empties the CONSUMED list but leaves P2 PURCHASED.
		logs.delete("P1");
		assertTrue(logs.getListBy(PurchaseStatus.CONSUMED, alice).isEmpty());
		assertEquals(1, logs.getListBy(PurchaseStatus.PURCHASED, alice).size());
	}

	@Test
	public void unconsumedSearchFlagIsActiveUntilSetOff() {
		// A flag that was never set off counts as active. Setting alice's flag off for app 1001
		// leaves bob's flag active.
		assertTrue(flags.isActive(1001, "alice"));
		flags.updateNonActive(1001, "alice");
		assertFalse(flags.isActive(1001, "alice"));
		assertTrue(flags.isActive(1001, "bob"));
		flags.updateActive(1001, "alice");
		assertTrue(flags.isActive(1001, "alice"));
	}
}
