/*
 * Stores song download records, each covering a main audio file and an accompaniment, in one
 * SQLite table whose rows are found by a unique audio_id text column. saveItem flattens a
 * DownloadItem into upsertSong, which updates the row with that audio_id or inserts a new one. The
 * single-column updaters and deleteSong also select rows by audio_id. querySongsByAudioId maps
 * rows back into DownloadItem objects, and querySongs uses it to return every row. The nested
 * helper creates the version 9 schema and rebuilds older tables; backupDatabase copies the
 * database file into the app cache directory.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongStore {

	/**
	 * The single helper every method goes through to reach the database; SQLiteOpenHelper caches
	 * the open connection until close() is called.
	 */
	private SongDbHelper dbHelper;

	/**
	 * Table name shared by every query below and by the helper's CREATE, RENAME and INSERT
	 * statements.
	 */
	private static final String tbl_song = "svapp_song";

	/**
	 * Used both to open the database and to build the on-disk path that backupDatabase copies, so
	 * both always point at the same file.
	 */
	private static final String db_songs_filename = "svapp_song.db";

	/**
	 * SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
	 * getWritableDatabase call, so constructing the store touches no file.
	 */
	public SongStore(Context context) {
		dbHelper = new SongDbHelper(context);
	}

	/**
	 * getAudioId is passed twice, as song_id and as audio_id, so both columns receive the same
	 * value; only audio_id decides whether upsertSong updates or inserts.
	 */
	public void saveItem(DownloadItem item) {
		upsertSong(item.getName(), // name,
				item.getFileSize(), // size,
				item.getDownloadedBytes(), // progress,
				item.getHash(), // hash,
				item.getPath(), // path,
				item.getStatus(), // status,
				item.getDuration(), // duration,
				item.getBitRate(), // bitrate
				item.getSinger(), // singer
				item.getDisplayName(), // display_name,
				item.getAudioId(), // song_id
				item.getMultiTrack(), // multi track
				item.getAccompanyHash(), // accompany hash
				item.getAccompanyUrl(), // accompany url
				item.getAudioId(), // audio_id
				item.getAudioSource(), // audio_source
				item.getAccompanyStatus(), // accompany status
				item.getAccompanyPath(), // accompany path
				item.getAccompanyFileSize(), // accompany size
				item.getAccompanyDownloadedBytes(), // accompany progress
				item.getHighStartTime(), // highStartTime
				item.getHighEndTime()); // highEndTime
	}

	/**
	 * Only positive ints and non-empty strings are put into the values. On update, a zero,
	 * negative, null or empty argument leaves the existing column as it is; on insert, that column
	 * stays NULL. For example, size 5000 with progress 0 on a row holding progress 3000 writes
	 * size 5000 and keeps progress 3000. A column therefore can't be reset to 0 here; updateStatus
	 * and updateAccompanyStatus write any value.
	 */
	public void upsertSong(String name, int size, int progress, String hash,
			String path, int status, int duration, int bitrate, String singer,
			String display_name, String song_id, int multi_track,
			String accompany_hash, String accompany_url, String audio_id,
			int audio_source, int accompany_status, String accompany_path,
			int accompany_size, int accompany_progress, int highStartTime,
			int highEndTime) {
		ContentValues values = new ContentValues();
		DebugLog.debugTag("wuhq", "*************开始插入或修改数据*************");
		if (!TextUtils.isEmpty(name)) {
			DebugLog.debugTag("wuhq", "name:" + name);
			values.put("name", name);
		}
		if (size > 0) {
			DebugLog.debugTag("wuhq", "size:" + size);
			values.put("size", size);
		}
		if (progress > 0) {
			values.put("progress", progress);
		}
		if (!TextUtils.isEmpty(path)) {
			DebugLog.debugTag("wuhq", "path:" + path);
			values.put("path", path);
		}
		if (duration > 0) {
			values.put("duration", duration);
		}
		if (bitrate > 0) {
			values.put("bitRate", bitrate);
		}
		if (!TextUtils.isEmpty(singer)) {
			DebugLog.debugTag("wuhq", "singer:" + singer);
			values.put("singer", singer);
		}
		if (!TextUtils.isEmpty(display_name)) {
			DebugLog.debugTag("wuhq", "display:" + display_name);
			values.put("display_name", display_name);
		}
		if (!TextUtils.isEmpty(song_id)) {
			values.put("song_id", song_id);
		}
		if (!TextUtils.isEmpty(accompany_hash)) {
			DebugLog.debugTag("wuhq", "accompanyHash:" + accompany_hash);
			values.put("accompany_hash", accompany_hash);
		}
		if (!TextUtils.isEmpty(accompany_url)) {
			values.put("accompany_url", accompany_url);
		}
		if (accompany_status > 0) {
			values.put("accompany_status", accompany_status);
		}
		if (!TextUtils.isEmpty(accompany_path)) {
			values.put("accompany_path", accompany_path);
		}
		if (accompany_size > 0) {
			values.put("accompany_size", accompany_size);
		}
		if (accompany_progress > 0) {
			values.put("accompany_progress", accompany_progress);
		}
		if (!TextUtils.isEmpty(audio_id)) {
			values.put("audio_id", audio_id);
		}
		if (audio_source > 0) {
			values.put("audio_source", audio_source);
		}
		if (!TextUtils.isEmpty(hash)) {
			DebugLog.debugTag("wuhq", "hash:" + hash);
			values.put("hash", hash);
		}
		if (status > 0) {
			DebugLog.debugTag("wuhq", "status:" + status);
			values.put("status", status);
		}
		if (multi_track > 0) {
			values.put("multi_track", multi_track);
		}
		if (highStartTime > 0) {
			values.put("high_start_time", highStartTime);
		}
		if (highEndTime > 0) {
			values.put("high_end_time", highEndTime);
		}
		DebugLog.debugTag("wuhq", "*************结束插入或修改数据*************");
		// A null audio_id skips the lookup, so control reaches insert with no audio_id column set.
		// SQLite's UNIQUE constraint lets any number of NULL audio_id rows exist.
		Cursor mCursor = audio_id == null ? null : dbHelper.getReadableDatabase().query(tbl_song, null,
				"audio_id=?", new String[] { audio_id }, null, null, null);
		// The cursor only answers whether a matching row exists, and it is closed before the write
		// so no read cursor stays open.
		boolean has_data = (mCursor != null && mCursor.getCount() > 0);
		if (mCursor != null) {
			mCursor.close();
		}
		// An existing row is changed in place with only the collected columns. Otherwise a new row
		// is inserted, and SQLiteDatabase.insert reports a UNIQUE conflict by returning -1, which
		// is ignored here.
		if (has_data) {
			dbHelper.getWritableDatabase().update(tbl_song, values,
					"audio_id=?", new String[] { audio_id });
		} else {
			dbHelper.getWritableDatabase().insert(tbl_song, null, values);
		}
	}

	/**
	 * 更新高潮时间
	 * 
	 * @param audioId
	 * @param start_time
	 * @param end_time
	 */
	public int updateHighTime(String audioId, int start_time, int end_time) {
		// Negative times are clamped to 0, so start -500 and end 30000 are stored as 0 and 30000.
		// Unlike upsertSong, 0 is written, which lets this method clear both times. It returns the
		// number of rows changed: 0 when no row has this audio_id, otherwise 1 because audio_id is
		// UNIQUE.
		ContentValues cv = new ContentValues();
		cv.put("high_start_time", Math.max(0, start_time));
		cv.put("high_end_time", Math.max(0, end_time));
		return dbHelper.getWritableDatabase().update(tbl_song, cv,
				"audio_id=?", new String[] { audioId });
	}

	/**
	 * 更新状态
	 * 
	 * @param audioId
	 * @param newStatus
	 */
	public void updateStatus(String audioId, int newStatus) {
		ContentValues values = new ContentValues();
		// Any value is written, including 0, which upsertSong would drop.
		values.put("status", newStatus);
		dbHelper.getWritableDatabase().update(tbl_song, values, "audio_id=?",
				new String[] { audioId });
	}

	/**
	 * 更新伴奏状态
	 * 
	 * @param audioId
	 * @param newStatus
	 */
	public void updateAccompanyStatus(String audioId, int newStatus) {
		ContentValues values = new ContentValues();
		// Only the accompaniment status column changes; the main status is left as it is.
		values.put("accompany_status", newStatus);
		dbHelper.getWritableDatabase().update(tbl_song, values, "audio_id=?",
				new String[] { audioId });
	}

	/**
	 * 删除song信息
	 * 
	 * @param audioId
	 */
	public int deleteSong(String audioId) {
		// Returns the number of rows removed, 0 when nothing matched.
		return dbHelper.getWritableDatabase().delete(tbl_song, "audio_id=?",
				new String[] { audioId });
	}

	/**
	 * 根据audioId查询song
	 * 
	 * @param audioId
	 */
	public List<DownloadItem> querySongsByAudioId(String audioId) {

		List<DownloadItem> list = new ArrayList<DownloadItem>();

		Cursor csor = null;
		// A null or empty id runs the query without a selection and returns all rows; querySongs
		// depends on this.
		if (TextUtils.isEmpty(audioId)) {
			csor = dbHelper.getReadableDatabase().query(tbl_song, null, null,
					null, null, null, null);
		} else {
			csor = dbHelper.getReadableDatabase().query(tbl_song, null,
					"audio_id=?", new String[] { audioId }, null, null, null);
		}
		// Column indices are looked up once, before the loop. getColumnIndex returns -1 for a
		// column the table lacks, and the >= 0 checks from multi_track onward fall back to 0 or ""
		// in that case. The first eleven columns are read without such a check.
		int col_name = csor.getColumnIndex("name");
		int col_size = csor.getColumnIndex("size");
		int col_progress = csor.getColumnIndex("progress");
		int col_hash = csor.getColumnIndex("hash");
		int col_path = csor.getColumnIndex("path");
		int col_status = csor.getColumnIndex("status");
		int col_duration = csor.getColumnIndex("duration");
		int col_bitrate = csor.getColumnIndex("bitRate");
		int col_singer = csor.getColumnIndex("singer");
		int col_display = csor.getColumnIndex("display_name");
		int col_song_id = csor.getColumnIndex("song_id");
		int col_multi_track = csor.getColumnIndex("multi_track");
		int col_sing_time = csor.getColumnIndex("sing_time");
		int col_sing_count = csor.getColumnIndex("sing_count");
		int col_accompany_hash = csor
				.getColumnIndex("accompany_hash");
		int col_accompany_url = csor
				.getColumnIndex("accompany_url");
		int col_audio_id = csor.getColumnIndex("audio_id");
		int col_audio_source = csor
				.getColumnIndex("audio_source");
		int col_accompany_status = csor
				.getColumnIndex("accompany_status");
		int col_accompany_path = csor
				.getColumnIndex("accompany_path");
		int col_accompany_size = csor
				.getColumnIndex("accompany_size");
		int col_accompany_progress = csor
				.getColumnIndex("accompany_progress");
		int col_high_start_time = csor
				.getColumnIndex("high_start_time");
		int col_high_end_time = csor
				.getColumnIndex("high_end_time");
		// moveToFirst is false for an empty result, so the list comes back empty. Otherwise the
		// do-while visits each row exactly once, stopping when moveToNext leaves the cursor past
		// the last row.
		if (csor.moveToFirst()) {
			do {
				DownloadItem item = new DownloadItem();
				item.setName(csor.getString(col_name));
				item.setFileSize(csor.getInt(col_size));
				item.setDownloadedBytes(csor.getInt(col_progress));
				item.setHash(csor.getString(col_hash));
				item.setPath(csor.getString(col_path));
				item.setStatus(csor.getInt(col_status));
				item.setDuration(csor.getInt(col_duration));
				item.setSinger(csor.getString(col_singer));
				item.setDisplayName(csor.getString(col_display));
				item.setBitRate(csor.getInt(col_bitrate));
				// This value is replaced a few lines later by the audio_id column, or by "" when
				// that column is absent, so song_id never ends up in the item's audio id.
				item.setAudioId(csor.getString(col_song_id));
				item.setMultiTrack(col_multi_track >= 0 ? csor.getInt(col_multi_track) : 0);
				// No method in this class writes sing_time or sing_count; their values come only
				// from the migration defaults or from other writers of this file.
				item.setSingTime(col_sing_time >= 0 ? csor.getLong(col_sing_time) : 0);
				item.setSingCount(col_sing_count >= 0 ? csor.getInt(col_sing_count) : 0);
				item.setAccompanyHash(col_accompany_hash >= 0 ? csor
						.getString(col_accompany_hash) : "");
				item.setAccompanyUrl(col_accompany_url >= 0 ? csor
						.getString(col_accompany_url) : "");
				item.setAudioId(col_audio_id >= 0 ? csor.getString(col_audio_id) : "");
				item.setAudioSource(col_audio_source >= 0 ? csor.getInt(col_audio_source)
						: 0);
				item.setAccompanyStatus(col_accompany_status >= 0 ? csor
						.getInt(col_accompany_status) : 0);
				item.setAccompanyPath(col_accompany_path >= 0 ? csor
						.getString(col_accompany_path) : "");
				item.setAccompanyFileSize(col_accompany_size >= 0 ? csor
						.getInt(col_accompany_size) : 0);
				item.setAccompanyDownloadedBytes(col_accompany_progress >= 0 ? csor
						.getInt(col_accompany_progress) : 0);
				item.setHighStartTime(col_high_start_time >= 0 ? csor
						.getInt(col_high_start_time) : 0);
				item.setHighEndTime(col_high_end_time >= 0 ? csor.getInt(col_high_end_time)
						: 0);
				list.add(item);
				csor.moveToNext();
			} while (!csor.isAfterLast());
		}
		// An exception while closing is swallowed so the list built so far is still returned.
		try {
			csor.close();
		} catch (Exception e) {

		}
		return list;
	}

	public static void backupDatabase() {
		String packName = FxApplication.appContext.getPackageName();
		String app_path = "/data/data/" + packName;
		String databasePath = app_path + "/databases/" + db_songs_filename;
		String targetPath = CacheDirUtil.getCacheDir(FxApplication.appContext).getPath();
		File saveFile = new File(targetPath, db_songs_filename);
		FileUtils2.deleteFile(saveFile);
		FileUtils2.copyFile(databasePath, targetPath + "/" + db_songs_filename);
	}

	/**
	 * 查询所有的songs
	 */
	public List<DownloadItem> querySongs() {
		// Passing null selects every row, as handled in querySongsByAudioId.
		return querySongsByAudioId(null);
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Close errors are swallowed. A later call on this store makes SQLiteOpenHelper open the
		// database again.
		try {
			dbHelper.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Creates the table on first open, and on a version change runs exactly one rebuild branch
	 * that takes the stored table straight to the version 9 layout.
	 */
	private static class SongDbHelper extends SQLiteOpenHelper {

		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. Each
		 * older version needs its own branch there, because the branches don't chain.
		 */
		private final static int VERSION = 9;

		public SongDbHelper(Context context) {
			super(context, db_songs_filename, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table is dropped first so that creation succeeds even if a table of this name
			// already exists.
			db.execSQL("DROP TABLE IF EXISTS " + tbl_song);
			// audio_id UNIQUE is the key that every update, delete and single-row query selects
			// on. song_id has INTEGER affinity, so a numeric text id passed in by upsertSong is
			// stored as an integer and read back by getString as decimal text.
			db.execSQL("CREATE TABLE "
					+ tbl_song
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT, "
					+ "size INTEGER, "
					+ "progress INTEGER, "
					+ "hash VARCHAR, "
					+ "path TEXT, "
					+ "duration INTEGER, "
					+ "bitRate INTEGER, "
					+ "singer TEXT, "
					+ "display_name TEXT, "
					+ "status INTEGER, "
					+ "song_id INTEGER, "
					+ "multi_track INTEGER, "
					+ "sing_time INTEGER, "
					+ "sing_count INTEGER, "
					+ "accompany_hash TEXT, "
					+ "accompany_url TEXT, "
					+ "audio_id TEXT UNIQUE, "
					+ "audio_source INTEGER, "
					+ "accompany_status INTEGER, "
					+ "accompany_path TEXT, "
					+ "accompany_size INTEGER, "
					+ "accompany_progress INTEGER, "
					+ "high_start_time INTEGER, "
					+ "high_end_time INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each branch renames the old table, creates the current layout, copies rows with
			// defaults for columns the old layout lacked, and drops the temp table. Only stored
			// versions 3 through 8 match a branch; for any other version no statement runs, yet
			// the database is still marked as version 9.
			if (oldVersion == 3) {
				db.beginTransaction();
				// The old rows sit under this name while the new table is created with the real
				// name, so the copy can read from one and write to the other.
				String tempTable = tbl_song + "_temp";
				db.execSQL("ALTER TABLE " + tbl_song + " RENAME TO " + tempTable
						+ ";");
				db.execSQL("CREATE TABLE "
						+ tbl_song
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, "
						+ "size INTEGER, "
						+ "progress INTEGER, "
						+ "hash VARCHAR, "
						+ "path TEXT, "
						+ "duration INTEGER, "
						+ "bitRate INTEGER, "
						+ "singer TEXT, "
						+ "display_name TEXT, "
						+ "status INTEGER, "
						+ "song_id INTEGER, "
						+ "multi_track INTEGER, "
						+ "sing_time INTEGER, "
						+ "sing_count INTEGER, "
						+ "accompany_hash TEXT, "
						+ "accompany_url TEXT, "
						+ "audio_id TEXT UNIQUE, "
						+ "audio_source INTEGER, "
						+ "accompany_status INTEGER, "
						+ "accompany_path TEXT, "
						+ "accompany_size INTEGER, "
						+ "accompany_progress INTEGER, "
						+ "high_start_time INTEGER, "
						+ "high_end_time INTEGER);");
				// INSERT ... SELECT without a column list matches values to the new table's
				// columns by position. The first four literal 0s land in song_id, multi_track, sing_time
				// and sing_count, so reordering the CREATE TABLE columns would shift every copied
				// value.
				db.execSQL("INSERT INTO "
						+ tbl_song
						+ " SELECT _id, name, size, progress, hash, path, duration, "
						+ "bitRate, singer, display_name, status, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, 0, 0, 0, 0 FROM "
						+ tempTable + ";");
				// The temp table is dropped only after its rows are copied, so the next upgrade
				// can reuse the same temp name.
				db.execSQL("DROP TABLE IF EXISTS " + tempTable);
				// Marking success before endTransaction commits the rename, create, copy and drop
				// together; without it, endTransaction would roll all four back.
				db.setTransactionSuccessful();
				db.endTransaction();
			} else if (oldVersion == 4) {
				db.beginTransaction();
				String tempTable = tbl_song + "_temp";
				db.execSQL("ALTER TABLE " + tbl_song + " RENAME TO " + tempTable
						+ ";");
				db.execSQL("CREATE TABLE "
						+ tbl_song
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, "
						+ "size INTEGER, "
						+ "progress INTEGER, "
						+ "hash VARCHAR, "
						+ "path TEXT, "
						+ "duration INTEGER, "
						+ "bitRate INTEGER, "
						+ "singer TEXT, "
						+ "display_name TEXT, "
						+ "status INTEGER, "
						+ "song_id INTEGER, "
						+ "multi_track INTEGER, "
						+ "sing_time INTEGER, "
						+ "sing_count INTEGER, "
						+ "accompany_hash TEXT, "
						+ "accompany_url TEXT, "
						+ "audio_id TEXT UNIQUE, "
						+ "audio_source INTEGER, "
						+ "accompany_status INTEGER, "
						+ "accompany_path TEXT, "
						+ "accompany_size INTEGER, "
						+ "accompany_progress INTEGER, "
						+ "high_start_time INTEGER, "
						+ "high_end_time INTEGER);");
				// Version 4 rows keep their song_id. Every later column gets 0 or NULL, including
				// audio_id, so these rows can't be reached by the audio_id-based updates or
				// deletes, only by the query for all rows.
				db.execSQL("INSERT INTO "
						+ tbl_song
						+ " SELECT _id, name, size, progress, hash, path, duration, "
						+ "bitRate, singer, display_name, status, song_id, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, 0, 0, 0, 0 FROM "
						+ tempTable + ";");
				db.execSQL("DROP TABLE IF EXISTS " + tempTable);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else if (oldVersion == 5) {
				db.beginTransaction();
				String tempTable = tbl_song + "_temp";
				db.execSQL("ALTER TABLE " + tbl_song + " RENAME TO " + tempTable
						+ ";");
				db.execSQL("CREATE TABLE "
						+ tbl_song
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, "
						+ "size INTEGER, "
						+ "progress INTEGER, "
						+ "hash VARCHAR, "
						+ "path TEXT, "
						+ "duration INTEGER, "
						+ "bitRate INTEGER, "
						+ "singer TEXT, "
						+ "display_name TEXT, "
						+ "status INTEGER, "
						+ "song_id INTEGER, "
						+ "multi_track INTEGER, "
						+ "sing_time INTEGER, "
						+ "sing_count INTEGER, "
						+ "accompany_hash TEXT, "
						+ "accompany_url TEXT, "
						+ "audio_id TEXT UNIQUE, "
						+ "audio_source INTEGER, "
						+ "accompany_status INTEGER, "
						+ "accompany_path TEXT, "
						+ "accompany_size INTEGER, "
						+ "accompany_progress INTEGER, "
						+ "high_start_time INTEGER, "
						+ "high_end_time INTEGER);");
				// Version 5 rows also keep multi_track and accompany_hash. audio_id is still NULL
				// after the copy.
				db.execSQL("INSERT INTO "
						+ tbl_song
						+ " SELECT _id, name, size, progress, hash, path, duration, "
						+ "bitRate, singer, display_name, status, song_id, multi_track, 0, 0, accompany_hash, NULL, NULL, 0, 0, NULL, 0, 0, 0, 0 FROM "
						+ tempTable + ";");
				db.execSQL("DROP TABLE IF EXISTS " + tempTable);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else if (oldVersion == 6) {
				db.beginTransaction();
				String tempTable = tbl_song + "_temp";
				db.execSQL("ALTER TABLE " + tbl_song + " RENAME TO " + tempTable
						+ ";");
				db.execSQL("CREATE TABLE "
						+ tbl_song
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, "
						+ "size INTEGER, "
						+ "progress INTEGER, "
						+ "hash VARCHAR, "
						+ "path TEXT, "
						+ "duration INTEGER, "
						+ "bitRate INTEGER, "
						+ "singer TEXT, "
						+ "display_name TEXT, "
						+ "status INTEGER, "
						+ "song_id INTEGER, "
						+ "multi_track INTEGER, "
						+ "sing_time INTEGER, "
						+ "sing_count INTEGER, "
						+ "accompany_hash TEXT, "
						+ "accompany_url TEXT, "
						+ "audio_id TEXT UNIQUE, "
						+ "audio_source INTEGER, "
						+ "accompany_status INTEGER, "
						+ "accompany_path TEXT, "
						+ "accompany_size INTEGER, "
						+ "accompany_progress INTEGER, "
						+ "high_start_time INTEGER, "
						+ "high_end_time INTEGER);");
				// Version 6 rows also keep accompany_url. audio_id is still NULL after the copy.
				db.execSQL("INSERT INTO "
						+ tbl_song
						+ " SELECT _id, name, size, progress, hash, path, duration, "
						+ "bitRate, singer, display_name, status, song_id, multi_track, 0, 0, accompany_hash, accompany_url, NULL, 0, 0, NULL, 0, 0, 0, 0 FROM "
						+ tempTable + ";");
				db.execSQL("DROP TABLE IF EXISTS " + tempTable);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else if (oldVersion == 7) {
				db.beginTransaction();
				String tempTable = tbl_song + "_temp";
				db.execSQL("ALTER TABLE " + tbl_song + " RENAME TO " + tempTable
						+ ";");
				db.execSQL("CREATE TABLE "
						+ tbl_song
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, "
						+ "size INTEGER, "
						+ "progress INTEGER, "
						+ "hash VARCHAR, "
						+ "path TEXT, "
						+ "duration INTEGER, "
						+ "bitRate INTEGER, "
						+ "singer TEXT, "
						+ "display_name TEXT, "
						+ "status INTEGER, "
						+ "song_id INTEGER, "
						+ "multi_track INTEGER, "
						+ "sing_time INTEGER, "
						+ "sing_count INTEGER, "
						+ "accompany_hash TEXT, "
						+ "accompany_url TEXT, "
						+ "audio_id TEXT UNIQUE, "
						+ "audio_source INTEGER, "
						+ "accompany_status INTEGER, "
						+ "accompany_path TEXT, "
						+ "accompany_size INTEGER, "
						+ "accompany_progress INTEGER, "
						+ "high_start_time INTEGER, "
						+ "high_end_time INTEGER);");
				// Version 7 rows keep everything from audio_id through accompany_progress; only
				// high_start_time and high_end_time, which the old layout lacked, start at 0.
				db.execSQL("INSERT INTO "
						+ tbl_song
						+ " SELECT _id, name, size, progress, hash, path, duration, "
						+ "bitRate, singer, display_name, status, song_id, multi_track, 0, 0, accompany_hash, accompany_url, "
						+ "audio_id, audio_source, accompany_status, accompany_path, accompany_size, accompany_progress, 0, 0 FROM "
						+ tempTable + ";");
				db.execSQL("DROP TABLE IF EXISTS " + tempTable);
				db.setTransactionSuccessful();
				db.endTransaction();
			}else if (oldVersion == 8) {
				db.beginTransaction();
				String tempTable = tbl_song + "_temp";
				db.execSQL("ALTER TABLE " + tbl_song + " RENAME TO " + tempTable
						+ ";");
				db.execSQL("CREATE TABLE "
						+ tbl_song
						+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, "
						+ "size INTEGER, "
						+ "progress INTEGER, "
						+ "hash VARCHAR, "
						+ "path TEXT, "
						+ "duration INTEGER, "
						+ "bitRate INTEGER, "
						+ "singer TEXT, "
						+ "display_name TEXT, "
						+ "status INTEGER, "
						+ "song_id INTEGER, "
						+ "multi_track INTEGER, "
						+ "sing_time INTEGER, "
						+ "sing_count INTEGER, "
						+ "accompany_hash TEXT, "
						+ "accompany_url TEXT, "
						+ "audio_id TEXT UNIQUE, "
						+ "audio_source INTEGER, "
						+ "accompany_status INTEGER, "
						+ "accompany_path TEXT, "
						+ "accompany_size INTEGER, "
						+ "accompany_progress INTEGER, "
						+ "high_start_time INTEGER, "
						+ "high_end_time INTEGER);");
				// The copy list is the same as for version 7, so high_start_time and high_end_time
				// are set to 0 rather than copied, and any times stored under version 8 are lost.
				db.execSQL("INSERT INTO "
						+ tbl_song
						+ " SELECT _id, name, size, progress, hash, path, duration, "
						+ "bitRate, singer, display_name, status, song_id, multi_track, 0, 0, accompany_hash, accompany_url, "
						+ "audio_id, audio_source, accompany_status, accompany_path, accompany_size, accompany_progress, 0, 0 FROM "
						+ tempTable + ";");
				db.execSQL("DROP TABLE IF EXISTS " + tempTable);
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// The SQLiteOpenHelper default throws an SQLiteException, so opening a database file
			// from a higher version fails instead of being rebuilt.
			super.onDowngrade(db, oldVersion, newVersion);
		}
	}
}
