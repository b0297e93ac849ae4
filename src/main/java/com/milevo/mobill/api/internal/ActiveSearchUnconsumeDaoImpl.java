/*
 * Keeps one activeYn string per appId and userId pair in a local SQLite table reached through
 * RepositoryMaster. Each of the insert, update and find methods opens the database, runs one
 * statement, logs and swallows any exception, and closes the database in finally. Callers
 * therefore see a failure only as an unchanged table or a null result. If RepositoryMaster.open
 * was never called, getDatabase returns null and the resulting exception is logged like any other.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.ActiveSearchUnconsume;
import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.util.Logger;

import java.util.List;

class ActiveSearchUnconsumeDaoImpl implements ActiveSearchUnconsumeDao {

    @Override
    public void insert(long appId, String userId, String active) {
        SQLiteDatabase db = null;

        try {
            db = RepositoryMaster.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DBScheme.activeSearchUnconsume_appId.getName(), appId);
            cv.put(DBScheme.activeSearchUnconsume_userId.getName(), userId);
            cv.put(DBScheme.activeSearchUnconsume_activeYn.getName(), active);

            // insertOrThrow raises an exception on failure instead of returning -1, so the catch
            // below logs the cause.
            db.insertOrThrow(DBScheme.table_activeSearchUnconsume.getName(), null, cv);
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }

    @Override
    public void updateActiveYn(long appId, String userId, String active) {
        SQLiteDatabase db = null;

        try {
            db = RepositoryMaster.getDatabase();
            StringBuilder sb = new StringBuilder();
            ContentValues cv = new ContentValues();
            // appId is a long and is written straight into the clause, while userId is bound
            // through the placeholder; for appId 7 the clause reads "<appId column> = 7 and
            // <userId column> = ?".
            sb.append(DBScheme.activeSearchUnconsume_appId.getName()).append(" = ").append(appId)
                    .append(" and ").append(DBScheme.activeSearchUnconsume_userId.getName())
                    .append(" = ?");

            cv.put(DBScheme.activeSearchUnconsume_activeYn.getName(), active);
            // This line only builds readable text for the log; the statement that runs binds
            // userId separately below.
            Logger.d("QUERY = update " + DBScheme.table_activeSearchUnconsume.getName() + " set "
                    + DBScheme.activeSearchUnconsume_activeYn.getName() + " = '"
                    + cv.get(DBScheme.activeSearchUnconsume_activeYn.getName()) + "'" + " where "
                    + sb.toString());
            // No row matches when the pair is absent, and then nothing is inserted; the helper's
            // updateActive and updateNonActive read first and insert in that case.
            db.update(DBScheme.table_activeSearchUnconsume.getName(), cv, sb.toString(), new String[] {userId});
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            RepositoryMaster.close(db);
        }
    }

    @Override
    public String findActiveYn(long appId, String userId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String activeYn = null;

        try {
            StringBuilder sb = new StringBuilder();

            db = RepositoryMaster.getDatabase();

            sb.append("select * from " + DBScheme.table_activeSearchUnconsume.getName() + " ");
            sb.append("where ").append(DBScheme.activeSearchUnconsume_appId.getName())
                    .append(" = ").append(appId).append(" and ")
                    .append(DBScheme.activeSearchUnconsume_userId.getName()).append(" = ?;");

            Logger.d("QUERY = %s", sb.toString());

            // The one selection argument fills the single ? in the query, so userId is never
            // concatenated into the SQL.
            cursor = db.rawQuery(sb.toString(), new String[] {userId});

            Logger.d("getActiveYn(code), count = %d", cursor.getCount());
            // When several rows match, only the first row's value is read. Index 2 depends on the
            // column order that select * returns, so reordering the table's columns changes what
            // is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // third column holds activeYn
                activeYn = cursor.getString(2);
            }
        } catch (Exception e) {
            Logger.e(e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            RepositoryMaster.close(db);
        }

        // The result is null when no row matches, when any exception occurred, or when the stored
        // value itself is null.
        return activeYn;
    }

    @Override
    public long insertOrUpdate(ActiveSearchUnconsume dto) {
        return 0;
    }

    @Override
    public void insertOrUpdateAll(List<ActiveSearchUnconsume> dtos) {
    }

}
