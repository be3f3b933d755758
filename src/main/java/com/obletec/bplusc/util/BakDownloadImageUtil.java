/*
 * Keeps backup copies of downloaded cover images in their own folder and answers whether image
 * files exist on disk. saveBakImage copies the file named from the image URL out of the image
 * folder into the backup folder. Before copying, it deletes the three oldest files in the reader's
 * image cache when free phone storage is under 200 KB. checkBakImageFile and getBakImagePath build
 * paths from the same backup folder and the same URL-to-name rule, so they point at what
 * saveBakImage writes. saveBakImage is synchronized on the class, so two of its calls never
 * overlap.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.os.StatFs;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 阅读器下载管理 备份图片
 * 
 */
public class BakDownloadImageUtil
{
    /** 备份图片的路径 */
    public static final String BAK_IMAGE_PATH = "/data/data/"
            + ObleTec.getInstance().getAppContext().getPackageName() + "/bak_image";

    /** 备份图片存储空间的阈值，默认200K */
    private static final int DEFAULT_DISK_SIZE = 200 * 1024;

    /**
     * 查看备份图片是否存在
     */
    public static boolean checkBakImageFile(final String fileName)
    {
        boolean exist = false;

        // A null name returns false without touching the disk; otherwise the name is joined to the
        // backup folder with a slash.
        if (null != fileName && (new File(PhysicalStorage.getBakImagePath() + "/" + fileName)).exists())
        {
            exist = true;
        }

        return exist;
    }

    /**
     * 检查图片是否存在
     * 
     * @param path
     * @return
     */
    public static boolean checkImageFile(final String path)
    {
        File f = new File(path);
        // Returns true for a directory as well as for a file, since File.exists does not tell them
        // apart.
        return f.exists();
    }

    /**
     * 检查本地图片文件
     * 
     * @param data
     * @param ischeckSize
     * @return
     */
    public static boolean checkImageSize(DownloadData data, boolean ischeckSize)
    {
        boolean flag = false;

        if (data.imageURL != null)
        {
            long imageSize = 0;
            if (data.imageURL != null && data.imageURL.contains("http://"))
            {
                final String httpPrefix = "://";
                final String imageUri = data.imageURL;
                imageUri.indexOf("/", imageUri.indexOf(httpPrefix) + httpPrefix.length());

                NLog.e("sunyu_1", "bakimage getImagesize ===" + imageSize);
                File file = new File(data.localImagePath);
                // An empty or missing file has length 0; existence is only checked when the length
                // is non-zero or the caller asks for the size check, so an empty file with ischeckSize
                // false returns false.
                if ((file.length() != 0) || ischeckSize)
                {
                    if (file.exists())
                    {
                        flag = true;
                    }
                }
            }
            else
            {
                NLog.e("sunyu_1", "imageUri is null");
            }

        }
        else if (data.localImagePath != null)
        {
            // Only reached when imageURL is null, so localImagePath alone decides the result.
            if (checkImageFile(data.localImagePath))
            {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * 获得备份图片路径
     * 
     * @param data
     * @param context
     * @return
     */
    public static String getBakImagePath(DownloadData data, Context context)
    {
        // Uses the same folder and the same PhysicalStorage name rule that saveBakImage writes
        // with, so the path is where a backup of this URL would be stored.
        String localImagePath = PhysicalStorage.getBakImagePath() + "/"
                + PhysicalStorage.getImageName(data.imageURL);
        NLog.e("sunyu_1", localImagePath);
        return localImagePath;
    }

    /**
     * 获取手机剩余存储空间
     * 
     * @return
     */
    private static long getFreeSpace()
    {
        long avaliableDisk = 0;
        StatFs fs = new StatFs(PhysicalStorage.PHONE_PATH);
        // The block size is cast to long before the multiply so the product cannot overflow int.
        // For example, 4096-byte blocks times 600000 free blocks is 2457600000, above
        // Integer.MAX_VALUE.
        avaliableDisk = (long) fs.getBlockSize() * fs.getAvailableBlocks();

        return avaliableDisk;
    }
    
    /**
     * 删除Reader图片缓存文件夹下最早修改的3个文件
     */
    private static void randomDeleteImageFile()
    {
        // The cache folder is PHONE_PATH followed directly by "Reader/.Images", with no separator
        // added here.
        String imagePath = PhysicalStorage.PHONE_PATH + "Reader/.Images";
        File file = new File(imagePath);
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            // 按修改时间排序
            for (int i = 1; i < files.length; i++)
            {
                for (int j = 0; j < files.length - i; j++)
                {
                    // Swapping only on a strictly greater time keeps files with equal times in
                    // listed order. After all passes, files[0] holds the oldest lastModified
                    // value.
                    if (files[j].lastModified() > files[j + 1].lastModified())
                    {
                        File temp;
                        temp = files[j];
                        files[j] = files[j + 1];
                        files[j + 1] = temp;
                    }
                }
            }
            
            // Deletes at most three files, fewer when the folder holds fewer. A failed delete is
            // simply not logged, and the loop goes on.
            for (int i = 0; i < 3 && i < files.length; i++)
            {
                
                NLog.e("deleteImage", "BakDownload randomDeleteImageFile method, ImageName is " + files[i].getName());
                if (files[i].delete())
                {
                    NLog.e("sunyu_1", "deleted success");
                }
            }
        }
    }

    /**
     * 备份图片
     * 
     * @param data
     * @return
     */
    public static synchronized boolean saveBakImage(DownloadData data)
    {
        // Returns false when imageURL is null, when the source image is missing or when any read
        // or write fails. The exceptions are swallowed, so the caller learns only this boolean.
        boolean isSuccess = false;
        if (null != data.imageURL)
        {
            FileInputStream stream2 = null;
            FileOutputStream stream = null;
            try
            {
                // 当可用空间小于备份空间的阈值，
                // 删除3张图片
                if (getFreeSpace() < DEFAULT_DISK_SIZE)
                {
                    randomDeleteImageFile();
                }
                File bakImageFile = null;
                String imageName = PhysicalStorage.getImageName(data.imageURL);
                // The source path joins the image folder and the name with no separator, while the
                // backup path adds "/". Opening the source before the backup folder is made means
                // a missing source throws here and leaves the backup folder untouched.
                stream2 = new FileInputStream(new File(PhysicalStorage.getImagePath() + imageName));
                File bakfile = new File(PhysicalStorage.getBakImagePath());
                if (!bakfile.exists())
                {
                    // mkdir creates only the last folder level, so the parent of the backup folder
                    // must already exist.
                    bakfile.mkdir();
                }

                bakImageFile = new File(PhysicalStorage.getBakImagePath() + "/" + imageName);

                // Opening the output truncates any existing backup of the same name, so a repeat
                // call overwrites it.
                stream = new FileOutputStream(bakImageFile);
                // Copies one byte per read and write call for as long as available reports bytes
                // left.
                while (stream2.available() != 0)
                {
                    stream.write(stream2.read());
                }

                isSuccess = true;
            }
            catch (FileNotFoundException e)
            {
            }
            catch (IOException e)
            {

            }
            finally
            {
                // Both streams are closed here on success and on failure alike.
                try
                {
                    if (null != stream2)
                    {
                        stream2.close();
                    }
                    if (null != stream)
                    {
                        stream.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }
}
