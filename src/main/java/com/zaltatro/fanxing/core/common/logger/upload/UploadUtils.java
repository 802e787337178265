/*
 * Runs one background pass over a cache directory: it packs finished log files per id and uploads
 * them to the server in chunks. checkUpadte starts a worker thread. That thread renames open
 * ".logging" files to ".txt", groups the text files by the id in their names, zips each group,
 * deletes leftover ".zipping" files and then starts the uploads. For each id the server is first
 * asked whether logging is switched on; if it is, each zip's resume offset is fetched and its
 * bytes are sent block by block through chained callbacks. mIsChecking stops a second pass from
 * starting, and it is cleared when the pass fails or when its request counter reaches zero.
 */
package com.zaltatro.fanxing.core.common.logger.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.logger.cleaner.LogFileCleaner;
import com.zaltatro.fanxing.core.common.logger.entity.LogFileUploadMsg;
import com.zaltatro.fanxing.core.common.logger.entity.LogSwitchStateMsg;
import com.zaltatro.fanxing.core.common.logger.entity.LogUploadPositionMsg;
import com.zaltatro.fanxing.core.common.logger.filename.LogFileNames;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ZipUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.TypedObjectCallback;
import com.zaltatro.fanxing.core.protocol.upload.FileUploadProtocol;
import com.zaltatro.fanxing.core.protocol.upload.SwitchStateProtocol;
import com.zaltatro.fanxing.core.protocol.upload.UploadPositionProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The single INSTANCE holds the directory and busy flag that every step of a pass shares.
 */
@Deprecated
public enum UploadUtils {

    INSTANCE;

    private static final String TAG = "FxLogConfig-UploadUtils";

    /**
     * Network codes are sent with each chunk and also pick the block size; getCurrentNetType only
     * ever returns NET_TYPE_WIFI or NET_TYPE_NONE.
     */
    private static final int NET_TYPE_NONE = -1;

    private static final int NET_TYPE_WIFI = 0;

    private static final int NET_TYPE_OTHER = 0;

    /**
     * A block is tried at most this many times in a row; the count goes back to 0 after each block
     * the server accepts.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Block sizes in bytes: 102400 here and 51200 below.
     */
    private static final int BLOCK_SIZE_WIFI = 100 * 1024;

    private static final int BLOCK_SIZE_OTHER = 50 * 1024;

    /**
     * Directory of the current pass; checkUpadte sets it before starting the thread, and every
     * later step reads it.
     */
    private File mDir = null;

    /**
     * Busy flag: set when a pass starts and cleared on failure or when the pass's last counted
     * reply arrives; checkUpadte returns false while it is set.
     */
    private boolean mIsChecking = false;

    /**
     * Starts a pass only when none is running, a directory is given and a network is available,
     * and returns whether a thread was started. Whether the directory exists is checked later on
     * the worker thread, which clears the flag if that check fails.
     */
    public boolean checkUpadte(File cacheDir) {
        if (!mIsChecking && cacheDir != null &&
                NetworkUtils.isNetworkAvailable(SdkFacade.getApplication())) {
            mIsChecking = true;
            mDir = cacheDir;
            new CheckUpdateThread().start();
            return true;
        } else {
            // The last value in the message is true when no network is available.
            FxLogger.debug(TAG, "checkUpadte fail, " +
                    " mIsChecking:" + mIsChecking +
                    ",cacheDir == null:" + (cacheDir == null) +
                    "," + (!NetworkUtils.isNetworkAvailable(SdkFacade.getApplication())));
        }
        return false;
    }

    /**
     * Runs checkLoggerFile once and then ends; nothing waits for it.
     */
    private class CheckUpdateThread extends Thread {

        {
            setName("FxLogConfig-CheckUpdateThread");
        }

        @Override
        public void run() {
            checkLoggerFile();
        }

    }

    /**
     * 获取所有kugouId
     */
    private HashMap<Long, ArrayList<File>> getLoggerMags(File[] files) {
        // Groups files by the id parsed from their names: "1_a.txt", "1_b.txt" and "2_c.txt" give
        // {1: two files, 2: one file}. A file whose name yields no id is deleted. The result is
        // null only for a null array, so an empty listing gives an empty map.
        HashMap<Long, ArrayList<File>> loggerMaps = null;
        if (files != null) {
            loggerMaps = new HashMap<Long, ArrayList<File>>();
            for (File file : files) {
                try {
                    Long kugouId = LogFileNames.loggerFileKugouId(file);
                    if (kugouId == null) {
                        file.delete();
                    } else {
                        if (loggerMaps.containsKey(kugouId)) {
                            loggerMaps.get(kugouId).add(file);
                        } else {
                            loggerMaps.put(kugouId, new ArrayList<File>());
                            loggerMaps.get(kugouId).add(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return loggerMaps;
    }

    /**
     * Same grouping as getLoggerMags for ".zip" names, again deleting files that yield no id.
     */
    private HashMap<Long, ArrayList<File>> getZipMags(File[] files) {
        HashMap<Long, ArrayList<File>> zipMaps = null;
        if (files != null) {
            zipMaps = new HashMap<Long, ArrayList<File>>();
            for (File file : files) {
                try {
                    Long kugouId = LogFileNames.zipFileKugouId(file);
                    if (kugouId == null) {
                        file.delete();
                    } else {
                        if (zipMaps.containsKey(kugouId)) {
                            zipMaps.get(kugouId).add(file);
                        } else {
                            zipMaps.put(kugouId, new ArrayList<File>());
                            zipMaps.get(kugouId).add(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return zipMaps;
    }

    /**
     * Runs the packing pass on the worker thread. Any exception that reaches the outer catch ends
     * the pass and clears mIsChecking, while an error while renaming one file is logged and that
     * file skipped.
     */
    private void checkLoggerFile() {
        try {
            if (mDir != null) {
                if (mDir.isDirectory() && mDir.exists()) {
                    // 将logging文件改成completed文件
                    File[] loggingFiles = mDir.listFiles(LogFileNames.loggingFilter());
                    if (loggingFiles != null) {
                        File completedFile;
                        // Renaming first closes out each open log, so the ".txt" listing below
                        // picks it up; renameTo's result is ignored, so a failed rename leaves the
                        // ".logging" file for a later pass.
                        for (File file : loggingFiles) {
                            try {
                                completedFile = new File(file.getParentFile(),
                                        LogFileNames.completedFileName(file));
                                file.renameTo(completedFile);
                            } catch (Exception e) {
                                FxLogger.error(TAG, e.toString(), e);
                            }
                        }
                    }
                    File[] files = mDir.listFiles(LogFileNames.txtFilter());
                    // If the listing fails, getLoggerMags returns null and the loop throws; the
                    // catch below then ends the pass.
                    HashMap<Long, ArrayList<File>> loggerMaps = getLoggerMags(files);
                    for (Map.Entry<Long, ArrayList<File>> entry : loggerMaps.entrySet()) {
                        long kugouId = entry.getKey();
                        ArrayList<File> loggersArray = entry.getValue();
                        zipLoggers(kugouId, loggersArray);
                    }
                    // A ".zipping" file is left only when zipping or renaming did not finish, so
                    // deleting these before the upload means only finished ".zip" files are sent.
                    clearZippings();
                    // uploadZips only starts the network requests; the worker thread then returns
                    // while callbacks go on, and those callbacks clear mIsChecking.
                    uploadZips();
                } else {
                    throw new Exception("cache dir is not a directory or not exists");
                }
            } else {
                throw new NullPointerException("cache dir is null");
            }
        } catch (Exception e) {
            FxLogger.debug(TAG, "checkLoggerFile", e);
            mIsChecking = false;
        }
    }

    /**
     * Counts outstanding server replies for one upload pass; the callbacks built in uploadZips
     * share it.
     */
    private class ProtocolCounter {
        public int count = 0;
    }

    /**
     * Sets the count to the number of ids before any switch request is sent.
     */
    private void protocolStart(ProtocolCounter msg, int count) {
        msg.count = count;
    }

    /**
     * Adds one for each zip whose position request is about to be sent.
     */
    private void protocolStart(ProtocolCounter msg) {
        msg.count++;
    }

    private boolean isProtocolEnd(ProtocolCounter msg) {
        return msg == null || msg.count <= 0;
    }

    /**
     * Called once per finished request; when the count reaches zero or below, the pass is marked
     * finished.
     */
    private void protocolEnd(ProtocolCounter msg) {
        msg.count--;
        if (isProtocolEnd(msg)) {
            mIsChecking = false;
        }
    }

    /**
     * The count starts at the number of ids, each zip adds one, and each switch or position
     * outcome takes one away. mIsChecking is therefore cleared when the pass's last counted reply
     * arrives. Chunk uploads are not counted. The finally block clears the flag at once when the
     * count is still zero, that is, when the listing is null or holds no zips.
     */
    private void uploadZips() {
        final ProtocolCounter protocolCountMsg = new ProtocolCounter();
        try {
            File[] zips = mDir.listFiles(LogFileNames.zipFilter());
            final HashMap<Long, ArrayList<File>> zipMaps = getZipMags(zips);
            if (zipMaps != null) {
                protocolStart(protocolCountMsg, zipMaps.size());
                for (Map.Entry<Long, ArrayList<File>> entry : zipMaps.entrySet()) {
                    final long kugouId = entry.getKey();
                    final ArrayList<File> zipArrays = entry.getValue();
                    TypedObjectCallback<LogSwitchStateMsg> callback
                            = new TypedObjectCallback<LogSwitchStateMsg>() {

                        @Override
                        public void onObject(LogSwitchStateMsg result) {
                            FxLogger.debug(TAG, "checkLoggerFile - LogSwitchStateProtocal - " +
                                    "onSuccess:" + result);
                            // A null reply, or one for a different id, is handled as a failure and
                            // ends this id's request.
                            if (result != null && result.kugouId == kugouId) {
                                // When the switch is not open, the id's zips are deleted without
                                // being uploaded.
                                if (result.status == LogSwitchStateMsg.STATUS_OPEN) {
                                    // With onlyWifi set and no Wi-Fi, the zips stay on disk for a
                                    // later pass.
                                    if (result.onlyWifi == LogSwitchStateMsg.STATUS_ONLY_WIFI &&
                                            !NetworkUtils.isWifi(SdkFacade.getApplication())) {
                                        FxLogger.debug(TAG, "checkLoggerFile - only wifi, skip:" + kugouId);
                                    } else {
                                        // 上传zip文件
                                        for (final File zip : zipArrays) {
                                            try {
                                                // The whole zip is read into memory; null means
                                                // reading failed, and that zip is deleted without
                                                // being counted.
                                                final byte[] dataBuffer = getFileBytes(zip);
                                                if (dataBuffer == null) {
                                                    zip.delete();
                                                    continue;
                                                }
                                                protocolStart(protocolCountMsg);
                                                // The server knows the file by the MD5 of its bytes
                                                // plus ".zip", so the same content always gets the
                                                // same name in a later pass.
                                                final String md5 = Md5Util.md5(dataBuffer);
                                                final String fileName = md5 + ".zip";
                                                UploadPositionProtocol zipUploadPositionProtocol =
                                                        new UploadPositionProtocol(SdkFacade.getApplication());
                                                zipUploadPositionProtocol.uploadPosition(fileName,
                                                        kugouId, new TypedObjectCallback<LogUploadPositionMsg>() {

                                                            @Override
                                                            public void onObject(
                                                                    LogUploadPositionMsg result) {
                                                                FxLogger.debug(TAG,
                                                                        "uploadZips - LogZipUploadPositionProtocol - onSuccess:" + result);
                                                                // Only a reply that echoes the same name starts the
                                                                // chunk upload, at the position the server returned;
                                                                // the chain of chunks runs on through its own
                                                                // callbacks.
                                                                if (result != null &&
                                                                        !TextUtils.isEmpty(result.fileName)
                                                                        && result.fileName.equals(fileName)) {
                                                                    // getCurrentNetType is read once here and kept for
                                                                    // every chunk of this zip, so the block size stays
                                                                    // the same throughout the file.
                                                                    doChunkUploadZip(kugouId,
                                                                            fileName, result.position, dataBuffer.length, getCurrentNetType(),
                                                                            dataBuffer, zip, 0);
                                                                    protocolEnd(protocolCountMsg);
                                                                } else {
                                                                    onFail(null, null);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFail(Integer errorCode, String errorMessage) {
                                                                FxLogger.debug(TAG, "uploadZips - LogZipUploadPositionProtocol - onFail:" +
                                                                        errorCode + "," + errorMessage);
                                                                protocolEnd(protocolCountMsg);
                                                            }

                                                            @Override
                                                            public void onNetworkError() {
                                                                FxLogger.debug(TAG, "uploadZips - LogZipUploadPositionProtocol - onNetworkError");
                                                                protocolEnd(protocolCountMsg);
                                                            }
                                                        });
                                            } catch (Exception zipError) {
                                                // Balances the protocolStart above when building or
                                                // sending the request throws.
                                                FxLogger.error(TAG, "LogZipUploadPositionProtocol fail:" + zip.getName(), zipError);
                                                protocolEnd(protocolCountMsg);
                                            }
                                        }
                                    }
                                } else {
                                    LogFileCleaner.deleteFiles(zipArrays);
                                }
                                // Takes away this id's own switch request, whichever branch ran.
                                protocolEnd(protocolCountMsg);
                            } else {
                                onFail(null, null);
                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            FxLogger.debug(TAG, "checkLoggerFile - LogSwitchStateProtocal - " +
                                    "onFail:" + errorCode + "," + errorMessage);
                            protocolEnd(protocolCountMsg);
                        }

                        @Override
                        public void onNetworkError() {
                            FxLogger.debug(TAG, "checkLoggerFile - LogSwitchStateProtocal - " +
                                    "onNetworkError");
                            protocolEnd(protocolCountMsg);
                        }

                    };
                    // One switch request per id; its callback keeps that id and its zip list.
                    SwitchStateProtocol protocal = new SwitchStateProtocol(SdkFacade.getApplication());
                    protocal.switchState(kugouId, callback);
                }
            }
        } catch (Exception e) {
            FxLogger.error(TAG, "uploadZips fail", e);
        } finally {
            if (isProtocolEnd(protocolCountMsg)) {
                mIsChecking = false;
            }
        }
    }

    /**
     * Sends the block of datas that starts at position. The reply then decides the next step:
     * delete the zip when it is complete or rejected, send the next block at the server's
     * position, or retry the same block. reTryCount counts failures of one block in a row, and
     * once it reaches RETRY_COUNT the zip is deleted instead of sent. A negative position, an
     * empty name or null data or file sends nothing.
     */
    private void doChunkUploadZip(final long kugouId, final String fileName,
                                  final long position, final long fileSize, final int netType,
                                  final byte[] datas, final File zip, final int reTryCount) {
        if (reTryCount >= RETRY_COUNT) {
            try {
                FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - " +
                        "retry 3s fail, delete it:" + zip.getName());
                zip.delete();
            } catch (Exception e) {
                FxLogger.error(TAG, e.toString(), e);
            }
        } else if (position >= 0 && !TextUtils.isEmpty(fileName)
                && datas != null && zip != null) {
            final byte[] part = getUploadBuffer(datas, position,
                    getCurrentBlockSize(netType));
            // part is null when position is at or past the end of the data, so the chain stops
            // there without deleting the zip.
            if (part != null) {
                FileUploadProtocol protocol = new FileUploadProtocol(SdkFacade.getApplication());
                protocol.uploadFilePart(kugouId, fileName, position, fileSize, netType,
                        part, new TypedObjectCallback<LogFileUploadMsg>() {

                            @Override
                            public void onNetworkError() {
                                FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - " +
                                        "onNetworkError");
                                // A network error retries the same position and counts one more
                                // attempt; the third failure in a row reaches RETRY_COUNT and
                                // deletes the zip.
                                doChunkUploadZip(kugouId, fileName, position, fileSize, netType,
                                        datas, zip, reTryCount + 1);
                            }

                            @Override
                            public void onFail(Integer errorCode, String errorMessage) {
                                FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - " +
                                        "onFail:" + errorCode + "," + errorMessage);
                                doChunkUploadZip(kugouId, fileName, position, fileSize, netType,
                                        datas, zip, reTryCount + 1);
                            }

                            @Override
                            public void onObject(LogFileUploadMsg result) {
                                FxLogger.debug(TAG, "doChunkUploadZip - LogZipChunkUploadProtocol - " +
                                        "onSuccess:" + result);
                                if (result == null) {
                                    onFail(null, null);
                                } else {
                                    try {
                                        boolean isDelete;
                                        // Statuses -1 and 1 fall through to the same deletion, 0
                                        // moves on with a fresh retry count, and any other value
                                        // counts as a failed attempt.
                                        switch (result.status) {
                                            case LogFileUploadMsg.STATUS_INVAILD_FILE_TOO_LAGER:
                                                // 上传的文件不合法 超过流量限制
                                            case LogFileUploadMsg.STATUS_UPLOAD_COMPLETE:
                                                // 上传结束
                                                isDelete = zip.delete();
                                                FxLogger.debug(TAG, "msg:" + result.status
                                                        + "," + zip.getName()
                                                        + "," + isDelete);
                                                break;
                                            case LogFileUploadMsg.STATUS_UPLOAD_SUCCESS:
                                                // 继续向下一个position上传
                                                doChunkUploadZip(kugouId, fileName, result.position, fileSize,
                                                        netType, datas, zip, 0);
                                                break;
                                            default:
                                                onFail(null, null);
                                        }
                                    } catch (Exception e) {
                                        FxLogger.error(TAG, e.toString(), e);
                                    }
                                }
                            }

                        });
            }
        }
    }

    /**
     * Copies up to blockSize bytes from position: a 120000-byte array at position 102400 with
     * block size 102400 gives 17600 bytes. Returns null when nothing is left, and also when the
     * copy throws, such as for a negative blockSize.
     */
    private byte[] getUploadBuffer(byte[] bmBuf, long position, int blockSize) {
        byte[] buffer = null;
        try {
            int len = (int) (bmBuf.length - position);
            if (len > 0) {
                buffer = new byte[Math.min(len, blockSize)];
                System.arraycopy(bmBuf, (int) position, buffer, 0, buffer.length);
            }
        } catch (Exception e) {
            buffer = null;
            FxLogger.error(TAG, e.toString(), e);
        }
        return buffer;
    }

    /**
     * Deletes every ".zipping" file in the pass's directory.
     */
    private void clearZippings() {
        File[] zippings = mDir.listFiles(LogFileNames.zippingFilter());
        LogFileCleaner.deleteFiles(zippings);
    }

    /**
     * Writes the id's text files into a ".zipping" file, renames it to the final ".zip" name and
     * only then deletes the text files, so the zip filter never sees a half-written archive. If
     * zipping or renaming throws, the text files stay for a later pass, and clearZippings removes
     * the partial ".zipping" file.
     */
    private void zipLoggers(long kugouId, ArrayList<File> files) {
        try {
            ZipUtils.zipFiles(files, new File(mDir, LogFileNames.zippingFileName(kugouId)));
            File zippingFile = new File(mDir, LogFileNames.zippingFileName(kugouId));
            ZipUtils.zipFiles(files, zippingFile);
            File zipFile = new File(mDir, LogFileNames.zipFileName(kugouId));
            boolean renamed = zippingFile.renameTo(zipFile);
            if (!renamed) {
                throw new Exception("Error renaming file " + zippingFile + " to " + zipFile
                        + " for completion!");
            }
            LogFileCleaner.deleteFiles(files);
        } catch (Exception e) {
            FxLogger.error(TAG, e.toString(), e);
        }
    }

    /**
     * Reads the whole file into memory through a 1000-byte buffer; returns null if opening or
     * reading fails, and closes both streams in finally.
     */
    public byte[] getFileBytes(File file) {
        byte[] bb = new byte[1000];
        byte[] fileBytes = null;
        int n;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
        try {
            fis = new FileInputStream(file);
            while ((n = fis.read(bb)) != -1) {
                bos.write(bb, 0, n);
            }
            fileBytes = bos.toByteArray();
        } catch (Exception e) {
            FxLogger.error(TAG, e.toString(), e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileBytes;
    }

    /**
     * Returns NET_TYPE_WIFI whenever any network is available, Wi-Fi or not, and NET_TYPE_NONE
     * otherwise.
     */
    public static int getCurrentNetType() {
        return NetworkUtils.isWifi(SdkFacade.getApplication()) || NetworkUtils.isNetworkAvailable(SdkFacade.getApplication()) ?
                NET_TYPE_WIFI : NET_TYPE_NONE;
    }

    /**
     * NET_TYPE_WIFI maps to 102400 bytes and NET_TYPE_NONE to 51200; any other code gives -1,
     * which makes getUploadBuffer return null.
     */
    public static int getCurrentBlockSize(int netType) {
        return netType == NET_TYPE_WIFI ? BLOCK_SIZE_WIFI :
                (netType == NET_TYPE_NONE) ? BLOCK_SIZE_OTHER : -1;
    }

}
