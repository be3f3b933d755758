package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * 8 KB copy buffer used when extracting entries.
     */
    public static final int FILE_BUFFER_SIZE = 8192;

    /**
     * 根据指定路径创建目录
     * @param path 目录路径
     */
    public static void createDir(String path){
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }
    }

    // 去掉文件名的扩展名
    public static String getUnZipFileName(String zipPathName)
    {
        int stopPos = zipPathName.lastIndexOf(".");

        return zipPathName.substring(0, stopPos);
    }

    /**
     * 关闭输入输出流
     * @param in the inputStream
     * @param out the outputStream
     * @param zin the zipinputStream
     */
    private static void releaseStream(InputStream in, OutputStream out, ZipInputStream zin)
    {
        try {
            if (null != in) {
                in.close();
            }
            if (null != out) {
                out.close();
            }
            if (null != zin) {
                zin.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isWithinDir(File dir, String name) throws IOException {
        // Canonical paths resolve ".." and links. Adding the separator stops "/out2" from counting
        // as inside "/out".
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Extracts into decompressPath itself when isCopyPath is true. Otherwise it extracts into a
     * subfolder named after the archive without its extension. A null isCopyPath throws on
     * unboxing. Returns false when the archive cannot be opened or an entry fails to extract.
     */
    public static boolean unzip(String filename, String decompressPath, Boolean isCopyPath) {
        File zFile = new File(filename);
        ZipFile zfile = null;
        ZipInputStream zin = null;
        try {
            // ZipFile supplies entry contents, while the stream only enumerates entries. If
            // opening fails, zin stays null and an existing target directory is kept as it is.
            zfile = new ZipFile(zFile);
            zin = new ZipInputStream(new FileInputStream(zFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File decompressdir = null;
        if (isCopyPath){
            decompressdir = new File(decompressPath);
        } else {
            decompressdir = new File(decompressPath + "/" + ZipUtil.getUnZipFileName(zFile.getName()));
        }
        // Once the archive is open, any existing target is deleted first, so the output holds
        // only this archive's entries.
        if (null != zin && decompressdir.exists()) {
            FileUtil.deleteAll(decompressdir);
        }
        decompressdir.mkdir();

        InputStream in = null;
        OutputStream out = null;
        ZipEntry zipEntry = null;
        if (null != zin) {
            try {
                String realPath = null;
                while ( (zipEntry = zin.getNextEntry()) != null) {
                    realPath = new String(zipEntry.getName());
                    // Entries that would resolve outside the target directory are skipped.
                    if (!isWithinDir(decompressdir, realPath)) {
                        continue;
                    }
                    
                    //解决压缩包中有目录层次关系
                    String [] realPathArr = realPath.split("\\/");
                    String parentPath = decompressdir.getAbsolutePath();
                    for(int i = 0, len = realPathArr.length; i < len; i++){
                        if(i == len-1){
                            // Names ending in "/" are directory entries.
                            if(realPath.endsWith("/")){
                                //压缩包目录
                                createDir(decompressdir.getAbsolutePath()+"/"+realPath);
                            }else{
                                //压缩包文件
                                in = zfile.getInputStream(zipEntry);
                                // Each entry's streams are closed after copying; finally releases
                                // any pair left open by an error.
                                out = new FileOutputStream(new File(decompressdir.getAbsolutePath() + "/" + realPath));
                                byte[] buf = new byte[FILE_BUFFER_SIZE];
                                // 写文件
                                int p;
                                while (-1 != (p = in.read(buf, 0, buf.length))) {
                                    out.write(buf, 0, p);
                                }
                                releaseStream(in, out, null);
                            }
                        }else{
                            // 逐级创建父目录
                            parentPath = parentPath+"/"+realPathArr[i]+"/";
                            createDir(parentPath);
                        } //end .else
                    } //end for
                } //end while
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                releaseStream(in, out, zin);
                if (null != zfile) {
                    try {
                        zfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null != zin;
    }
}
