/*
 * Packs files and folders into a zip archive and extracts one into a folder. zipFiles walks each
 * given item recursively through addToZip, naming entries by their path below the item's parent,
 * and only files become entries. unzip reads entries in order, skips any whose path would leave
 * the target folder, never overwrites a file that already exists, and logs any exception and
 * returns false.
 */
package com.zaltatro.fanxing.core.common.utils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 用于对文件和文件夹的压缩和解压
 * 
 */
public class ZipUtils
{

    /**
     * Creates or truncates zipFile. The stream is closed even if an entry fails, which finishes
     * the archive, so a failure can leave a partial but closed file.
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException
    {
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), 1024 * 1024));
        try
        {
            for (File resFile : resFileList)
            {
                addToZip(resFile, zipout, "");
            }
        } finally
        {
            zipout.close();
        }
    }

    private static void addToZip(File resFile, ZipOutputStream zipout, String rootpath)
            throws FileNotFoundException, IOException
    {
        // An empty rootpath adds no separator, so with "/" as the separator, a folder "a" holding
        // "b.txt" gives the entry "a/b.txt", and a plain file "c.txt" gives "c.txt".
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator)
                + resFile.getName();
        // A directory only recurses and adds no entry of its own, so an empty folder leaves
        // nothing in the archive.
        if (resFile.isDirectory())
        {
            File[] fileList = resFile.listFiles();
            for (File file : fileList)
            {
                addToZip(file, zipout, rootpath);
            }
        } else
        {
            // Each file is copied through a new 1 MB buffer, and its input stream is closed in
            // finally even if the copy fails.
            byte buffer[] = new byte[1024 * 1024];
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile),
                    1024 * 1024);
            try
            {
                zipout.putNextEntry(new ZipEntry(rootpath));
                int realLength;
                while ((realLength = in.read(buffer)) != -1)
                {
                    zipout.write(buffer, 0, realLength);
                }
            } finally
            {
                in.close();
            }
            zipout.flush();
            zipout.closeEntry();
        }
    }

    /* 
     * zipFilePath - 压缩文件的路径
     * folderPath - 要解压缩到的文件夹路径
     */
    public static boolean unzip(String zipFilePath, String folderPath)
    {
        ZipFile zfile = null;
        OutputStream os = null;
        ZipInputStream zis = null;
        try
        {
            // A trailing "/" is needed because entry names are joined onto this path by plain
            // string concatenation: "/sd/out" becomes "/sd/out/" so the entry "x.txt" maps to
            // "/sd/out/x.txt".
            if (!folderPath.endsWith("/"))
            {
                folderPath += "/";
            }
            File folder = new File(folderPath);
            // A plain file sitting where the target folder should be is deleted so the folder can
            // be created.
            if (folder.exists() && !folder.isDirectory()) 
            {
                folder.delete();
            }
            if (!folder.exists())
            {
                folder.mkdirs();
            }
            zis = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry = null;
            String subfilename = "";
            while (null != (zipEntry = zis.getNextEntry()))
            {
                subfilename = zipEntry.getName();
                // 跳过会解压到目标文件夹之外的条目
                if (!new File(folderPath + subfilename).getCanonicalPath()
                        .startsWith(folder.getCanonicalPath() + File.separator))
                {
                    continue;
                }
                if (!zipEntry.isDirectory())
                {
                    File subFile = new File(folderPath + subfilename);
                    // A file that already exists is left as it is; its bytes in the archive are
                    // never read, and the next getNextEntry skips past them.
                    if (!subFile.exists())
                    {
                        // Parent directories are made here too, as an archive need not hold
                        // directory entries.
                        subFile.getParentFile().mkdirs();
                        subFile.createNewFile();
                        os = new FileOutputStream(subFile);
                        byte[] buffer = new byte[5 * 1024];
                        int len;
                        // zis.read returns -1 at the end of the current entry, not of the whole
                        // archive, so this copies exactly one entry.
                        while (-1 != (len = zis.read(buffer)))
                        {
                            os.write(buffer, 0, len);
                            os.flush();
                        }
                        // The stream is closed per file; if a write fails first, the finally block
                        // closes the last one opened.
                        os.close();
                    }
                }
                else
                {
                    File subDire = new File(folderPath + subfilename);
                    // A plain file at a directory entry's path is deleted and replaced by the
                    // directory.
                    if (!subDire.exists() || !subDire.isDirectory())
                    {
                        if (subDire.exists() && subDire.isFile()) {
                            subDire.delete();
                        }
                        subDire.mkdirs();
                    }
                }
            }
        }
        catch (Exception e)
        {
            FxLogger.e("unzipfile exception: ", e);
            return false;
        }
        finally
        {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly((Closeable) zis);
            IoUtils.closeQuietly(zfile);
        }
        // Also true when some entries were skipped as being outside the folder or already present.
        return true;
    }

}
