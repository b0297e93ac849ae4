/*
 * Creates and migrates the local SQLite schema: a purchase log table and a second table whose
 * primary key combines an app id and a user id. A fresh database gets both tables from onCreate.
 * An upgrade rebuilds only the purchase log table, copying its rows through
 * PurchaseLogDaoImpl.selectAll, dropping and recreating the table, then reinserting each row
 * through insertLog, so no rows of the purchase log table are lost while the schema changes. The
 * second table is left untouched on upgrade.
 */
package com.milevo.mobill.api.internal;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.util.Logger;

import java.util.List;

class PurchaseLogDbHelper extends SQLiteOpenHelper
{
	PurchaseLogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		Logger.d("constructor() : database name = %s, version = %d", name, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Logger.d("onCreate() : database version = %d", db.getVersion());
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.d("onUpgrade() : database version = %d -> %d", oldVersion, newVersion);
		resyncDatabase(db);
	}

	private synchronized void createTables(SQLiteDatabase db)
	{
		createPurchaseLogTable(db);
		createActiveSearchUnconsumeTable(db);
	}

	/**
	 * Returns false when execSQL throws, and resyncDatabase uses that result to skip copying rows
	 * into a table that does not exist.
	 */
	private synchronized boolean createPurchaseLogTable(SQLiteDatabase db)
	{
		StringBuilder query = new StringBuilder();
		query.append("create table if not exists ").append(DBScheme.tablename.getName()).append(" ( ");
		// AUTOINCREMENT makes SQLite keep increasing the keys it hands out. insertLog depends on
		// this, because it never supplies primarykey.
		query.append(DBScheme.primarykey.name()).append(" ").append(DBScheme.primarykey.getType())
				.append(" PRIMARY KEY AUTOINCREMENT");
		query.append(", ");
		query.append(DBScheme.paymentseq.name()).append(" ").append(DBScheme.paymentseq.getType());
		query.append(", ");
		query.append(DBScheme.receipt.name()).append(" ").append(DBScheme.receipt.getType());
		query.append(", ");
		query.append(DBScheme.signature.name()).append(" ").append(DBScheme.signature.getType());
		query.append(", ");
		query.append(DBScheme.marketitemid.name()).append(" ").append(DBScheme.marketitemid.getType());
		query.append(", ");
		query.append(DBScheme.useridentifier.name()).append(" ").append(DBScheme.useridentifier.getType());
		query.append(", ");
		query.append(DBScheme.markettype.name()).append(" ").append(DBScheme.markettype.getType());
		query.append(", ");
		query.append(DBScheme.status.name()).append(" ").append(DBScheme.status.getType());
		query.append(", ");
		query.append(DBScheme.purchasetime.name()).append(" ").append(DBScheme.purchasetime.getType());
		query.append(");");

		try
		{
			Logger.d("QUERY=%s", query.toString());
			db.execSQL(query.toString());
		}
		catch (SQLException ex)
		{
			Logger.e(ex);
			return false;
		}

		return true;
	}

	private synchronized boolean createActiveSearchUnconsumeTable(SQLiteDatabase db)
	{
		StringBuilder query = new StringBuilder();
		query.append("create table if not exists ").append(DBScheme.table_activeSearchUnconsume.getName()).append(" ( ");

		query.append(DBScheme.activeSearchUnconsume_appId.getName()).append(" ")
				.append(DBScheme.activeSearchUnconsume_appId.getType());
		query.append(", ");

		query.append(DBScheme.activeSearchUnconsume_userId.getName()).append(" ")
				.append(DBScheme.activeSearchUnconsume_userId.getType());
		query.append(", ");

		query.append(DBScheme.activeSearchUnconsume_activeYn.getName()).append(" ")
				.append(DBScheme.activeSearchUnconsume_activeYn.getType());
		query.append(", ");

		// The composite key allows one row for each app id and user id pair, so a second insert
		// with the same pair is rejected.
		query.append("primary key (").append(DBScheme.activeSearchUnconsume_appId.getName()).append(", ")
				.append(DBScheme.activeSearchUnconsume_userId.getName()).append(")");

		query.append(");");

		try
		{
			Logger.d("QUERY=%s", query.toString());
			db.execSQL(query.toString());
		}
		catch (SQLException ex)
		{
			Logger.e(ex);
			return false;
		}

		return true;
	}

	private synchronized void resyncDatabase(SQLiteDatabase db)
	{
		Logger.d("Sync DataBase");
		// 1. Select ALL
		List<PurchaseLog> list = PurchaseLogDaoImpl.selectAll(db);
		String query = "DROP TABLE IF EXISTS " + DBScheme.tablename.getName();

		// 2. Drop Table
		try
		{
			Logger.d("QUERY=%s", query);
			db.execSQL(query);
		}
		catch (SQLException ex)
		{
			Logger.e(ex);
		}

		// 3. Create New Table - new schema
		if (createPurchaseLogTable(db) && list != null && list.size() > 0)
		{
			Logger.d("Copy purchaseLogs : " + list.size());
			// 4. Insert All
			for (PurchaseLog purchaseLog : list)
			{
				Logger.d("insert purchaseLog : " + purchaseLog.getPaymentSeq() + ", " + purchaseLog.getMarketItemId() + ", "
						+ purchaseLog.getUserSession().getUserId());
				PurchaseLogDaoImpl.insertLog(db, purchaseLog);
			}
		}
	}

}
