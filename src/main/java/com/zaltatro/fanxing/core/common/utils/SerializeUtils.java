/*
 * Turns Serializable objects into bytes with Java object streams and back again, either on caller
 * streams or on files. The stream methods leave their streams open, and the file methods open the
 * file, call the stream method and close it. Every failure is printed and reported as null or
 * false, never thrown.
 */
package com.zaltatro.fanxing.core.common.utils;

import com.zaltatro.shortvideo.common.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 序列化/反序列化工具类
 * 
 */
public class SerializeUtils
{
    /**
     * Returns null when the file cannot be opened or when readObject fails; the input stream is
     * closed in every case.
     */
    public static <T extends Serializable> T readFile(File file){
        FileInputStream fis = null;
        T t;
        try
        {
            fis = new FileInputStream(file);
            t = readObject(fis);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            t = null;
        }finally{
            IoUtils.closeQuietly((Closeable) fis);
        }
        return t;
    }
    
    /**
     * The caller keeps ownership of the stream, which is not closed here. Any exception, including
     * a bad class or corrupt data, gives null. The cast is unchecked, so a wrong type shows up as
     * a ClassCastException where the caller assigns the result.
     */
    public static <T extends Serializable> T readObject(InputStream fis){
        try
        {
        	ObjectInputStream ois = new ObjectInputStream(fis);
            @SuppressWarnings("unchecked")
            T serializeData = (T) ois.readObject();
            return serializeData;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The flush pushes the object stream's buffered bytes into fos before returning, because the
     * ObjectOutputStream itself is never closed; the caller must close fos.
     */
    public static boolean writeObject(Serializable data, OutputStream fos){
        boolean result = false;
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            
            oos.writeObject(data);
            oos.flush();
            result = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Creates or truncates the file, so a failed write can leave it empty or partial while the
     * method returns false.
     */
    public static boolean writeFile(Serializable data, File file){
        boolean result = false;
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            result = writeObject(data, fos);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            result = false;
        }finally{
            IoUtils.closeQuietly(fos);
        }
        return result;
    }
}
