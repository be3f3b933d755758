/*
 * Keeps the .ttf fonts found under a directory tree in step with FontFactory, through one lazily
 * created shared instance. initFontList scans the tree and parses only files it has not seen
 * before, to learn their font names. It records each one in a name-to-file map and a file-to-name
 * map and registers it, then unregisters fonts whose files vanished and keeps the new scan as the
 * known list. clear() empties everything and resets the shared instance, so the next getInstance()
 * builds a fresh one.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.html.elements.support.font.FontFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTFManager {
    private List mTTFFileList = null;
    private TTFParser mTTFParser = null;
    /**
     * Values are File objects, the same ones used as keys in mTTFMap.
     */
    private Map mFontMap = null;   // 字体名 字体文件路径
    private Map mTTFMap = null;   // 字体文件路径  字体名
     
    /**
     * Created on the first getInstance(); isInited() reports only that it exists, not that
     * initFontList has run.
     */
    private static TTFManager mInstance = null;
    
    private TTFManager() {
        mTTFFileList = new ArrayList();
        mTTFParser = new TTFParser();
        mFontMap = new HashMap();
        mTTFMap = new HashMap();
    }
    
    public static TTFManager getInstance() {
        if (mInstance == null) {
            mInstance = new TTFManager();
        }
        
        return mInstance;
    }
    
    public static boolean isInited() {
        return (mInstance != null);
    }
    
    // 解析单个文件
    private boolean parseLocalTTFFile(File file) {
        // A missing file and an IOException both give false; on true, the parsed name stays in
        // mTTFParser until the next parse, so getFontName() has to be read first.
        boolean result = false;
        
        if (!file.exists()) {
            return result;
        }
        
        try {
            mTTFParser.parse(file.getAbsolutePath());
            result = true;
        } catch (IOException e) {
            result = false;
        }
        
        return result;
    }
    
    // 查询目录下的字体文件
    private List searchTTFFiles(File rootDirectory) {
        // Recursive. A missing, non-directory, empty or unlistable root gives an empty list. The
        // test is the text after the last dot, case-insensitive, so Font.TTF matches and a file
        // with no dot is skipped.
        List result = new ArrayList();
        
        if (!rootDirectory.exists() || !rootDirectory.isDirectory()) {
            return result;
        }
        
        File[] files = rootDirectory.listFiles();
        if (files == null || files.length <= 0) {
            return result;
        }
        
        for (File file : files) {
            if (file.isDirectory()) {  // 目录直接递归查找
                result.addAll(searchTTFFiles(file));
            } else {  // 文件根据扩展名确定
                String filePath = file.getAbsolutePath();
                int pos = filePath.lastIndexOf('.');
                if (pos > -1) {
                    String extenName = filePath.substring(pos);
                    if (extenName.equalsIgnoreCase(".ttf")) {
                        result.add(file);
                    }
                }
            }
        }
        
        return result;
    }
    
    public void clear() {
        // Resets the shared instance only if it is this one; this object's fields are then null.
        if (mInstance == this) {
            mInstance = null;
        }
        if (mTTFParser != null) {
            mTTFParser.clear();
            mTTFParser = null;
        }
        if (mFontMap != null) {
            mFontMap.clear();
            mFontMap = null;
        }
        if (mTTFMap != null) {
            mTTFMap.clear();
            mTTFMap = null;
        }
        if (mTTFFileList != null) {
            mTTFFileList.clear();
            mTTFFileList = null;
        }
    }
    
    /**
     * False after clear(), when the map is null.
     */
    public boolean containFont(String fontName) {
        return (mFontMap != null && mFontMap.containsKey(fontName));
    }
    
    /**
     * Returns the live map, or null after clear().
     */
    public Map getFonts() {
        return mFontMap;
    }
    
    // 对字体重新做初始化
    public synchronized void initFontList(String rootPath) {
        // Example: with [a.ttf, b.ttf] known and [b.ttf, c.ttf] found, c is parsed and registered,
        // a is unregistered and the known list becomes [b.ttf, c.ttf]. A file that fails to parse
        // still enters the list and is not retried while it remains, and a missing root
        // unregisters every font.
        List currentList = searchTTFFiles(new File(rootPath));
        
        // 1.解析新增加的字体文件
        for (File file : (List<File>)currentList) {
            if (mTTFFileList.contains(file)) {
                continue;
            }
            
            if (parseLocalTTFFile(file)) {
                String fontName = mTTFParser.getFontName();
                mFontMap.put(fontName, file);
                mTTFMap.put(file, fontName);
                
                FontFactory.setLocalFont(fontName, file);
            }
        }
        
        // 2.清除已经删除的字体文件信息
        for (File file : (List<File>)mTTFFileList) {
            if (currentList.contains(file)) {
                continue;
            }
            
            String fontName = (String) mTTFMap.get(file);
            
            mFontMap.remove(fontName);
            FontFactory.removeLocalFont(fontName);
            
            mTTFMap.remove(file);
        }
        
        // 3.更新字体文件列表
        mTTFFileList.clear();
        mTTFFileList = currentList;
    }
    
    /**
     * The same test as containFont.
     */
    public boolean queryTTFFile(String fontName) {
        return (mFontMap != null && mFontMap.containsKey(fontName));
    }
}
