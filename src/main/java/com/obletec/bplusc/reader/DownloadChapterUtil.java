/*
 * Stores downloaded chapter content as encrypted files, one folder per contentId, in either phone
 * storage or the SD card path, depending on PhysicalStorage.isPhoneStorage(). downloadChapter
 * builds a DownloadBookChapter. That object skips chapters already on disk and otherwise requests
 * the chapter through a presenter. The reply arrives on a Handler, and cacheChapter writes it on a
 * new thread. cacheChapter first trims the cache root below MAX_CACHE_MEMORY, then writes a .temp
 * file and renames it into place. getChapterCache looks in the active location, falls back to the
 * other one, decrypts and parses, and drops the content's folder when that fails.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.presenter.GetChapterInfo2ForCachePresenter;
import com.obletec.bplusc.presenter.GetChapterInfo2Presenter;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.xmlparser.ChapterInfo2Rsp_XMLDataParser;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.bplusc.util.StringUtil;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 章节下载工具类
 *
 */
public class DownloadChapterUtil 
{
    /**
     * Cache root used when phone storage is not active. It is also the fallback location searched
     * by isChapterExist and readChapterCache, and deleteChapterCache always cleans it.
     */
    public static final String SDCARD_CACHE_BODY = "/sdcard/Reader/Books/Cache/";// sd卡缓存路径
    /**
     * Evaluated when the class loads, so ObleTec.getInstance().getAppContext() must already return
     * a context before any member of this class is touched.
     */
    public static final String PHONE_CACHE_BODY ="/data/data/" + ObleTec.getInstance().getAppContext().getPackageName() + "/Reader/Boosk/Cache/" ;//手机存储缓存路径
    /**
     * When true, content is DES-encrypted on write and decrypted on read. Files written under one
     * setting are read back in the wrong form under the other.
     */
    public static final boolean mEncryptDate = true;// 是否对数据加密存储
    /**
     * 12 × 1024 × 1024 = 12,582,912 bytes. managerCacheFiles deletes entries until the whole cache
     * root is below this.
     */
    public static final int MAX_CACHE_MEMORY = 1024*1024*12;// 缓存最大12M
    
    /**
     * 
     *  缓存章节
     * 
     * @param contentId 内容标识
     * @param chapterId 章节标识
     * @param data 缓存内容
     * @return true:缓存成功 false:缓存失败
     */
    static boolean cacheChapter(String contentId, String chapterId, byte[] data)
    {
        // Empty input is rejected before any disk work, so no empty chapter file is created.
        // isChapterExist would treat one as absent anyway.
        if(data == null || data.length <= 0)
        {
            return false;
        }
        
        if(contentId == null || contentId.length() <= 0
            || chapterId == null || chapterId.length() <= 0)
        {
            return false;
        }
        
        NLog.i("", "zxc cacheChapter contentId = " + contentId + " chapterId = " + chapterId);
        
        boolean result = false;
        // contentId + chapterId is passed as the key string, and readChapterCache must pass the
        // same concatenation. If desEncrypt fails it returns null, out.write then throws, and the
        // catch turns that into false.
        if(mEncryptDate)
            data = FileEncryptAndDecrypt.desEncrypt(data, contentId + chapterId);
        
        PhysicalStorage.getPhoneCacheBodyPath();
        
        String cacheBodyPath = "";
        if(PhysicalStorage.isPhoneStorage())
        {
            cacheBodyPath = PhysicalStorage.getPhoneCacheBodyPath();
        }
        else
        {
            cacheBodyPath = SDCARD_CACHE_BODY;
        }
        
        // Trimming runs on the whole cache root before the write, so this content's own folder may
        // be removed if it is among the oldest. mkdirs below recreates it.
        managerCacheFiles(new File(cacheBodyPath));
        
        // The data goes to chapterId.temp and is renamed afterwards, so the final name that
        // isChapterExist tests never holds a half-written file.
        String tempPath = cacheBodyPath + contentId + "/" + chapterId + ".temp";
        File bookPathFile = new File(cacheBodyPath + contentId +  "/");
        File tempFile = new File(tempPath);
        
        try
        {
            if(tempFile.exists())
            {
                // Drops a temp file left by an earlier attempt so createNewFile starts from
                // nothing.
                tempFile.delete();
            }
            if(!bookPathFile.exists())
            {
                bookPathFile.mkdirs();
            }

            tempFile.createNewFile();

            FileOutputStream out = new FileOutputStream(tempFile);

            out.write(data);
            out.flush();
            out.close();

            // 创建完整缓存文件
            File file = new File(cacheBodyPath + contentId + "/" + chapterId);

            if (file.exists())
            {
                file.delete();
            }

            tempFile.renameTo(file);

            result = true;
            NLog.i("", "zxc cacheChapter success file = " + file.getAbsolutePath());
        }
        catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        
        NLog.i("", "zxc DownloadBookChapter() cache end!");
        return result;
    }
    
    /**
     * 计算书籍缓存文件夹大小
     * 
     * @param f 书籍缓存文件夹
     * @return 文件夹大小
     */
    private static long caculateFileLenght(File f) 
    {
        // Recursively sums file sizes. A path that does not exist contributes 0, and a directory
        // counts only the lengths of the files beneath it.
        long fileLength = 0;

        if (f.exists())
        {
            if (f.isDirectory())
            {
                File[] fileArray = f.listFiles();

                for (File cellFile : fileArray)
                {
                    fileLength += caculateFileLenght(cellFile);
                }
            }
            else
            {
                fileLength += f.length();
            }
        }

        return fileLength;
    }
    
    /**
     * 设置文件最后修改时间
     * 
     * @param f 文件
     */
    private static synchronized void changeFileTime(File f)
    {
        // readFile calls this after every read, so a cache hit refreshes the file's modification
        // time.
        if(f.exists())
        {
            f.setLastModified(System.currentTimeMillis());
        }
    }
    
    /**
     * 
     *  删除当前章节所有缓存
     * 包括(手机缓存，sd卡缓存)
     * 
     * @param contentId 内容标识
     * @param chapterId 章节标识
     *
     */
    public synchronized static boolean deleteChapterCache(String contentId, String chapterId)
    {
        if(contentId == null || contentId.length() <= 0
            || chapterId == null || chapterId.length() <= 0)
        {
            return false;
        }
        
        try
        {
            // Removes the whole contentId folder, not only chapterId, in both the phone and the SD
            // card location, whichever is active. chapterId is only checked for emptiness, and
            // true is returned even when deletion threw.
            String phoneCacheBodyPath = PhysicalStorage.getPhoneCacheBodyPath() + contentId + "/";
            deleteFile(new File(phoneCacheBodyPath));
            
            String sdcardPath = SDCARD_CACHE_BODY + contentId + "/";
            deleteFile(new File(sdcardPath));
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * 删除文件或文件夹
     * 
     * @param f 文件
     */
    private static void deleteFile(File f)
    {
        if(f == null)
        {
            return;
        }
        
        if(f.exists() == false)
        {
            return;
        }
        
        try
        {
            // Children are removed first because File.delete fails on a non-empty directory.
            if(f.isDirectory())
            {
                File[] childFiles = f.listFiles();
                
                for(File cellFile : childFiles)
                {
                    deleteFile(cellFile);
                }
                
                f.delete();
            }
            else
            {
                f.delete();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 下载章节
     * 
     * @param contentType
     * @param contentId
     * @param chapterId
     */
    public synchronized static void downloadChapter(String contentType, String contentId, String chapterId)
    {
        // Each call creates an independent downloader, so two calls for the same uncached chapter
        // both send a request.
        new DownloadBookChapter(contentType, contentId, chapterId).startDownload();
    }
    
    /**
     * One download attempt for one chapter. clear() destroys the presenter and nulls mContentType,
     * which makes any later startDownload return at its first check.
     */
    static class DownloadBookChapter
    {
        String mContentType;
        String mContentId;
        String mChapterId;
        GetChapterInfo2Presenter mGetChapterInfo2Presenter;
        
        DownloadBookChapter(String contentType, String contentId, String chapterId)
        {
            mContentType = contentType;
            mContentId = contentId;
            mChapterId = chapterId;
            
            NLog.i("", "zxc DownloadBookChapter mContentType = " + mContentType + " mContentId = " + mContentId + " mChapterId = " + mChapterId);
        }
        
        void clear()
        {
            mContentType = null;
            
            if(mGetChapterInfo2Presenter != null)
            {
                mGetChapterInfo2Presenter.destory();
                mGetChapterInfo2Presenter = null;
            }
        }
        
        /**
         * Created without a Looper argument, so it binds to the Looper of the thread that
         * constructs this object and replies are handled there. It reads the result code from
         * arg1, passes what as totalPageNum, and takes the content from obj.
         */
        private Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) 
            {
                processGetChapterInfo2Result(String.valueOf(msg.arg1), msg.what, msg.obj);
            }
        };
        
        final void processGetChapterInfo2Result(String result, int totalPageNum, Object chapterinfoContent) 
        {
            // Code 0 caches the content, 7071 offers a retry dialog, and any other code ends the
            // attempt.
            switch (StringUtil.parseInt(result))
            {
                case 0:
                {
                    if (chapterinfoContent != null)
                    {
                        try
                        {
                            // Encryption and the file write run on their own thread instead of the
                            // Handler's. clear() in finally nulls only mContentType and the
                            // presenter, so the thread still sees mContentId and mChapterId. The
                            // cast needs obj to be a byte[]; anything else throws inside the new
                            // thread.
                            new Thread()
                            {
                                @Override
                                public void run() 
                                {
                                    cacheChapter(mContentId, mChapterId, (byte[])chapterinfoContent);
                                }
                            }.start();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            clear();
                        }
                    }
                }
                break;
                
                case 7071:
                {
                    //当前无网络, 请检查网络设置
                    if(!ErrorDialog.isDisconnectDialogShowing(BPlusCApp.getAppContext()))
                    {
                        ErrorDialog dialog = new ErrorDialog(BPlusCApp.getAppContext());
                        // Choosing resend runs startDownload again with the same ids; declining
                        // ends the attempt. If a disconnect dialog is already showing, no new one
                        // is opened.
                        dialog.showDisconnectDialog(true, result, new ErrorDialogCallback()
                        {
                            @Override
                            public void resendRequest(boolean resend)
                            {
                                if (resend)
                                {
                                    startDownload();
                                }
                                else
                                {
                                    clear();
                                }
                            }
                        });
                    }
                }
                break;
                
                default:
                {
                    clear();
                }
            }
        }
        
        /**
         * 
         *  开始下载当前章节
         * 
         */
        void startDownload()
        {
            // Only content type "1", compared case-insensitively, is cached. After clear()
            // mContentType is null, so a retry of a finished attempt stops here.
            if(mContentType == null || mContentType.equalsIgnoreCase("1") == false)
            {
                return;
            }
            
            if(isChapterExist(mContentType, mContentId, mChapterId))
            {
                NLog.i("", "zxc DownloadBookChapter() cache is Exist!" );
            }
            else
            {
                NLog.i("", "zxc DownloadBookChapter() cache start!" );
                //当前章节没被缓存
                mGetChapterInfo2Presenter = new GetChapterInfo2ForCachePresenter(BPlusCApp.getAppContext(),mHandler); 

                Bundle bundle = new Bundle(); 
                bundle.putString("fetchRemaining", "1");
                bundle.putString("catalogID", null);
                bundle.putString("chapterId", mChapterId); 
                bundle.putString("contentId", mContentId);
                bundle.putInt("pageOrder", -2);
                bundle.putInt("offset", 0);
                bundle.putString("pageId", "-99");
                bundle.putString("blockId", "-1");

                mGetChapterInfo2Presenter.sendRequest(bundle);
            }
            
        }
    }
    
    
    /**
     * 
     *  获取本地缓存章节内容
     * 
     * @param contentType 内容类型
     * @param contentId 内容标识
     * @param chapterId 章节标识
     * @return 内容或者null
     *
     */
    public static ChapterInfo2Rsp getChapterCache(String contentType, String contentId, String chapterId)
    {
        ChapterInfo2Rsp chapterInfo2Rsp = null;
        
        // A chapter counts as present only when a non-empty file exists. If it reads back null or
        // empty, or fails to parse, deleteChapterCache removes the whole content folder, so
        // isChapterExist reports it missing afterwards.
        if(isChapterExist(contentType, contentId, chapterId))
        {
            
            byte[] readResult = readChapterCache(contentType, contentId, chapterId);
            if(readResult != null && readResult.length > 0)
                chapterInfo2Rsp = ChapterInfo2Rsp_XMLDataParser.parseChapterInfoContent(readResult);
            
            if(chapterInfo2Rsp == null || readResult == null)
            {
                deleteChapterCache(contentId, chapterId);
            }
        }
        
        return chapterInfo2Rsp;
    }
    
    
    public static boolean isChapterExist(String contentType, String contentId, String chapterId)
    {
        
        boolean result = false;
        
        if(contentType == null || contentType.equalsIgnoreCase("1") == false)
        {
            return result;
        }
        
        PhysicalStorage.getPhoneCacheBodyPath();
        String cacheBodyPath ="";
        boolean isPhoneStorage = false;
        
        if(PhysicalStorage.isPhoneStorage())
        {
            cacheBodyPath = PhysicalStorage.getPhoneCacheBodyPath();
            isPhoneStorage = true;
        }
        else
        {
            cacheBodyPath = SDCARD_CACHE_BODY;
            isPhoneStorage = false;
        }
        
        // Checks the active location first, then the other one: the SD card path when phone
        // storage is active, the phone path otherwise. A zero-length file counts as missing.
        // Example: phone storage active and the chapter only on the SD card means the first test
        // fails and the SD branch sets true.
        String cacheFilePath = cacheBodyPath + contentId + "/" + chapterId;// 本地缓存
        File phoneFile = new File(cacheFilePath);

        if(phoneFile.exists() && phoneFile.length()>0)
        {
            result = true;
        }
        else
        {
            if(isPhoneStorage)
            {
                String sdCacheFilePath = SDCARD_CACHE_BODY + contentId + "/" + chapterId;
                
                File sdcardFile = new File(sdCacheFilePath);
                if(sdcardFile.exists() && sdcardFile.length()>0)
                {
                    result = true;
                }
            }
            else
            {
                String phoneCacheBodyPath = PhysicalStorage.getPhoneCacheBodyPath();
                cacheFilePath = phoneCacheBodyPath + contentId + "/" + chapterId;
                
                phoneFile = new File(cacheFilePath);
                if(phoneFile.exists() && phoneFile.length()>0)
                {
                    result = true;
                }
            }
        }

        return result;
    }
    
    private synchronized static void managerCacheFiles(File bookPath)
    {
        if(!bookPath.exists() || !bookPath.isDirectory())
        {
            return;
        }
        
        File[] fileArray = bookPath.listFiles();
        // Size is summed over the whole cache root, across every content folder.
        long fileLength = caculateFileLenght(bookPath);
        if(fileLength < MAX_CACHE_MEMORY) //小于最大缓存空间 直接返回
        {
            return;
        }
        
        // Exchange sort by lastModified, ascending, so the entries changed longest ago come first.
        for(int i = 0 ; i < fileArray.length; i ++)
        {
            for(int k = i + 1 ; k <= fileArray.length - 1; k++)
            {
                if (fileArray[i].lastModified() > fileArray[k].lastModified())
                {  
                    File tempFile = fileArray[i];
                    fileArray[i] = fileArray[k];
                    fileArray[k] = tempFile;
                }
            }
        }
        
        // Deletes whole top-level entries, oldest first, subtracting each one's size until the
        // total falls below MAX_CACHE_MEMORY. Example: 13,631,488 bytes with a 2,097,152-byte
        // oldest folder leaves 11,534,336 after one deletion, and the loop stops.
        for(int i = 0 ; i < fileArray.length ; i++)
        {
            long deleteFileLength = caculateFileLenght(fileArray[i]);
            deleteFile(fileArray[i]);
            
            fileLength = fileLength - deleteFileLength;
            
            if(fileLength < MAX_CACHE_MEMORY)
                break;
        }
        
    }
    
    private static byte[] readChapterCache(String contentType, String contentId, String chapterId)
    {
        byte[] chapterInfo2Rsp = null;
        
        if(contentType == null || contentType.equalsIgnoreCase("1") == false)
        {
            return null;
        }
        
        PhysicalStorage.getPhoneCacheBodyPath();
        String cacheBodyPath ="";
        boolean isPhoneStorage = false;
        if(PhysicalStorage.isPhoneStorage())
        {
            cacheBodyPath = PhysicalStorage.getPhoneCacheBodyPath();
            isPhoneStorage = true;
        }
        else
        {
            cacheBodyPath = SDCARD_CACHE_BODY;
            isPhoneStorage = false;
        }
        
        String cacheFilePath = cacheBodyPath + contentId + "/" + chapterId;// 本地缓存
        File phoneFile = new File(cacheFilePath);
        if(phoneFile.exists() && phoneFile.length()>0)
        {
            chapterInfo2Rsp = readFile(phoneFile);
        }
        
        // Falls back to the other location only when the first read produced nothing, in the same
        // order as isChapterExist.
        if(chapterInfo2Rsp == null)
        {
            if(isPhoneStorage)
            {
                String sdCacheFilePath = SDCARD_CACHE_BODY + contentId + "/" + chapterId;
                
                File sdcardFile = new File(sdCacheFilePath);
                if(sdcardFile.exists() && sdcardFile.length()>0)
                {
                    chapterInfo2Rsp = readFile(sdcardFile);
                }
            }
            else
            {
                String phoneCacheBodyPath = PhysicalStorage.getPhoneCacheBodyPath();
                cacheFilePath = phoneCacheBodyPath + contentId + "/" + chapterId;
                
                phoneFile = new File(cacheFilePath);
                if(phoneFile.exists() && phoneFile.length()>0)
                {
                    chapterInfo2Rsp = readFile(phoneFile);
                }
            }
        }
        
        if(chapterInfo2Rsp != null)
        {
            // Decrypts with the same contentId + chapterId string that cacheChapter used. A failed
            // decryption makes desDecrypt return null.
            if(mEncryptDate)
                chapterInfo2Rsp = FileEncryptAndDecrypt.desDecrypt(chapterInfo2Rsp, contentId + chapterId);
        }
            
        return chapterInfo2Rsp;
    }
    
    private static byte[] readFile(File file)
    {
        byte[] buffer = null;
        if(file.exists())
        {
            int len = (int)file.length();
            buffer = new byte[len];
            FileInputStream fileInputStream = null;
            try
            {
                int bytesRead = 0;
                fileInputStream = new FileInputStream(file);
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends. On an early end the tail of the buffer stays zero.
                while(bytesRead < len)
                {
                    int readLength = fileInputStream.read(buffer, bytesRead, len - bytesRead);
                    if(readLength == -1)
                    {
                        break;
                    }
                    bytesRead = bytesRead + readLength;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any read error yields null rather than a partly filled buffer.
                buffer = null;
            }
            finally
            {
                if(fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        
            // Runs whether or not the read succeeded, as long as the file exists.
            changeFileTime(file);
        }
        
        return buffer;
    }
    
}
