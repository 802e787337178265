/*
 * Verifies, decrypts and unpacks an encrypted patch archive. applyEncryptedPatch computes the MD5
 * of the downloaded file and RSA-decrypts the Base64 fileHash from the server. Only when the two
 * match does it decrypt the archive with FileCrypto into a randomly named temporary zip. It then
 * extracts that zip into the output directory and deletes it. A mismatch only logs and returns,
 * leaving no patch.jar, which the caller treats as failure; extraction errors are likewise logged
 * and swallowed in unzip.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.common.utils.CryptoUtils;
import com.zaltatro.fanxing.core.common.utils.FileCrypto;
import com.zaltatro.shortvideo.common.util.Base64Codec;
import com.zaltatro.shortvideo.common.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PatchUtils {

    /**
     * Handles one entry per call, then recurses for the next, until getNextEntry returns null.
     */
    private static void unzipEntries(ZipInputStream zipream,File dest) throws Exception{
        ZipEntry entry = zipream.getNextEntry();
        if(entry != null){
            String entryName=entry.getName();
            File file = new File(dest.getAbsolutePath()+"/"+entryName);
            // Canonical paths resolve "..", so an entry such as "../x" that lands outside dest
            // throws and stops extraction.
            String destPath = dest.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if(!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)){
                throw new Exception("invalid zip entry: " + entryName);
            }
            //判断是不是文件
             if(!entry.isDirectory()) {//只解压文件
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    int count = 0;
                    byte[] buffer = new byte[1024*2];
                    // read on a ZipInputStream returns -1 at the end of the current entry, not the
                    // whole archive.
                    while((count= zipream.read(buffer))!=-1){
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    fos.close();
                }
                unzipEntries(zipream, dest);
            } else {
                file.mkdirs();
                unzipEntries(zipream, dest);
            }
        }
    }

    /**
     * The first argument is the target directory and the second is the zip path. Any exception is
     * logged, and entries after it are not extracted.
     */
    private static void unzip(String dir,String zipDir){
        ZipInputStream zipStream=null;
        try {
            zipStream=new ZipInputStream(new FileInputStream(zipDir));
            File dest=new File(dir);
            if(!dest.exists()){
                dest.mkdirs();
            }
            unzipEntries(zipStream,dest);
        } catch (Exception e){
            Log.d("hotfix", "unzop error :" + e.toString());
            e.printStackTrace();
        } finally {
            if(zipStream!=null){
                try {
                    zipStream.close();
                } catch (Exception ignored) {
                }
            }
        }

    }
    private static void decryptFile(String encryptedPatchPath, String outputFile, String key_str)
    throws Exception {
         FileCrypto.decrypt(key_str, encryptedPatchPath, outputFile);
    }

    public static void  applyEncryptedPatch(String input, String output, String fileHash) throws Exception {
    	File zipFile = new File(input);
        //获取zip包的md5值
        String fileMd5 = Md5Util.md5(zipFile);
        PrivateKey privateKey= CryptoUtils.getPrivateKey("YOUR_PATCH_RSA_PRIVATE_KEY");
        // The decrypted bytes are turned into a string with the default charset and compared with
        // the MD5 text.
        byte[] decr = CryptoUtils.decrypt(Base64Codec.decode(fileHash), privateKey);
         
        //如果zipmd5值解码出来的为空，或者就不一样 直接返回
        if(TextUtils.isEmpty(fileMd5) || (decr == null) || (decr.length == 0) || (!fileMd5.equals(new String(decr)))){
            Log.d("hotfix", "zip invalid");
            return;
        }
        //creates a new output file
        File outfile = new File(output, UUID.randomUUID().toString().concat(".zip"));

        // Cleanup at VM exit in case the delete below is never reached, for example when
        // decryption throws.
        outfile.deleteOnExit();
        String keyStr="YOUR_PATCH_AES_KEY";
        decryptFile(input, outfile.getAbsolutePath(), keyStr);
        // Extracts into the patch directory, where fetchPatch checks for patch.jar.
        unzip(output,outfile.getAbsolutePath());
        //删除zip文件
        outfile.delete();
    }
}
