/*
 * File helpers: a recursive delete, a clear of cached script files, and an overwrite-or-append
 * text log on external storage. The methods share no state and return nothing, so a caller gets no
 * signal when a delete or write fails.
 */
package com.obletec.bplusc.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于文件、目录操作的工具函数,如创建，删除，修改
 */
public class FileUtil {
    /**
     * 删除所有文件
     * @param file 根文件
     */
    public static void deleteAll(File file) {
        // list() returns null for a plain file or an unreadable directory, so the isFile() test
        // comes first, and an empty array marks an empty directory.
        String[] names = file.list();
        if (file.isFile() || (names != null && names.length == 0)) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                // A directory whose contents cannot be listed, or a path that does not exist, is
                // left untouched.
                return;
            }
            for (File f : files) {
                // Children are removed before their parent because File.delete() cannot remove a
                // non-empty directory; for dir a holding file b and empty dir c, b and c go first,
                // then a.
                deleteAll(f);
            }
            file.delete();
        }
    }
    
    public static void clearVmagCacheOnVersionUpdated() {
        StringBuilder dirPath = new StringBuilder();
        // The path is joined without a separator, so getVmagCachePath() has to end with one for
        // vmag/js to be a subfolder of it.
        dirPath.append(PhysicalStorage.getVmagCachePath()).append("vmag/js");
        File dir = new File(dirPath.toString());
        
        if (dir.exists() && dir.isDirectory()) {
            File[] contents = dir.listFiles();
            if (null != contents && 0 < contents.length) {
                for (int i = 0; i < contents.length; ++i) {
                    // Only plain files directly inside vmag/js are removed; subfolders and the
                    // folder itself stay.
                    if (null != contents[i] && contents[i].exists() && contents[i].isFile()) {
                        contents[i].delete();
                    }
                }
            }
        }
    }
    

    /**
     * 保存到文件
     * @param logFileName 文件名
     * @param logInfo 操作结果
     * @param isClear 是否清空后重写（否则追加）
     */
    public static void saveFile(String logFileName, String logInfo, boolean isClear) {
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CMReaderLog/";
            
        File file = new File(fileName);
        if (!file.exists()) {
            file.mkdirs();
        }

        File target = new File(fileName + logFileName + ".txt");
        Date now = new Date();
        // Each written line is this timestamp, two spaces, a tab, logInfo and a newline.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStrSdf = f.format(now);        
       
        if (target.exists() && isClear) {
            target.delete();
            target = new File(fileName + logFileName + ".txt"); 
        }
        
        try {
            // With isClear the writer truncates, so the file holds only this line; otherwise the
            // line is appended. Any write failure is swallowed.
            FileWriter fileWriter = new FileWriter(target, !isClear);
            fileWriter.write(dateStrSdf + "  \t" + logInfo + '\n');
            fileWriter.close();
        } catch (Exception e) {
        }
    }
}
