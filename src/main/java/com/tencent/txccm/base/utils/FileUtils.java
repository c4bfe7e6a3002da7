/*
 * File helpers for Java-serialization persistence and directory housekeeping. saveObject and
 * loadObject write and read one serialized object per file, close the stream in finally and log
 * failures. ensureDirectory creates a directory tree. clearDirectory and removeDirectory empty or
 * delete one, calling each other to recurse into subdirectories. Most failures are swallowed, so
 * callers get no signal beyond clearDirectory's flag and loadObject's null.
 */
package com.tencent.txccm.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    /**
     * The object and everything it references must be Serializable, otherwise the exception is
     * logged. The target file is replaced on open, so a failed write leaves whatever was written
     * before the failure.
     */
    public static void saveObject(String fileName, Object obj) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream (fileName));
            out.writeObject(obj);
        } catch (Exception e) {
            LogUtil.logException("", e, "saveObjToFile: ");
        } finally {
            if (out !=null) {
                try {
                    out.close();
                } catch(IOException e){}
            }
        }
    }
    /**
     * Returns null both when the file is missing and when reading or deserializing fails, so
     * callers cannot tell these cases apart.
     */
    public static Object loadObject(String fileName) {
        File file = new File(fileName);
        if (!file.exists())
            return null;
        ObjectInputStream objIn = null;
        try {
            objIn = new ObjectInputStream(new FileInputStream(file));
            Object obj = objIn.readObject();
            return obj;
        } catch (Exception e){
            LogUtil.logException("", e, "loadObjFromFile: ");
        } finally {
            if (objIn !=null) {
                try{
                    objIn.close();
                } catch (IOException e){}
            }
        }
        return null;
    }

    /**
     * A plain file at the path is deleted so the directory can take its place; mkdirs also creates
     * any missing parents.
     */
    public static void ensureDirectory(String aDirectory) {
        File folder = new File(aDirectory);
        if (folder.exists()) {
            if (folder.isDirectory()) {
                return;
            }
            else {
                folder.delete();
            }
        }
        folder.mkdirs();
    }

    /**
     * The directory is emptied first because File.delete only removes empty directories; any
     * exception is ignored.
     */
    public static void removeDirectory(String aPath, boolean shouldRemoveDirectory) {

        try {
            clearDirectory(aPath);


            if (shouldRemoveDirectory) {
                String filePath = aPath.toString();
                File myFilePath = new File(filePath);
                myFilePath.delete();
            }
        } catch (Exception e) {}
    }


    /**
     * Returns true only when at least one subdirectory was found and handled. A directory holding
     * only files returns false even after they are deleted, and a missing path or plain file also
     * returns false.
     */
    public static boolean clearDirectory(String aPath) {
        boolean flag = false;
        File dirFile = new File(aPath);
        String[] filelist;
        //检查此路径名的文件是否存在
        if (!dirFile.exists()) {
            return flag;
        }
        //是否是一个目录
        if (!dirFile.isDirectory()) {
            return flag;
        }
        //如果存在且是一个目录的话，列出目录中的文件全名
        filelist = dirFile.list();

        for (int i = 0; i < filelist.length; i++) {
            File file;
            //如果当前写入的字符串是以文件分隔符结尾的
            if(aPath.endsWith(File.separator))
            {
                //根据路径名字符串和文件名字符串创建新的文件
                file=new File(aPath+filelist[i]);
            }
            else
            {
                file=new File(aPath+File.separator+filelist[i]);
            }
            //判断新创建的文件路径是否是一个文件
            if(file.isFile())
            {
                //文件删除
                file.delete();
            }
            //判断新创建的文件路径是否是一个目录
            else if(file.isDirectory())
            {
                //递归删除文件夹中的内容
                clearDirectory(aPath + File.separator + filelist[i]);
                // The subdirectory was just cleared above; removeDirectory clears it again through
                // clearDirectory and then deletes it, which is how nested levels recurse.
                removeDirectory(aPath + File.separator + filelist[i], true);
                flag = true;
            }
        }
        return (flag);
    }

    /**
     * Both exceptions and a false result from delete are ignored.
     */
    public static void deleteFile(String aPath) {
        try {
            new File(aPath).delete();
        }
        catch (Exception e){}
    }
}
