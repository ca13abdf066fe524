/*
 * Keeps campaign inbox data across two SQLite tables, pushcampaignsinbox and campaignsinbox, plus
 * a shared-preference timestamp of the last inbox update. Each database method opens its own
 * MmmManager.MmmDatabaseHelper from the manager's context, logs and swallows any exception, and
 * closes the helper in finally, so callers get a fallback value rather than an exception. Values
 * in the rd and vd columns are treated as seconds and multiplied by 1000 before they are compared
 * with millisecond values such as the stored timestamp.
 */
package com.draderen.library.mmm;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;

public class CampaignInboxStore implements Serializable
{
	private static final String MMM_SHARED_PREFERENCE_KEY = "MMMCampaign";

	/**
	 * Deletes the campaign's rows from both tables. It returns true once both deletes have run
	 * without throwing, even if no row matched, and false if an exception was logged.
	 */
	public static boolean removeCampaign(int campaignId) {
		boolean operationResult = false;
		SQLiteOpenHelper mmmDatabaseHelper = null;

		try {
			mmmDatabaseHelper = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
			SQLiteDatabase db = mmmDatabaseHelper.getWritableDatabase();

			db.delete("pushcampaignsinbox", "c_id = ?", new String[]{String.valueOf(campaignId)});
			db.delete("campaignsinbox", "c_id = ?", new String[]{String.valueOf(campaignId)});

			operationResult = true;
		} catch (Exception e) {
			Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
		} finally {
			if (mmmDatabaseHelper != null) {
				try {
					mmmDatabaseHelper.close();
				} catch(Exception e) {
					//ignored
				}
			}
		}

		return operationResult;
	}

	/**
	 * Copies the pushcampaignsinbox row for campaignId into campaignsinbox column by column,
	 * reading each value through the alias set in the query. With CONFLICT_REPLACE, a row that
	 * conflicts on a constraint is replaced instead of making the insert fail. If no row matches
	 * campaignId, nothing is written.
	 */
	public static void copyCampaignToInbox(int campaignId) {
		SQLiteOpenHelper mmmDatabaseHelper = null;

		try {
			mmmDatabaseHelper = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
			SQLiteDatabase db = mmmDatabaseHelper.getWritableDatabase();

			Cursor c = db.rawQuery("SELECT c.`c_id` as ci, c.`ct` as ct, c.`sm` as sm, c.`si` as si, c.`sd` as sd, c.`iu` as iu, c.`sbp` as sbp, c.`rd` as rd, c.`vd` as vd FROM pushcampaignsinbox as c WHERE c.`c_id` = ? ORDER BY c.`c_id` ASC", new String[]{String.valueOf(campaignId)});
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("c_id", c.getInt(c.getColumnIndex("ci")));
				values.put("ct", c.getString(c.getColumnIndex("ct")));
				values.put("sm", c.getString(c.getColumnIndex("sm")));
				values.put("si", c.getInt(c.getColumnIndex("si")));
				values.put("sd", c.getString(c.getColumnIndex("sd")));
				values.put("iu", c.getString(c.getColumnIndex("iu")));
				values.put("sbp", c.getInt(c.getColumnIndex("sbp")));
				values.put("rd", c.getLong(c.getColumnIndex("rd")));
				values.put("vd", c.getLong(c.getColumnIndex("vd")));

				//insert / update
				long insertedId = db.insertWithOnConflict("campaignsinbox", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// insertWithOnConflict returns -1 on failure; the failure is only logged, and the
				// loop goes on to any further rows.
				if (insertedId <= 0) {
					Log.e("MMM_LIBRARY", "Error inserting campaign");
				}
			}
			MmmManager.closeCursor(c);
		} catch (Exception e) {
			Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
		} finally {
			if (mmmDatabaseHelper != null) {
				try {
					mmmDatabaseHelper.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the largest validity span (vd minus rd) found in either table, in milliseconds. For
	 * example, a row with rd 100 and vd 3700 gives 3600 seconds, returned as 3,600,000. When
	 * neither table yields a positive span, which includes any database error, it returns the
	 * configured inbox push validity offset times 1000.
	 */
	public static long getMaxValidityMillis() {
		long maxValidityMillis = 0;
		int maxValidityTimeOffset = 0;
		SQLiteOpenHelper mmmDatabaseHelper = null;

		try {
			mmmDatabaseHelper = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
			SQLiteDatabase db = mmmDatabaseHelper.getReadableDatabase();


			//retrieve the largest validity offset (vd - rd) of the push inbox table
			int currentValidityTimeOffset = 0;
			Cursor c = db.rawQuery("SELECT MAX(vd - rd) as max_vo FROM pushcampaignsinbox", null);
			while (c.moveToNext()) {
				currentValidityTimeOffset = c.getInt(c.getColumnIndex("max_vo"));
				// The running maximum starts at 0 and is only ever raised, so zero or negative
				// spans never replace it and lead to the preference fallback.
				if (maxValidityTimeOffset < currentValidityTimeOffset) {
					maxValidityTimeOffset = currentValidityTimeOffset;
				}
			}
			MmmManager.closeCursor(c);

			//retrieve the largest validity offset (vd - rd) of the inbox campaigns table
			c = db.rawQuery("SELECT MAX(vd - rd) as max_vo FROM campaignsinbox", null);
			while (c.moveToNext()) {
				currentValidityTimeOffset = c.getInt(c.getColumnIndex("max_vo"));
				if (maxValidityTimeOffset < currentValidityTimeOffset) {
					maxValidityTimeOffset = currentValidityTimeOffset;
				}
			}
			MmmManager.closeCursor(c);

		} catch (Exception e) {
			Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
		} finally {
			if (mmmDatabaseHelper != null) {
				try {
					mmmDatabaseHelper.close();
				} catch (Exception e) {
				}
			}
		}

		maxValidityMillis = maxValidityTimeOffset;

		//no offset found in DB: fall back to the configured validity offset
		if (maxValidityMillis == 0) {
			long maxValidity = MmmPreferences.getInboxPushValidityTimeOffset(MmmManager.getInstance().getContext());
			maxValidityMillis = maxValidity * 1000L; //transform in millis
		} else {
			maxValidityMillis *= 1000;
		}

		return maxValidityMillis;
	}

	/**
	 * Delegates to saveLastUpdatedTimestamp, so both methods write the same preference key.
	 */
	public static void setLastUpdatedTimestamp(long timestamp) {
		//keep timestamp and set as last update
		saveLastUpdatedTimestamp(timestamp);
	}

	/**
	 * Returns 0 when no timestamp has been saved yet, and computeLastUpdateTime treats that as a
	 * first inbox request.
	 */
	public static long getLastUpdatedTimestamp() {
		long timestamp = 0;

		SharedPreferences sharedPref = MmmManager.getInstance().getContext().getSharedPreferences(MMM_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		timestamp = sharedPref.getLong("lastUpdatedInboxMessageTimestamp", 0);

		return timestamp;
	}

	/**
	 * Returns the later of the stored timestamp and the newest rd in either table converted to
	 * milliseconds. For example, a stored value of 900,000 and a max rd of 1000 give
	 * max(1,000,000, 900,000) = 1,000,000.
	 */
	public static long computeLastUpdateTime() {
		long updateTime = 0;

		//the lastUpdateTime is the highest between the preference "lastUpdatedInboxMessageTimestamp" and the highest rd of the inbox DB rows
		long preferenceUpdatedTime = getLastUpdatedTimestamp();

		if (preferenceUpdatedTime == 0) {
			// On the first call it flags the first inbox request and persists a default of 365
			// days (31,536,000,000 ms) before now, so later calls find a non-zero value and skip
			// this branch.
			MmmPreferences.setFirstInboxRequest(MmmManager.getInstance().getContext(), true);
			preferenceUpdatedTime = System.currentTimeMillis() - 31536000000L;
			setLastUpdatedTimestamp(preferenceUpdatedTime);
		}

		long databaseUpdatedTime = 0;
		int maxRd = 0;

		SQLiteOpenHelper mmmDatabaseHelper = null;

		try {
			mmmDatabaseHelper = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
			SQLiteDatabase db = mmmDatabaseHelper.getReadableDatabase();

			//retrieve max rd value of the push inbox table
			int currentRd = 0;
			Cursor c = db.rawQuery("SELECT MAX(rd) as max_rd FROM pushcampaignsinbox", null);
			while (c.moveToNext()) {
				currentRd = c.getInt(c.getColumnIndex("max_rd"));
				if (maxRd < currentRd) {
					maxRd = currentRd;
				}
			}
			MmmManager.closeCursor(c);

			//retrieve max rd value of the inbox campaigns table
			c = db.rawQuery("SELECT MAX(rd) as max_rd FROM campaignsinbox", null);
			while (c.moveToNext()) {
				currentRd = c.getInt(c.getColumnIndex("max_rd"));
				if (maxRd < currentRd) {
					maxRd = currentRd;
				}
			}
			MmmManager.closeCursor(c);

		} catch (Exception e) {
			Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
		} finally {
			if (mmmDatabaseHelper != null) {
				try {
					mmmDatabaseHelper.close();
				} catch (Exception e) {
				}
			}
		}

		// If the database work threw, maxRd stays 0 and the stored or default timestamp is
		// returned.
		databaseUpdatedTime = maxRd * 1000L;

		updateTime = Math.max(databaseUpdatedTime, preferenceUpdatedTime);

		return updateTime;
	}

	/**
	 * commit() writes synchronously, so the call blocks until the preference file has been
	 * updated.
	 */
	public static void saveLastUpdatedTimestamp(long timestamp) {
		SharedPreferences sharedPref = MmmManager.getInstance().getContext().getSharedPreferences(MMM_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);;
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong("lastUpdatedInboxMessageTimestamp", timestamp);
		editor.commit();
	}


}
