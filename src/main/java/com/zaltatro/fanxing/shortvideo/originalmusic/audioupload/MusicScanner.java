/*
 * Builds one shared in-memory list of local audio files from the MediaStore, held by a lazily
 * created singleton. scanAllSongs empties the list and path map, then queries MP3 and M4A rows. It
 * keeps rows whose file exists and whose name passes SortUtil.isAudioFile, sorts them by index
 * letter, and then starts a media scan of the external storage root. When that scan completes,
 * querySongs queries all audio under the root and merges it in: a known path replaces its entry in
 * place, and a new path is appended. Both passes sort again and rebuild pathIndexMap, so its
 * values match list positions, and all list and map changes happen under lock.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.audioupload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;
import com.zaltatro.fanxing.shortvideo.originalmusic.sort.MusicLetterComparator;
import com.zaltatro.fanxing.shortvideo.originalmusic.sort.PinyinUtil;
import com.zaltatro.fanxing.shortvideo.originalmusic.sort.SortUtil;
import com.zaltatro.fanxing.shortvideo.utils.TimeFormatter;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 扫描本地音乐
 */
public class MusicScanner {

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile MusicScanner instance;
    private ArrayList<MusicEntity> musicList = new ArrayList<>();
    /**
     * Guards musicList and pathIndexMap, and every write to either happens while holding it.
     */
    private Object lock = new Object();
    /**
     * Maps a file path to its position in musicList, and querySongs uses it to find rows already
     * in the list.
     */
    private HashMap<String, Integer> pathIndexMap = new HashMap<>();

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MusicScanner getInstance() {
        if (instance == null) {
            synchronized (MusicScanner.class) {
                if (instance == null) {
                    instance = new MusicScanner();
                }
            }
        }
        return instance;
    }


    /**
     * The MediaStore query runs on the calling thread, and the results of this call replace,
     * rather than add to, those of any earlier scan.
     */
    public void scanAllSongs(final Context context) {
        DebugLog.infoTag("ScanMusicManager","start getAllSongs");
        synchronized (lock) {
            if (musicList != null) {
                musicList.clear();
            }
            if (pathIndexMap != null) {
                pathIndexMap.clear();
            }
        }
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            // Two placeholders are bound in order from selectionArgs, so only rows whose MIME type
            // is "audio/mpeg" or "audio/mp4a-latm" are returned.
            String selection = MediaStore.Audio.Media.MIME_TYPE + "=?" + " or " + MediaStore.Audio.Media.MIME_TYPE +"=?";
            String[] selectionArgs = {"audio/mpeg","audio/mp4a-latm" };
            // The projection order fixes the indexes read below: 0 _ID, 1 display name, 2 title, 3
            // duration, 4 artist, 5 album, 7 MIME type, 8 size and 9 file path.
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.IS_MUSIC}, selection, selectionArgs, null);
            // With no cursor the media scan still starts, and its completion runs querySongs.
            if (cursor == null) {
                scanExternalStorage(context);
            } else {
                synchronized (lock) {
                    // i counts only the kept rows, so it is each item's position in musicList
                    // before sorting.
                    int i = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            MusicEntity item = new MusicEntity();
                            String order = cursor.getString(0);
                            if (order == null || !order.equals("")) {
                                item.filename = cursor.getString(1);
                                item.musicname = cursor.getString(2);
                                item.duration = cursor.getInt(3);
                                item.singer = cursor.getString(4);
                                item.album = cursor.getString(5);
                                // The trimmed MIME type picks the type tag, and a type not listed
                                // leaves item.type unset.
                                if ("audio/mpeg".equals(cursor.getString(7).trim())) {
                                    item.type = "mp3";
                                } else if ("audio/x-ms-wma".equals(cursor.getString(7).trim())) {
                                    item.type = "wma";
                                } else if("audio/mp4a-latm".equals(cursor.getString(7).trim())){
                                    item.type="m4a";
                                }
                                // Size is copied only when positive, and otherwise keeps the
                                // entity's default.
                                if (cursor.getInt(8) > 0) {
                                    item.size = cursor.getInt(8);
                                }

                                if (cursor.getString(9) != null) {
                                    item.path = (cursor.getString(9));
                                }

                                // The condition reduces to a non-empty path whose file exists, so
                                // rows with no path or a missing file are dropped.
                                if (!TextUtils.isEmpty(item.path) && (TextUtils.isEmpty(item.path) || FileUtils2.isFileExist(item.path))) {
                                    if (SortUtil.isAudioFile(item.filename)) {
                                        // 设置显示名字
                                        int p1 = item.filename.lastIndexOf(".");
                                        // The extension is cut at the last dot: "song.mp3" becomes
                                        // "song", while ".mp3" has its dot at 0 and is kept whole.
                                        if (p1 > 0) {
                                            item.displayname = item.filename.substring(0, p1);
                                        } else {
                                            item.displayname = item.filename;
                                        }
                                        // The first character goes through PinyinUtil, and the
                                        // result's first character, uppercased, becomes the index
                                        // letter if it is A to Z. A result starting with a digit,
                                        // or an empty result, gives "#".
                                        String letter = item.displayname.substring(0, 1);
                                        item.letter = PinyinUtil.toPinyin(letter);
                                        if (!TextUtils.isEmpty(item.letter)) {
                                            item.letter = item.letter.substring(0, 1).toUpperCase();
                                            if (!startsWithLetter(item.letter)) {
                                                item.letter = "#";
                                            }
                                        } else {
                                            item.letter = "#";
                                        }
                                        // The MediaStore unknown-artist placeholder is turned into
                                        // empty so the next step can fill the singer from the
                                        // name.
                                        if (TextUtils.equals(MediaStore.UNKNOWN_STRING, item.singer)) {
                                            item.singer = "";
                                        }
                                        if (TextUtils.isEmpty(item.singer)) {
                                            // For "Singer-Song" the split gives ["Singer", "Song"]
                                            // and the singer becomes "Singer", while a name
                                            // without "-" leaves it empty.
                                            String[] splits = item.displayname.split("-");
                                            if (splits.length > 1) {
                                                item.singer = splits[0];
                                            }
                                        }
                                        // The duration is read again by column name, which is the
                                        // same column as index 3 of the projection.
                                        item.duration = cursor.getInt(cursor
                                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                                        // A zero or negative duration leaves durationShow unset.
                                        if (item.duration > 0) {
                                            item.durationShow = TimeFormatter.formatDuration(item.duration);
                                        }
                                        // This position holds only until the sort below, after
                                        // which rebuildPathIndex replaces it.
                                        pathIndexMap.put(item.path, i);
                                        i++;
                                        musicList.add(item);
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    DebugLog.infoTag("ScanMusicManager","start sort getAllSongs");
                    // Collections.sort can throw IllegalArgumentException when the comparator is
                    // inconsistent, and catching it keeps the list with every item, in whatever
                    // order the sort left it.
                    try {
                        SortUtil.initLetterIndex();
                        Collections.sort(musicList, new MusicLetterComparator());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        DebugLog.infoTag("ScanMusicManager","exception getAllSongs:"+e.getMessage());
                    }
                    // Sorting moves items, so the map is rebuilt to keep its values equal to the
                    // current positions.
                    rebuildPathIndex();
                    DebugLog.infoTag("ScanMusicManager","end sort getAllSongs");

                    DebugLog.error("MusicEntity getAllSongs size():" + musicList.size());

                    DebugLog.infoTag("ScanMusicManager","end getAllSongs");
                }
                // Called after the lock is released, and the scan runs asynchronously, so the
                // merge in querySongs happens later.
                scanExternalStorage(context);
            }
        }
    }

    public void scanExternalStorage(final Context context) {
        // Only the storage root path is passed, and each completion callback runs querySongs with
        // the same context.
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        querySongs(context);
                    }
                });
    }


    public void querySongs(final Context context) {
        DebugLog.infoTag("ScanMusicManager","start querySongs");

        // The root plus a separator, followed by "%", is used as a LIKE prefix, so "/sdcard/"
        // matches every file path under that directory.
        String SDCardPath = Environment.getExternalStorageDirectory() + File.separator;
        ContentResolver cr = context.getContentResolver();
        // The null projection returns all columns, so each column is looked up by name, and the
        // TITLE_KEY order is overridden by the sort below.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.DATA
                        + " like ?", new String[]{SDCardPath + "%"}, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            synchronized (lock) {
                // index starts at the current size so appended items get the next positions after
                // the existing entries.
                int index = musicList.size();
                cursor.moveToFirst();
                // On an empty cursor isAfterLast is already true, so the loop body never runs.
                while (!cursor.isAfterLast()) {
                    // IS_MUSIC is read as a string, and only an empty string skips the row, while
                    // null and any other value go through.
                    String order = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
                    if (order == null || !order.equals("")) {
                        String absolutePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        if (!TextUtils.isEmpty(absolutePath)) {
                            // The file name is the part after the last "/": "/a/b/x.mp3" gives
                            // "x.mp3", and a path without "/" gives p0 of -1 and the whole path.
                            int p0 = absolutePath.lastIndexOf("/");
                            String fileName = absolutePath.substring(p0 + 1, absolutePath.length());
                            MusicEntity item = new MusicEntity();
                            item.filename = fileName;
                            if (SortUtil.isAudioFile(item.filename)) {
                                int p1 = item.filename.lastIndexOf(".");
                                if (p1 > 0) {
                                    item.displayname = item.filename.substring(0, p1);
                                } else {
                                    item.displayname = item.filename;
                                }
                                String letter = item.displayname.substring(0, 1);
                                item.letter = PinyinUtil.toPinyin(letter);
                                if (!TextUtils.isEmpty(item.letter)) {
                                    item.letter = item.letter.substring(0, 1).toUpperCase();
                                    if (!startsWithLetter(item.letter)) {
                                        item.letter = "#";
                                    }
                                } else {
                                    item.letter = "#";
                                }
                                // 音乐ID
                                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                item.musicname = cursor.getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                                // 歌手
                                item.singer = cursor.getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                if (TextUtils.equals(MediaStore.UNKNOWN_STRING, item.singer)) {
                                    item.singer = "";
                                }
                                if (TextUtils.isEmpty(item.singer)) {
                                    String[] splits = item.displayname.split("-");
                                    if (splits.length > 1) {
                                        item.singer = splits[0];
                                    }
                                }
                                item.path = absolutePath;
                                // The path was checked as non-empty above, so this keeps only rows
                                // whose file exists.
                                if (TextUtils.isEmpty(item.path) || FileUtils2.isFileExist(item.path)) {
                                    item.duration = cursor.getInt(cursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                                    if (item.duration > 0) {
                                        item.durationShow = TimeFormatter.formatDuration(item.duration);
                                    }
                                    // pathIndexMap was rebuilt after the last sort, so the stored
                                    // position is current, and the duplicate replaces the old
                                    // entry without changing the list length.
                                    if (pathIndexMap.containsKey(item.path)) {
                                        int i = pathIndexMap.get(item.path);
                                        musicList.set(i, item);
                                        DebugLog.infoTag("ScanMusicManager","重复："+item.filename);
                                    } else {
                                        // A new path is appended at position index, and index then
                                        // moves on to the next free slot.
                                        musicList.add(item);
                                        pathIndexMap.put(item.path, index);
                                        index = index + 1;
                                        DebugLog.infoTag("ScanMusicManager","新增："+item.filename);
                                    }
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                DebugLog.infoTag("ScanMusicManager","start sort");
                try {
                    SortUtil.initLetterIndex();
                    Collections.sort(musicList, new MusicLetterComparator());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    DebugLog.infoTag("ScanMusicManager","exception:"+e.getMessage());
                }
                // The merge and the sort change positions, so the map is recomputed from the final
                // order.
                rebuildPathIndex();
                DebugLog.infoTag("ScanMusicManager","end sort");

                DebugLog.error("MusicEntity size():" + musicList.size());
                DebugLog.infoTag("ScanMusicManager","end querySongs");
            }
        }
    }

    // 排序后列表位置改变，需重建路径到位置的映射
    private void rebuildPathIndex() {
        pathIndexMap.clear();
        // Both callers hold lock when they call this, and the method takes no lock of its own.
        for (int k = 0; k < musicList.size(); k++) {
            pathIndexMap.put(musicList.get(k).path, k);
        }
    }

    /**
     * Only an ASCII letter at position 0 counts, and the callers always pass a non-empty,
     * one-character string.
     */
    private boolean startsWithLetter(String str) {
        char c1 = str.charAt(0);
        return ((c1 >= 'a' && c1 <= 'z') || (c1 >= 'A' && c1 <= 'Z'));
    }

    public ArrayList<MusicEntity> getSongs() {
        synchronized (lock) {
            // Returns the shared list itself, not a copy, so later scans change the list that
            // callers already hold.
            return musicList;
        }
    }

}
