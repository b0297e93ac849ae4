/*
 * Stores and reads purchase records in one SQLite table, with each public method opening the
 * database through RepositoryMaster, running one statement or query and closing it again in a
 * finally block. Row-to-model conversion is shared by every reader through fromCursor, which
 * depends on the column order set when the table is created. insertLog and updateLog are static
 * and take an already open database, so they serve both the upsert methods here and the schema
 * rebuild in the database helper. Failures are logged and swallowed, so callers see a default
 * result (null, an empty or partial list, 0, false) instead of an exception.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 결제 내역을 조작하는 Dao.<br>
 * 해당 Dao를 통하여 Sqlite Database로부터 결제 내역 관련 데이터를 조작한다.
 * 
 */
class PurchaseLogDaoImpl implements PurchaseLogDao
{
	/**
	 * 결제 식별자에 해당하는 결제 내역을 제거한다.
	 */
	@Override
	public void deleteByPaymentSeq(String paymentSeq)
	{
		// db stays null until getDatabase succeeds, so the finally block hands
		// RepositoryMaster.close a null when opening the database failed.
		SQLiteDatabase db = null;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();

			query.append("delete from ").append(DBScheme.tablename.getName());
			query.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?;");

			Logger.d("delete(paymentSeq) ; QUERY = %s", query.toString());
			// String.valueOf turns a null paymentSeq into the text "null", so that call removes
			// only rows whose paymentseq holds that text.
			db.execSQL(query.toString(), new Object[] { String.valueOf(paymentSeq) });
		}
		catch (Exception ex)
		{
			Logger.e(ex);
		}
		finally
		{
			RepositoryMaster.close(db);
		}
	}

	/**
	 * 결제 식별자를 기반으로 결제내역의 상태값을 변경한다.
	 * 
	 * @param paymentSeq 결제식별자. Null일 수 없음.
	 * @param status 변경할 상태값. Null일 수 없음.
	 */
	@Override
	public void updateStatus(String paymentSeq, PurchaseStatus status)
	{
		SQLiteDatabase db = null;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();
			query.append("update ").append(DBScheme.tablename.getName());
			// The status name is written into the SQL as a quoted literal and only paymentSeq is
			// bound; a null status throws here, and the exception is logged without any row
			// changing.
			query.append(" set status = ").append("'").append(status.name()).append("'");
			query.append(" where paymentseq = ?;");

			Logger.d("QUERY = %s", query.toString());
			db.execSQL(query.toString(), new Object[] { String.valueOf(paymentSeq) });
		}
		catch (Exception ex)
		{
			Logger.e(ex);
		}
		finally
		{
			RepositoryMaster.close(db);
		}
	}

	/**
	 * 결제 내역 Model Instance를 생성하고 반환한다.
	 */
	private static PurchaseLog fromCursor(Cursor cursor)
	{
		// The indexes follow the column order of the create statement: 0 primarykey, 1 paymentseq,
		// 2 receipt, 3 signature, 4 marketitemid, 5 useridentifier, 6 markettype, 7 status, 8
		// purchasetime. Because of this, 5 is read as the user id and 6 as the market, and adding
		// or reordering columns means updating this list.
		int primaryKey = cursor.getInt(0);
		String paymentSeq = cursor.getString(1);
		String receipt = cursor.getString(2);
		String signature = cursor.getString(3);
		String marketItemId = cursor.getString(4);
		String market = cursor.getString(6);
		String userId = cursor.getString(5);
		// PurchaseStatus.valueOf throws if the stored text matches no constant, which ends the
		// caller's loop and sends it to its catch block.
		String status = cursor.getString(7);
		Long purchaseTime = cursor.getLong(8);

		// The rebuilt UserSession carries only the user id, because the table stores nothing else
		// about the session.
		PurchaseLog purchaseLog = new PurchaseLog(primaryKey, paymentSeq, receipt, signature, market, marketItemId,
				new UserSession(null, userId), PurchaseStatus.valueOf(status), purchaseTime);

		return purchaseLog;
	}

	/**
	 * ArrayList<PurchaseLog>를 반환한다.<br>
	 * 
	 * @return 결제내역 리스트
	 */
	@Override
	public List<PurchaseLog> findAll(String marketItemId, UserSession userSession)
	{
		// The list starts empty, so a query with no matching rows returns an empty list, while any
		// exception returns null instead.
		List<PurchaseLog> purchaseLogs = new ArrayList<PurchaseLog>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();
			query.append("select * from ").append(DBScheme.tablename.getName()).append(" ");
			query.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
			query.append(" and ");
			query.append(DBScheme.useridentifier.name()).append(" = ?");

			Logger.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(),
					new String[] { String.valueOf(marketItemId), String.valueOf(userSession.getUserId()) });

			Logger.d("getAll(marketItemId, userSession), count = %d", cursor.getCount());
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				// The loop runs getCount times from the first row, so each row is converted
				// exactly once, for example three matching rows give three entries.
				for (int i = 0; i < cursor.getCount(); i++)
				{
					purchaseLogs.add(fromCursor(cursor));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e(ex);
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return purchaseLogs;
	}

	/**
	 * 마켓 아이템 ID를 기반으로 결제내역을 반환한다.
	 */
	@Override
	public List<PurchaseLog> findByMarketItemId(String marketItemId)
	{
		// Filters on the market item id alone and returns the rows of every user, unlike findAll,
		// which also requires a user id match.
		List<PurchaseLog> purchaseLogs = new ArrayList<PurchaseLog>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();
			query.append("select * from ").append(DBScheme.tablename.getName()).append(" ");
			query.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");

			Logger.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(marketItemId) });

			Logger.d("getAll(marketItemId, userSession), count = %d", cursor.getCount());
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++)
				{
					purchaseLogs.add(fromCursor(cursor));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e(ex);
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return purchaseLogs;

	}

	/**
	 * 입력된 결제내역 상태를 기반으로 결제내역 리스트를 반환한다.
	 * 
	 * @param status 결제내역 상태값
	 * @param userSession 사용자 세션
	 */
	@Override
	public List<PurchaseLog> findByStatus(PurchaseStatus status, UserSession userSession)
	{
		// Unlike findAll and findByMarketItemId, this method has no return in its catch block, so
		// a failure mid-loop returns the entries built so far, or an empty list.
		List<PurchaseLog> purchaseLogs = new ArrayList<PurchaseLog>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();
			query.append("select * from ").append(DBScheme.tablename.getName()).append(" ");
			// The status name is inserted as a quoted literal, while the user id is bound through
			// the following placeholder.
			query.append("where ").append(DBScheme.status.name()).append(" = '").append(status.name());
			query.append("' and ");
			query.append(DBScheme.useridentifier.name()).append(" = ?");

			Logger.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(userSession.getUserId()) });

			Logger.d("getListBy(status, userSession), count = %d", cursor.getCount());
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++)
				{
					purchaseLogs.add(fromCursor(cursor));
					cursor.moveToNext();
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e(ex);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return purchaseLogs;
	}

	@Override
	public long insertOrUpdate(PurchaseLog purchaseLog)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long ret = 0;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();
			query.append(" select count(primarykey) from ");
			query.append(DBScheme.tablename.getName());
			query.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?");

			Logger.d("insertOrUpdate ; QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(purchaseLog.getPaymentSeq()) });
			cursor.moveToFirst();
			// A count of 0 means no row has this paymentSeq yet. Otherwise the row is rewritten
			// through updateLog, which picks the row by purchaseLog's primary key rather than by
			// paymentSeq, so that key must be the stored row's key.
			if (cursor.getInt(0) == 0)
			{
				ret = insertLog(db, purchaseLog);
			}
			else
			{
				ret = updateLog(db, purchaseLog);
			}
		}
		catch (Exception ex)
		{
			Logger.e(ex);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return ret;
	}

	@Override
	public void insertOrUpdateAll(List<PurchaseLog> purchaseLogs)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();

		try
		{
			db = RepositoryMaster.getDatabase();

			query.append(" select * from ").append(DBScheme.tablename.getName());
			query.append(" where ").append(DBScheme.primarykey.name()).append(" = ");

			for (PurchaseLog log : purchaseLogs)
			{
				Logger.d("insertOrUpdate ; QUERY = %s", query.toString());
				// The primary key is appended straight onto the end of the prepared text, giving
				// for example "... where primarykey = 12", and no arguments are bound.
				cursor = db.rawQuery(query.toString() + log.getPrimaryKey(), null);
				if (cursor.getCount() > 0)
				{
					updateLog(db, log);
				}
				else
				{
					insertLog(db, log);
				}
			}
		}
		catch (Exception ex)
		{
			Logger.e(ex);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			RepositoryMaster.close(db);
		}
	}

	/**
	 * primarykey is left out of the values, so SQLite assigns a new autoincrement key and this
	 * method returns that row id.
	 */
	public static long insertLog(SQLiteDatabase db, PurchaseLog log)
	{
		ContentValues values = new ContentValues();

		values.put(DBScheme.paymentseq.name(), log.getPaymentSeq());
		values.put(DBScheme.receipt.name(), log.getReceipt());
		values.put(DBScheme.signature.name(), log.getSignature());
		values.put(DBScheme.marketitemid.name(), log.getMarketItemId());
		values.put(DBScheme.useridentifier.name(), log.getUserSession().getUserId());
		values.put(DBScheme.markettype.name(), log.getMarket().name());
		values.put(DBScheme.status.name(), log.getStatus().name());
		values.put(DBScheme.purchasetime.name(), log.getPurchaseTime());

		Logger.d("QUERY = insert into " + DBScheme.tablename.getName() + "(" + DBScheme.paymentseq.name() + ", " + DBScheme.receipt.name()
				+ ", " + DBScheme.signature.name() + ", " + DBScheme.marketitemid.name() + ", " + DBScheme.useridentifier.name() + ", "
				+ DBScheme.markettype.name() + ", " + DBScheme.status.name() + ", " + DBScheme.purchasetime.name() + ")values ("
				+ values.get(DBScheme.paymentseq.name()) + ", " + values.get(DBScheme.receipt.name()) + ", "
				+ values.get(DBScheme.signature.name()) + ", " + values.get(DBScheme.marketitemid.name()) + ", "
				+ values.get(DBScheme.useridentifier.name()) + ", " + values.get(DBScheme.markettype.name()) + ", "
				+ values.get(DBScheme.status.name()) + ", " + values.get(DBScheme.purchasetime.name()) + ");");

		// insertOrThrow raises an exception instead of returning -1. In this class the calling
		// methods catch it, but during the schema rebuild it propagates out of the helper.
		return db.insertOrThrow(DBScheme.tablename.getName(), null, values);
	}

	public static int updateLog(SQLiteDatabase db, PurchaseLog log)
	{
		StringBuilder whereCause = new StringBuilder();
		ContentValues contents = new ContentValues();

		// The key is written as a quoted literal, for example "primarykey = '12'", and no where
		// arguments are passed to update.
		whereCause.append(DBScheme.primarykey.name()).append(" = '").append(log.getPrimaryKey()).append("'");

		contents.put(DBScheme.paymentseq.name(), log.getPaymentSeq());
		contents.put(DBScheme.receipt.name(), log.getReceipt());
		contents.put(DBScheme.signature.name(), log.getSignature());
		contents.put(DBScheme.marketitemid.name(), log.getMarketItemId());
		contents.put(DBScheme.useridentifier.name(), log.getUserSession().getUserId());
		contents.put(DBScheme.markettype.name(), log.getMarket().name());
		contents.put(DBScheme.status.name(), log.getStatus().name());
		contents.put(DBScheme.purchasetime.name(), log.getPurchaseTime());

		Logger.d("QUERY = update " + DBScheme.tablename.getName() + "set (" + contents.get(DBScheme.primarykey.name()) + ", "
				+ contents.get(DBScheme.paymentseq.name()) + ", " + contents.get(DBScheme.receipt.name()) + ", "
				+ contents.get(DBScheme.signature.name()) + ", " + contents.get(DBScheme.marketitemid.name()) + ", "
				+ contents.get(DBScheme.useridentifier.name()) + ", " + contents.get(DBScheme.markettype.name()) + ", "
				+ contents.get(DBScheme.status.name()) + ", " + contents.get(DBScheme.purchasetime.name()) + ");");

		// Every column except primarykey is overwritten with the log's values, and the result is
		// the number of rows changed, which is 0 when no row has that key.
		return db.update(DBScheme.tablename.getName(), contents, whereCause.toString(), null);
	}

	/**
	 * Works on a database the caller owns and leaves it open, which lets the helper call it during
	 * onUpgrade. It returns null when the query fails and an empty list when the table has no
	 * rows.
	 */
	public static List<PurchaseLog> selectAll(SQLiteDatabase db)
	{
		Cursor cursor = null;
		List<PurchaseLog> list = null;
		String query = "SELECT * FROM " + DBScheme.tablename.getName();

		try
		{
			Logger.d("QUERY=%s", query);
			cursor = db.rawQuery(query, null);
		}
		catch (SQLException ex)
		{
			Logger.e(ex);
		}
		if (cursor != null)
		{
			list = new ArrayList<PurchaseLog>();
			// A new cursor sits before the first row, so moveToNext reaches each row in turn and
			// returns false after the last one.
			while (cursor.moveToNext())
			{
				list.add(fromCursor(cursor));
			}
		}
		return list;
	}

	@Override
	public boolean hasElements(String marketItemId, UserSession userSession)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();
		int count = 0;
		boolean result = false;

		try
		{
			db = RepositoryMaster.getDatabase();
			query.append("select count(primarykey)");
			query.append(" from ").append(DBScheme.tablename.getName()).append(" ");
			query.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");
			query.append(" and ");
			query.append(DBScheme.useridentifier.name()).append(" = ?");

			Logger.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(),
					new String[] { String.valueOf(marketItemId), String.valueOf(userSession.getUserId()) });
			// A count query always yields one row, so reading column 0 after moveToFirst gives the
			// number of rows that match both filters.
			cursor.moveToFirst();
			count = cursor.getInt(0);
			Logger.d("hasElement, count = %d", count);

			if (count > 0)
			{
				result = true;

			}
		}
		catch (Exception ex)
		{
			Logger.e(ex);
			// Any failure, including a null userSession, is reported as false, the same as finding
			// no rows.
			result = false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}

			RepositoryMaster.close(db);
		}

		return result;
	}
}
