/*
 * Creates a directory tree when external storage is mounted, and empties a directory by deleting
 * its files and recursively deleting its subdirectories.
 */
package com.draroren.xqjyp.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static void ensureDirectory(String dirName) {
        // When external storage is not mounted, nothing is created and the caller gets no
        // indication.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(dirName);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }
    
    public static boolean deleteContents(String filePath) {
        File file = new File(filePath);                    
        // listFiles returns null for a missing path or a plain file, in which case nothing is
        // deleted; the method returns true whatever the individual deletes did.
        if(file.listFiles() != null) {
            File[] files = file.listFiles();
            for(File f : files) {
                if(f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }
        return true;
    }
    
    private static boolean deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        boolean res = false;
        for(File f : files) {
            if(f.isDirectory()) {
                res = deleteRecursively(f);
                // Stops at the first failed delete and reports false up the recursion;
                // deleteContents ignores that result.
                if (!res) return res;
            } else {
                res = f.delete();
                if (!res) return res;
            }                       
        }       
        // File.delete only removes an empty directory, which is why the children are removed
        // first.
        return dir.delete();
    }
}
