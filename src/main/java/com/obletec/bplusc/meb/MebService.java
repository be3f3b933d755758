/*
 * Reads chapters, resources and book metadata from one or more opened MEB container files, each
 * wrapped in a FileService, and reports results to a MebObserver. A chapter is found by ID across
 * every file's chapter list. Each page path is resolved to an inner file through the data-segment
 * table and then that segment's file index, and the page bytes are read, decrypted with a content
 * key when billed, gunzipped when compressed, and joined. getChapterInfo runs this on an AsyncTask
 * and delivers the result on completion; getPaperChapterInfo runs it on the calling thread for
 * ".xml" pages and also extracts catalogue fields. Every read goes through mCurrFile, so a chapter
 * lookup also switches mCurrFile to that chapter's file before its pages are read. Status codes
 * used are 0 success, 2 no key, 8 failed decryption, 9 null chapter, 100 open failure, 101 no
 * chapter ID, 102 chapter or page not found and 105 no valid login.
 */
package com.obletec.bplusc.meb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.drm.Algorithm;
import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.drm.RegCodeService;
import com.obletec.bplusc.drm.TicketService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.meb.model.Chapter;
import com.obletec.bplusc.meb.model.Cover;
import com.obletec.bplusc.meb.model.DataSegment;
import com.obletec.bplusc.meb.model.MebInnerFile;
import com.obletec.bplusc.meb.model.MebMetaInf;
import com.obletec.bplusc.meb.model.PageInfo;
import com.obletec.bplusc.meb.observer.DrmObserver;
import com.obletec.bplusc.meb.observer.MebObserver;
import com.obletec.bplusc.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class MebService
{
    /**
     * Result of the last synchronous paper-chapter load; every call overwrites it and then passes
     * it to notifyRes.
     */
    private int                  mPaperStatusCode;

    MebObserver                  mMebOb;

    /**
     * Set by close; getResources is the only method that checks it.
     */
    private boolean              mClosed;

    /**
     * Paths of the container files that init opens; both constructors put a single entry here.
     */
    private String[]             filePath;

    /**
     * One FileService per opened path, in path order, and that order defines the chapter order
     * across files.
     */
    private List                 mFileServiceList;

    /**
     * The file that getData, isInFile and getDataSegIndex read from. Chapter lookups and
     * getFirstChapterID reassign it.
     */
    private FileService          mCurrFile;

    /**
     * File that holds the chapter last found by getPaperChapterByID.
     */
    private FileService          mPaperMebFile;

    /**
     * Built lazily by getMebMetaInf and dropped by close.
     */
    private MebMetaInf           mMebMetaInf;
    
    public final String TAG = "MebParser";

    /**
     * Each loader started by getChapterInfo stays referenced here until its onPostExecute removes
     * it.
     */
    private List                 mLoaderList   = new ArrayList();
    
    /**
     * Size of the sliding window used when reading a segment's file index.
     */
    private final int            MAX_BUFFERLENGTH = 1024;
    /**
     * Construction error code: 0 when the files opened, 100 when no path was given or opening
     * failed. Both chapter loaders return it as their status before reading anything.
     */
    private int                  status        = 0;
    
    /**
     * Loads a paper chapter on the calling thread. Each page's src has its ".html" suffix swapped
     * for ".xml", so "ch1/p2.html" becomes "ch1/p2.xml". The inner file is then found in
     * mPaperMebFile's index, checked against the file bounds and appended to one string. A failing
     * page stops the whole chapter, leaving chapter.content unchanged and the failure code in
     * mPaperStatusCode.
     */
    private void getPaperChapterInfo(Chapter chapter)
    {
        if (status != 0)
        {
            mPaperStatusCode = status;
            return;
        }
        if (chapter == null)
        {
            mPaperStatusCode = 9;
            return;
        }
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < chapter.pages.size(); i++)
        {
            MebInnerFile f;
            try
            {
                String src = ((PageInfo)chapter.pages.elementAt(i)).src;
            	int p = src.lastIndexOf(".html");
            	// A src without ".html" gives -1 here and throws. The catch below then returns
            	// with status code 102.
            	src = src.substring(0,p);
            	src += ".xml";
                f = findFileFromDataSeg(mPaperMebFile, src);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mPaperStatusCode = 102;
                return;
            }
            // isInFile rejects entries with negative fields or ones that run past the end of the
            // current file.
            if (f == null || !isInFile(f))
            {
                mPaperStatusCode = 102;
                return;
            }

            // isInFile has already ensured f.length is not negative, so this allocation cannot
            // fail on a negative size.
            byte[] data = new byte[f.length];
            getData(data, f.offset);
            if (f.billing == 1)
            {
                // Billed pages need a logged-in user; without one the chapter fails with 105
                // before any key is looked up.
                if (!LoginModel.hasValidLogin())
                {
                    mPaperStatusCode = 105;
                    return;
                }
				String ceKey = null;
				if(ceKey == null) {
					mPaperStatusCode = 2;
					return;
				}
				data = decryptData(data, ceKey);
				if(data == null) {
				    mPaperStatusCode = 8;
					TicketService.deleteTicket(f.certID);
					return;
				}
            }
            // Decompression comes after decryption, so a billed, compressed page is decrypted
            // first and then gunzipped.
            if (1 == f.compress)
            {
                data = Algorithm.getInstance().decompressGZipData(data);
            }
            // Bytes are decoded with the platform default charset, UTF-8 on Android, and are
            // encoded back the same way when content is set.
            String str = new String(data);
            strBuilder.append(str);
        }
        chapter.content = strBuilder.toString().getBytes();
        mPaperStatusCode = 0;
        // The catalogue fields are taken from the joined text of all pages, so the first
        // occurrence of each tag in page order is used.
        setCatalogueAttribute(chapter, strBuilder);
    }

    /**
     * Pulls four tag values out of the raw text by plain string search, with no XML parsing. The
     * start index is the opening tag's position plus its length. For "<title>Intro</title>" at
     * position 0, "<title>" has 7 characters and "</title>" starts at 12, so the title is
     * substring(7, 12), "Intro". When a closing tag is absent, indexOf gives -1 and substring
     * throws; only that field becomes null, and the remaining fields are still tried.
     */
    private void setCatalogueAttribute(Chapter chapter, StringBuilder strBuilder)
    {
        try
        {
            chapter.catalogueDescription = strBuilder.substring(strBuilder.indexOf("<description>") + 13,
                    strBuilder.indexOf("</description>"));
        }
        catch (Exception e)
        {
            chapter.catalogueDescription = null;
            e.printStackTrace();
        }

        try
        {
            chapter.title = strBuilder.substring(strBuilder.indexOf("<title>") + 7, strBuilder.indexOf("</title>"));
        }
        catch (Exception e)
        {
            chapter.title = null;
            e.printStackTrace();
        }

        try
        {
            chapter.videoflag = strBuilder.substring(strBuilder.indexOf("<videoflag>") + 11,
                    strBuilder.indexOf("</videoflag>"));
        }
        catch (Exception e)
        {
            chapter.videoflag = null;
            e.printStackTrace();
        }

        try
        {
            chapter.catalogueImagePath = strBuilder.substring(strBuilder.indexOf("<smallimgsrc>") + 13,
                    strBuilder.indexOf("</smallimgsrc>"));
        }
        catch (Exception e)
        {
            chapter.catalogueImagePath = null;
            e.printStackTrace();
        }
    }

    /**
     * A null id loads the first chapter of the first file. It then reports through notifyRes. A
     * chapter that is not found is reported twice, by handleError and again through
     * notifyRes.
     */
    public void getPaperChapterInfo(String chapterID, int chapterType)
    {
        // When there are no files or the first file has no chapters, chapterID stays null and the
        // lookup below fails with 102.
        if (chapterID == null)
        {
            parseFirstChapterList();
            if (mFileServiceList.size() > 0)
            {
                mCurrFile = (FileService)mFileServiceList.get(0);
                if (mCurrFile.chapterList.size() > 0)
                {
                    chapterID = ((Chapter)mCurrFile.chapterList.get(0)).chapterId;
                }
            }
        }

        Chapter paperChapter = getPaperChapterByID(chapterID);
        if (paperChapter != null)
        {
            getPaperChapterInfo(paperChapter);
        }
        else
        {
            mPaperStatusCode = 102;
            if (mMebOb != null)
            {
                mMebOb.handleError(mPaperStatusCode, chapterType, chapterID);
            }
        }

        // Passes on whatever code the page loading left, so every failure inside
        // getPaperChapterInfo(Chapter) reaches the observer here as handleError.
        notifyRes( paperChapter, mPaperStatusCode, chapterType, chapterID);
    }

    /**
     * Loads one chapter off the UI thread. doInBackground finds the chapter and reads its pages;
     * onPostExecute runs on the UI thread, delivers the result and unregisters the loader.
     * getChapterInfo creates a new instance for each request, which fits AsyncTask's
     * single-execution rule.
     */
    class ChapterInfoLoader extends AsyncTask<Object, Long, Long>
    {
        /**
         * Outcome code, 0 unless set otherwise, read by onPostExecute.
         */
        private int          mStatusCode;

        /**
         * Forwards DRM key errors to the observer, tagged with this loader's chapter type and ID.
         */
        private DrmObserver   drmOb;

        private Chapter      mChapter;

        String               mChapterID;

        int                  mChapterType;

        /**
         * File in which getChapterByID found the chapter; the chapter's pages are looked up in
         * this file's index.
         */
        private FileService mFile;

        private ChapterInfoLoader()
        {
        }

        @Override
        protected Long doInBackground(Object... params)
        {
            // Parameters are positional: the chapter ID string and then the boxed chapter type, as
            // getChapterInfo passes them.
            mChapterID = (String)params[0];
            mChapterType = (Integer)params[1];
            mChapter = getChapterByID(mChapterID);
            
            // Created before getInfo runs, because getCEKey reports its errors through this
            // observer.
            drmOb = new DrmObserver()
            {
                @Override
                public void handleError(int statusCode)
                {
                    if (mMebOb != null)
                    {
                        mMebOb.handleError(statusCode, mChapterType,  mChapterID);
                    }
                }
            };
            
            if (mChapter != null)
            {
                getInfo();
            }
            else
            {
                // This error is sent from the background thread, and onPostExecute later reports
                // the same 102 again through notifyRes.
                mStatusCode = 102;
                if (mMebOb != null)
                {
                    mMebOb.handleError(mStatusCode, mChapterType, mChapterID);
                }
            }
            return 0l;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            super.onPostExecute(result);
            // notifyRes sends nothing when the observer is null, and close sets it to null, so a
            // loader that finishes after close reports nothing.
            notifyRes( mChapter, mStatusCode, mChapterType, mChapterID);
            mLoaderList.remove(this);
        }

        /**
         * Runs the same page pipeline as the paper loader, but uses the page paths as named and
         * fetches real content keys. The key is fetched on the first billed page and reused for
         * every later billed page of this chapter. A failing page stops the chapter with its code
         * and leaves content unchanged.
         */
        private void getInfo()
        {
            if (status != 0)
            {
                mStatusCode = status;
                return;
            }
            if (mChapter == null)
            {
                mStatusCode = 9;
                return;
            }
            StringBuilder strBuilder = new StringBuilder();
            String ceKey = null;
            for (int i = 0; i < mChapter.pages.size(); i++)
            {
                MebInnerFile f;
                try
                {
                    f = findFileFromDataSeg(mFile, ((PageInfo)mChapter.pages.elementAt(i)).src);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
                if (f == null || !isInFile(f))
                {
                    mStatusCode = 102;
                    return;
                }

                byte[] data = new byte[f.length];
                getData(data, f.offset);
                if (f.billing == 1)
                {

                    // The locally stored key is tried first. getCEKey runs only when no local key
                    // exists, and drmOb receives any error it reports.
                    if (null == ceKey)
                    {
                        ceKey = DRMService.getInstance().getLocalCEKey(f.certID);
                    }
                    if (null == ceKey)
                    {
                        ceKey = DRMService.getInstance().getCEKey(f.certID, drmOb, false, true);
                    }

                    if (null == ceKey)
                    {
                        mStatusCode = 2;
                        return;
                    }
                    // decryptData returns null for an empty key, for data shorter than the 16-byte
                    // IV and when decryption throws; all of these become status 8.
                    data = decryptData(data, ceKey);
                    if (data == null)
                    {
                        mStatusCode = 8;
                        TicketService.deleteTicket(f.certID);
                        return;
                    }
                }
                if (1 == f.compress)
                {
                    data = Algorithm.getInstance().decompressGZipData(data);
                }
                String str = new String(data);
                strBuilder.append(str);
            }
            mChapter.content = strBuilder.toString().getBytes();
            mStatusCode = 0;
        }

        /**
         * Scans the files in order, parsing each chapter list on the way, and returns the first
         * chapter whose ID matches. On a match it sets mFile and mCurrFile. It also links the
         * chapter across a file boundary when its own link is missing: the first chapter of a file
         * gets the previous file's last chapter as previous, and the last chapter gets the next
         * file's first chapter as next. Each link is set in both directions, with names. Returns
         * null when there are no files, no match, or on any exception.
         */
        private Chapter getChapterByID(String chapterID)
        {
            if (mFileServiceList == null || mFileServiceList.size() == 0)
            {
                return null;
            }
            try
            {
                for (Iterator it = mFileServiceList.iterator(); it.hasNext();)
                {
                    FileService fileService = (FileService)it.next();
                    fileService.parseChapterList();
                    Chapter chapter;
                    for (Iterator it2 = fileService.chapterList.iterator(); it2.hasNext();)
                    {
                        chapter = (Chapter)it2.next();
                        if (chapter.chapterId.equals(chapterID))
                        {
                            mFile = fileService;
                            mCurrFile = fileService;
                            int j = fileService.chapterList.indexOf(chapter);
                            int fileIndex = mFileServiceList.indexOf(fileService);
                            // The previous file's list needs no parsing here, because the loop
                            // parsed it on an earlier pass. Linking happens only when that file
                            // has chapters.
                            if (chapter.previousChapterId == null && j == 0 && fileIndex > 0)
                            {

                                FileService PFileService = (FileService)mFileServiceList.get(fileIndex - 1);
                                int prevChapterCount = PFileService.chapterList.size();
                                if (prevChapterCount > 0)
                                {
 
                                    Chapter chapterP = (Chapter)PFileService.chapterList.get(prevChapterCount - 1);
                                    chapterP.nextChapterId = chapter.chapterId;
                                    chapterP.nextChapterName = chapter.chapterName;
                                    chapter.previousChapterId = chapterP.chapterId;
                                    chapter.previousChapterName = chapterP.chapterName;
                                }

                            }

                            if (chapter.nextChapterId == null && j == fileService.chapterList.size() - 1
                                    && fileIndex < mFileServiceList.size() - 1)
                            {

                                FileService NFileService = (FileService)mFileServiceList.get(fileIndex + 1);
                                // The loop has not reached the next file yet, so its chapter list
                                // is parsed before use.
                                NFileService.parseChapterList();
                                int nextChapterCount = NFileService.chapterList.size();
                                if (nextChapterCount > 0)
                                {
 
                                    Chapter chapterN = (Chapter)NFileService.chapterList.get(0);
                                    chapterN.previousChapterId = chapter.chapterId;
                                    chapterN.previousChapterName = chapter.chapterName;
                                    chapter.nextChapterId = chapterN.chapterId;
                                    chapter.nextChapterName = chapterN.chapterName;
                                }
                            }
                            return chapter;
                        }

                    }

                }

                return null;
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A missing localPath leaves filePath null and status 100, which is reported at once with type
     * 0 and no chapter ID. init still runs, so mFileServiceList is not null after construction.
     */
    public MebService(DownloadData bookData, MebObserver ob, Context context)
    {
        mMebOb = ob;
        if (!StringUtil.isNullOrEmpty(bookData.localPath))
        {
            filePath = new String[1];
            filePath[0] = bookData.localPath;
        }
        else
        {
            status = 100;
            if (mMebOb != null)
            {
            	mMebOb.handleError(status, 0, null);
            }
        }
        init();
    }

    /**
     * Unlike the other constructor, an empty path is not reported: init skips it, and the service
     * ends up with no files and status 0.
     */
    public MebService(String path, MebObserver ob, Context context){
    	mMebOb = ob;
    	filePath = new String[1];
    	filePath[0] = path;
    	init();
    }
    
    /**
     * Opens each non-empty path into a FileService. The first file that fails to open sets status
     * 100, is reported, and ends the loop; files opened before it stay in the list. The first file
     * opened becomes mCurrFile.
     */
    private void init()
    {
        mFileServiceList = new ArrayList();
        // no path: the error has already been reported by the constructor
        if (filePath == null)
        {
            return;
        }
        for (int i = 0; i < filePath.length; i++)
        {
            if (StringUtil.isNullOrEmpty(filePath[i]))
            {
                continue;
                
            }
            FileService s = new FileService();
            // open signals failure by returning -1.
            if (s.open(filePath[i]) == -1)
            {
                status = 100;
                if (mMebOb != null)
                {
                    mMebOb.handleError(status, 0 ,null);
                }
                return;
            }
                        
            mFileServiceList.add(s);
            if (mCurrFile == null)
            {
                mCurrFile = s;
            }
            if (null != null)
            {
                ((FileService)null).nextFile = s;
            }
            s.prevFile = null;
        }
    }

    public void setMebObserver(MebObserver l)
    {
        mMebOb = l;
    }

    /**
     * Parses every file's chapter list and returns all chapters in file order as one flat list.
     * The entries are the same Chapter objects that each FileService holds.
     */
    public List getAllChapterList()
    {
        List list = new ArrayList();
        for (int i = 0; i < mFileServiceList.size(); i++)
        {
            FileService fileService = (FileService)mFileServiceList.get(i);
            fileService.parseChapterList();
            int size = fileService.chapterList.size();
            for (int j = 0; j < size; j++)
            {
                Chapter chapter = (Chapter)fileService.chapterList.get(j);
                list.add(chapter);
            }
        }
        return list;
    }

    /**
     * Returns a two-element Vector: element 0 is the list of all chapters in file order, element 1
     * is the total count as an Integer.
     */
    public Vector getChapterList()
    {
        Vector vectorList = new Vector();
        List list = new ArrayList();
        int totalCount = 0;
        for (int i = 0; i < mFileServiceList.size(); i++)
        {
            FileService fileService = (FileService)mFileServiceList.get(i);
            fileService.parseChapterList();
            totalCount += fileService.chapterList.size();
            list.addAll(fileService.chapterList);
        }
        vectorList.add(list);
        vectorList.add(totalCount);
        return vectorList;
    }

    /**
     * Pages through the chapters as if all files' lists were one list, with index as a global
     * start position and count as a maximum. index shrinks by each skipped file's size until it
     * falls inside a file; chapters are taken from there, and index resets to 0 for later files.
     * For files of 5 and 10 chapters with index 3 and count 4, file 0 gives positions 3 and 4 and
     * count drops to 2, then file 1 gives positions 0 and 1. Every file is still parsed, so the
     * total is 15.
     */
    public Vector getChapterList(int index, int count)
    {
        Vector v = new Vector();
        List list = new ArrayList();
        int totalCount = 0;
        for (int i = 0; i < mFileServiceList.size(); i++)
        {
            FileService fileService = (FileService)mFileServiceList.get(i);
            fileService.parseChapterList();
            int number = fileService.chapterList.size();
            totalCount += number;
            if (count > 0)
            {
                if (index < number)
                {
                    int h = 0;
                    for (int j = index; j < Math.min(number, index + count); j++, h++)
                    {
                        list.add(fileService.chapterList.get(j));
                    }
                    count -= h;
                    index = 0;
                }
                else
                {
                    index -= number;
                }
            }
        }
        v.add(list);
        v.add(totalCount);
        return v;
    }

    /**
     * Returns the 1-based page number that holds the chapter, for pages of pageSize chapters,
     * counting chapters across all files in order. A chapter at global position 25 with pageSize
     * 10 gives 25 / 10 + 1 = 3. An unknown ID gives page 1. pageSize must be positive, because
     * zero divides by zero once the chapter is found.
     */
    public int getListPageIdForChapter(String chapterId, int pageSize)
    {
        int index = 0;
        for (int i = 0; i < mFileServiceList.size(); i++)
        {
            FileService fileService = (FileService)mFileServiceList.get(i);
            fileService.parseChapterList();
            int size = fileService.chapterList.size();
            for (int j = 0; j < size; j++)
            {
                Chapter chapter = (Chapter)fileService.chapterList.elementAt(j);
                if (chapter.chapterId.equals(chapterId))
                {
                    return index / pageSize + 1;
                }
                index++;
            }
        }
        return 1;
    }

    /**
     * isInFile bounds-checks against this value, so with no current file any non-empty inner file
     * counts as out of range.
     */
    public long getMebFileLength()
    {
        return mCurrFile == null ? 0 : mCurrFile.getFileLength();
    }

    /**
     * A null or blank ID means the first chapter of the first file; if there is none, the observer
     * gets 101 and no loader starts. Otherwise the chapter loads asynchronously and the result
     * arrives later through the observer. As AsyncTask requires, this must be called on the UI
     * thread.
     */
    public void getChapterInfo(String chapterID, int type)
    {
        if (chapterID == null || chapterID.trim().length() == 0)
        {
            parseFirstChapterList();
            if (mFileServiceList.size() > 0)
            {
                mCurrFile = (FileService)mFileServiceList.get(0);
                if (mCurrFile.chapterList.size() > 0)
                {
                    chapterID = ((Chapter)mCurrFile.chapterList.get(0)).chapterId;
                }
            }
        }
        if (chapterID == null)
        {
            if (mMebOb != null)
            {
                mMebOb.handleError(101, type, null);
            }
            return;
        }

        ChapterInfoLoader loader = new ChapterInfoLoader();
        mLoaderList.add(loader);
        loader.execute(chapterID, type);
    }

    /**
     * Metadata is parsed once, from the current file, on the first call. Later calls return the
     * cached object even if mCurrFile has changed since.
     */
    public MebMetaInf getMebMetaInf()
    {
        if (mMebMetaInf == null)
        {
            parseMetaInf();
        }
        return mMebMetaInf;
    }

    /**
     * Also switches mCurrFile to the first file, which affects every later read.
     */
    public String getFirstChapterID()
    {
        parseFirstChapterList();
        if (mFileServiceList.size() > 0)
        {
            mCurrFile = (FileService)mFileServiceList.get(0);
            if (mCurrFile.chapterList.size() > 0)
            {
                String chapterId = ((Chapter)mCurrFile.chapterList.get(0)).chapterId;
                return chapterId;
            }
        }
        return null;
    }

    /**
     * Closes every FileService and drops the references, including the observer, so callbacks from
     * loaders still running are not delivered. RegCodeService is cleared through a static call.
     */
    public void close()
    {
        mClosed = true;
        if (mFileServiceList != null)
        {
            for (int i = 0; i < mFileServiceList.size(); i++)
            {
                ((FileService)mFileServiceList.get(i)).close();
            }
            mFileServiceList.clear();
        }
        mFileServiceList = null;
        mCurrFile = null;
        
        RegCodeService.clear();
        mMebMetaInf = null;
        mMebOb = null;
        filePath = null;
    }

    /**
     * Returns the raw stored bytes of an inner file of the current file, with no decryption or
     * decompression. Returns null after close, when the path is not in the index, when the lookup
     * throws, or when the entry lies outside the file.
     */
    public byte[] getResources(String s)
    {
        if (mClosed)
            return null;
        MebInnerFile f = null;
        byte[] data = null;
        try
        {
            f = findFileFromDataSeg(mCurrFile, s);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (f != null && isInFile(f))
        {
            data = new byte[f.length];
            getData(data, f.offset);
        }
        return data;
    }

    /**
     * The sum is computed as a long, so a large offset plus length cannot overflow int and wrap to
     * a small value that passes. Negative fields come from 4-byte values whose top byte is 0x80 or
     * more.
     */
    private boolean isInFile(MebInnerFile f)
    {
        if (f.offset < 0 || f.length < 0)
        {
            return false;
        }
        return (long)f.offset + f.length <= getMebFileLength();
    }

    /**
     * Resolves an inner path in two steps. First fs maps the path to a data-segment ID, where 0
     * means not found; then that segment's file index is searched by exact file name. The segment
     * table and the entries are read through getData, so from mCurrFile rather than fs; callers
     * here either pass mCurrFile or set it to fs first.
     */
    private MebInnerFile findFileFromDataSeg(FileService fs, String path)
    {
        int id = fs.findDataSegmentID(path);
        if (id == 0)
        {
            return null;
        }
        // getDataSegIndex builds new DataSegment objects on every call, so a file index that
        // fillFileIndex caches in a segment lasts only for this lookup.
        DataSegment[] d = getDataSegIndex();
        int index;
        for (index = 0; index < d.length; index++)
        {
            if (d[index].dataSegID == id)
            {
                break;
            }
        }
        // When no segment has the ID, index equals d.length and null is returned.
        if (index < d.length)
        {
			if(null == d[index].fileIndexArr)
			{
				fillFileIndex(d[index]);
			}
            MebInnerFile[] f = d[index].fileIndexArr;
            if (f != null)
            {
                for (int j = 0; j < f.length; j++)
                {
                    if (f[j].fileName.equals(path))
                    {
                        return f[j];
                    }
                }
            }
        }
        return null;
    }


    /**
     * Parses a segment's file index through a window of at most MAX_BUFFERLENGTH bytes that slides
     * forward as entries are read. Each entry is a 2-byte field, a 1-byte compress flag, a 1-byte
     * billing flag, a 24-byte cert ID, a 4-byte offset relative to the segment, a 4-byte length, a
     * 2-byte name length and then the name. After each field, needLoading checks whether that
     * field and the next one still end before the window's last byte. If not, the window is
     * reloaded so the next field starts at byte 0. The array is trimmed to the entries parsed
     * before any break.
     */
    private void fillFileIndex(DataSegment seg)
    {
        if (seg == null || seg.length < 0)
        {
            return;
        }

        byte[] buf;
        int fileIndexOffset = seg.offset;
        if (seg.length < MAX_BUFFERLENGTH)
        {
            buf = new byte[seg.length];
        }
        else
        {
            buf = new byte[MAX_BUFFERLENGTH];
        }
        getData(buf, fileIndexOffset);
        // Bytes 2 and 3 of the segment header hold the number of entries.
        seg.dataFileCount = parseHexStringToInt(buf, 2, 2);
        // the first file entry starts after the 6-byte header
        int bufindex = 6;
        MebInnerFile[] fileIndexArr = new MebInnerFile[seg.dataFileCount];
        int parsedCount = 0;
        for (int k = 0; k < seg.dataFileCount; k++)
        {
            try
            {
                MebInnerFile f = new MebInnerFile();
                Integer loadNum;

                // skip the 2-byte field in front of each entry
                loadNum = needLoading(buf.length, bufindex, 2, 1);
                if(null == loadNum)
                {
                    bufindex += 2;
                }
                else
                {
                    // loadNum is index + itemSize - (buf.length - 1), so this line adds index +
                    // itemSize, and the window moves to the file position just after the field
                    // read. With a 1024-byte window, bufindex 1021 and a 2-byte field followed by
                    // a 1-byte one, 1021 + 2 + 1 exceeds 1023, loadNum is 0, and the window moves
                    // forward 1023 bytes.
                    fileIndexOffset += loadNum + buf.length - 1;
                    bufindex = 0;
                    getData(buf, fileIndexOffset);
                }

                f.compress = parseHexStringToInt(buf, bufindex, 1);
                loadNum = needLoading(buf.length, bufindex, 1, 1);
                if(null == loadNum)
                {
                    bufindex++;
                }
                else
                {
                    fileIndexOffset += loadNum + buf.length - 1;
                    bufindex = 0;
                    getData(buf, fileIndexOffset);
                }

                f.billing = parseHexStringToInt(buf, bufindex, 1);
                loadNum = needLoading(buf.length, bufindex, 1, 24);
                if(null == loadNum)
                {
                    bufindex++;
                }
                else
                {
                    fileIndexOffset += loadNum + buf.length - 1;
                    bufindex = 0;
                    getData(buf, fileIndexOffset);
                }
                
                // A window shorter than 24 bytes, which a small segment can give, cannot hold the
                // cert ID, so parsing stops here.
                if (bufindex < 0 || bufindex + 24 > buf.length)
                {
                    break;
                }
                f.certID = new String(buf, bufindex, 24, "utf-8");
                // trim removes leading and trailing characters up to and including the space
                // character, which covers padding in the fixed 24-byte field.
                f.certID = f.certID.trim();
                loadNum = needLoading(buf.length, bufindex, 24, 4);
                if(null == loadNum)
                {
                    bufindex += 24;
                }
                else
                {
                    fileIndexOffset += loadNum + buf.length - 1;
                    bufindex = 0; 
                    getData(buf, fileIndexOffset);
                }

                f.offset = parseHexStringToInt(buf, bufindex, 4);
                // Stored offsets are relative to the segment; adding seg.offset turns them into
                // the absolute file positions that getData expects.
                f.offset += seg.offset;
                loadNum = needLoading(buf.length, bufindex, 4, 4);
                if(null == loadNum)
                {
                    bufindex += 4;
                }
                else
                {
                    fileIndexOffset += loadNum + buf.length - 1;
                    bufindex = 0; 
                    getData(buf, fileIndexOffset);
                }

                f.length = parseHexStringToInt(buf, bufindex, 4);
                loadNum = needLoading(buf.length, bufindex, 4, 2);
                if(null == loadNum)
                {
                    bufindex += 4;
                }
                else
                {
                    fileIndexOffset += loadNum + buf.length - 1;
                    bufindex = 0; 
                    getData(buf, fileIndexOffset);
                }

                f.nameLength = parseHexStringToInt(buf, bufindex, 2);
                // The name's own length is the look-ahead, so when the name fits in one window,
                // the window moves early enough to hold all of it.
                loadNum = needLoading(buf.length, bufindex, 2, f.nameLength);
                if(null == loadNum)
                {
                    bufindex += 2;
                }
                else
                {
                    fileIndexOffset += loadNum + buf.length - 1; 
                    bufindex = 0;
                    getData(buf, fileIndexOffset);
                }

                // A name longer than the window ends parsing rather than reading past the buffer.
                if (bufindex < 0 || f.nameLength < 0 || bufindex + f.nameLength > buf.length)
                {
                    break;
                }
                f.fileName = new String(buf,bufindex, f.nameLength,"utf-8");
                bufindex += f.nameLength;
                fileIndexArr[k] = f;
                parsedCount = k + 1;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        // Slots after a break are dropped, so findFileFromDataSeg never meets a null entry.
        if (parsedCount < fileIndexArr.length)
        {
            MebInnerFile[] parsedArr = new MebInnerFile[parsedCount];
            System.arraycopy(fileIndexArr, 0, parsedArr, 0, parsedCount);
            fileIndexArr = parsedArr;
        }
        seg.fileIndexArr = fileIndexArr;
    }

    /**
     * Both parsers fill the same MebMetaInf object from the current file's META-INF entries.
     */
    private void parseMetaInf()
    {
        if (mMebMetaInf == null)
        {
            mMebMetaInf = new MebMetaInf();
        }
        parseBookOpf();
        parseCover();
    }

    /**
     * content files for book.opf anaylize
     */
    private void parseBookOpf()
    {
        // Walks book.opf with a pull parser. For each recognised start tag the parser moves one
        // event forward and takes that event's text, so the value must directly follow its tag. A
        // tag whose next event is not text gives null from getText.
        if (mCurrFile == null || mCurrFile.metaInfFiles == null)
        {
            return;
        }
        MebInnerFile opfFile = mCurrFile.findFileFromMetaInf("book.opf");
        if (opfFile != null && isInFile(opfFile))
        {
            byte[] bookmetadata = new byte[opfFile.length];
            getData(bookmetadata, opfFile.offset);

            ByteArrayInputStream m = new ByteArrayInputStream(bookmetadata);
            XmlPullParser parser = Xml.newPullParser();
            try
            {
                InputStreamReader in2 = new InputStreamReader(m, "utf-8");
                parser.setInput(in2);
                // The first next() moves past START_DOCUMENT.
                int eventType = parser.next();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_TAG:
                            String nodeName = parser.getName();
                            if (null != nodeName)
                            {
                                if (nodeName.equalsIgnoreCase("bookname"))
                                {
                                    eventType = parser.next();
                                    mMebMetaInf.bookname = StringUtil.convertEscapeSequence(parser.getText());
                                }
                                else if (nodeName.equalsIgnoreCase("author"))
                                {
                                    eventType = parser.next();
                                    mMebMetaInf.author = parser.getText();
                                }
                                else if (nodeName.equalsIgnoreCase("finishflag"))
                                {
                                    eventType = parser.next();
                                    if (null != parser.getText())
                                    {
                                        // The flag is true only for the exact text 是 (yes); any
                                        // other text, including text with surrounding whitespace,
                                        // gives false.
                                        mMebMetaInf.finishflag = parser.getText().equals("是");
                                    }
                                }
                                else if (nodeName.equalsIgnoreCase("chargeflag"))
                                {
                                    eventType = parser.next();
                                    if (null != parser.getText())
                                    {
                                        mMebMetaInf.chargeflag = parser.getText().equals("是");
                                    }
                                }
                                else if (nodeName.equalsIgnoreCase("chargeway"))
                                {
                                    eventType = parser.next();
                                    if (null != parser.getText())
                                    {
                                        if (parser.getText().equals("单本收费"))
                                        {
                                            // Charge mode codes are 1 for 单本收费 (per book), 2 for
                                            // 章节收费 (per chapter) and 3 for 单章每千字收费 (per thousand
                                            // characters of a chapter). Any other text leaves the
                                            // previous value.
                                            mMebMetaInf.chargeMode = 1;
                                        }
                                        else if (parser.getText().equals("章节收费"))
                                        {
                                            mMebMetaInf.chargeMode = 2;
                                        }
                                        else if (parser.getText().equals("单章每千字收费"))
                                        {
                                            mMebMetaInf.chargeMode = 3;
                                        }
                                    }
                                }
                                else if (nodeName.equalsIgnoreCase("sort"))
                                {
                                    eventType = parser.next();
                                    if (null != parser.getText())
                                    {
                                        if (parser.getText().equals("书籍"))
                                        {
                                            // Content type codes are 1 for 书籍 (books), 2 for 漫画
                                            // (comics) and 3 for 杂志 (magazines). Any other text
                                            // leaves the value unchanged.
                                            mMebMetaInf.contentType = 1;
                                        }
                                        else if (parser.getText().equals("漫画"))
                                        {
                                            mMebMetaInf.contentType = 2;
                                        }
                                        else if (parser.getText().equals("杂志"))
                                        {
                                            mMebMetaInf.contentType = 3;
                                        }
                                    }
                                }
                                else if (nodeName.equalsIgnoreCase("longdescription"))
                                {
                                    eventType = parser.next();
                                    mMebMetaInf.longdescription = StringUtil.convertEscapeSequence(parser.getText());
                                }
                                else if (nodeName.equalsIgnoreCase("shortdescription"))
                                {
                                    eventType = parser.next();
                                    mMebMetaInf.shortdescription = StringUtil.convertEscapeSequence(parser.getText());
                                }
                                else if (nodeName.equalsIgnoreCase("publisherdate"))
                                {
                                    eventType = parser.next();
                                    mMebMetaInf.publisherdate = StringUtil.convertEscapeSequence(parser.getText());
                                }
                                else if (nodeName.equalsIgnoreCase("creator"))
                                {
                                    eventType = parser.next();
                                    mMebMetaInf.creator = StringUtil.convertEscapeSequence(parser.getText());
                                }
                            }
                            break;
                    }
                    // This also moves past the text event read inside a case, since the eventType
                    // set there is overwritten.
                    eventType = parser.next();
                }
                in2.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                m.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks, among the item elements of META-INF cover.xml, the widest one whose link names an
     * existing META-INF entry, and stores it as the book's logo. Attributes are read by position:
     * width at index 1, height at 2 and link at 3. For two items of width 120 and 240 that both
     * resolve, the 240 one wins; a later item of equal width does not replace it. When no item
     * resolves, logo stays unset.
     */
    private void parseCover()
    {
        if (mCurrFile == null || mCurrFile.metaInfFiles == null)
        {
            return;
        }
        MebInnerFile coverFile = mCurrFile.findFileFromMetaInf("cover.xml");
        if (coverFile != null && isInFile(coverFile))
        {
            byte[] coverBuf = new byte[coverFile.length];
            getData(coverBuf, coverFile.offset);
            XmlPullParser parser = Xml.newPullParser();
            ByteArrayInputStream in = null;
            InputStreamReader in2 = null;
            int width = 0;
            int height = 0;
            String src = null;
            try
            {
                in = new ByteArrayInputStream(coverBuf);
                in2 = new InputStreamReader(in, "utf-8");
                parser.setInput(in2);
                int eventType = parser.next();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_TAG:
                            String nodeName = parser.getName();
                            if (null != nodeName)
                            {
                                if (nodeName.equalsIgnoreCase("item"))
                                {
                                    // A missing or non-numeric width parses as 0, which never
                                    // beats the starting width of 0.
                                    int tempWidth = StringUtil.parseInt(parser.getAttributeValue(1), 0);
                                    if (tempWidth > width)
                                    {
                                        String link = parser.getAttributeValue(3);
                                        if (!(null == link || null == mCurrFile.findFileFromMetaInf(link)))
                                        {
                                            width = tempWidth;
                                            height = StringUtil.parseInt(parser.getAttributeValue(2), 0);
                                            src = link;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
            catch (Exception e)
            {
                // keep the largest cover found before the error
            }
            finally
            {
                try
                {
                    in.close();
                    in2.close();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (src != null)
            {
                Cover cover = new Cover();
                cover.height = height;
                cover.width = width;
                cover.herf = src;
                mMebMetaInf.logo = cover;
            }
        }
    }

    /**
     * Writes the cover that parseCover chose to path as raw bytes. Expects getMebMetaInf to have
     * run, because the logo is read from mMebMetaInf. Returns false only when writing throws; a
     * blank path, no logo or a missing entry writes nothing and still returns true.
     */
    public boolean saveCoverImage(String path)
    {
        boolean success = true;
        if (mCurrFile.metaInfFiles != null)
        {
            if (!(path == null || path.trim().length() == 0) && mMebMetaInf.logo != null)
            {
                MebInnerFile f = mCurrFile.findFileFromMetaInf(mMebMetaInf.logo.herf);
                if (f != null && isInFile(f))
                {
                    byte[] data = new byte[f.length];
                    getData(data, f.offset);
                    try
                    {
                        File file = new File(path);
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(data);
                        out.close();
                    }
                    catch (Exception e)
                    {
                        success = false;
                    }
                }
            }
            filePath = null;
        }
        return success;
    }

    /**
     * Code 0 goes to notifyRes with the chapter, and any other code goes to handleError with the
     * chapter ID; nothing is sent when no observer is set.
     */
    private void notifyRes(Chapter chapter, int statusCode, int chapterType, String chapterId)
    {
        if (mMebOb != null)
        {
            if (statusCode == 0)
            {
                mMebOb.notifyRes(chapter, chapterType);
            }
            else
            {
                mMebOb.handleError(statusCode, chapterType, chapterId);
            }
        }
    }

    /**
     * The key arrives base64-encoded. For 48 stored bytes, the first 16 become the IV and the
     * remaining 32 are the ciphertext passed to decrypt. Every failure returns null, and callers
     * turn null into status 8.
     */
    private byte[] decryptData(byte[] data, String ceKey)
    {
        if (null == ceKey || data == null || ceKey.trim().length() == 0)
            return null;
        byte[] key = Algorithm.getInstance().base64Decode(ceKey);
        byte[] decData = null;
        // the first 16 bytes are the IV, the rest is the encrypted content
        byte[] IV = new byte[16];
        if (data.length < IV.length)
            return null;
        System.arraycopy(data, 0, IV, 0, IV.length);
        byte[] realData = new byte[data.length - IV.length];
        System.arraycopy(data, 16, realData, 0, realData.length);
        try
        {
            decData = Algorithm.getInstance().decrypt(IV, key, realData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return decData;
    }

    /**
     * Parses only the first two files' chapter lists and links the last chapter of file 0 to the
     * first chapter of file 1, by ID and without names. Later files stay unparsed.
     */
    private void parseFirstChapterList()
    {
        if (mFileServiceList.size() > 0)
        {
            FileService preFs = (FileService)mFileServiceList.get(0);
            preFs.parseChapterList();
            if (mFileServiceList.size() > 1)
            {
                FileService nextFs = (FileService)mFileServiceList.get(1);
                nextFs.parseChapterList();
                int preCount = preFs.chapterList.size();
                int nextCount = nextFs.chapterList.size();
                if (preCount > 0 && nextCount > 0)
                {
                    Chapter nextChapter = (Chapter)nextFs.chapterList.get(0);
                    Chapter preChapter = (Chapter)preFs.chapterList.lastElement();
                    nextChapter.previousChapterId = preChapter.chapterId;
                    preChapter.nextChapterId = nextChapter.chapterId;
                }
            }
        }
    }
    /**
     * Tells fillFileIndex whether to slide its window. Returns null when the field just read at
     * index, itemSize bytes long, and the next field, extLen bytes long, both end before the
     * buffer's last byte at bufLen - 1. Otherwise it returns index + itemSize - (bufLen - 1),
     * which can be zero or negative. The caller adds bufLen - 1, so the window moves to just after
     * the field. Both branches compute the same value.
     */
    private Integer needLoading(int bufLen,int index ,int itemSize ,int extLen)
    {
        if(index + itemSize > bufLen - 1)
        {
            return index + itemSize - (bufLen - 1);
        }
        else if(index + itemSize + extLen > bufLen - 1)
        {
            return index + itemSize  - (bufLen - 1);
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads the data-segment table at the offset given by the current file's type descriptor. A
     * 4-byte header holds the segment count and the table size, 2 bytes each. It is followed by
     * 10-byte entries: a 2-byte ID, a 4-byte offset and a 4-byte length. With a count of 3, the
     * entries take 30 bytes after the header.
     */
    private DataSegment[] getDataSegIndex()
    {
        byte[] headBuffer = new byte[4];
        getData(headBuffer, mCurrFile.fileTypeDesc.dataSegIndexOffset);

        int dataSegCount = parseHexStringToInt(headBuffer, 0, 2);
        int dataSegIndexSize = parseHexStringToInt(headBuffer, 2, 2);
        byte[] dataSegIndexBuffer = new byte[dataSegIndexSize];
        // Entries start right after the 4-byte header.
        getData(dataSegIndexBuffer, mCurrFile.fileTypeDesc.dataSegIndexOffset + 4);
        DataSegment[] dataSegArr = new DataSegment[dataSegCount];
        int offset = 0;
        for (int i = 0; i < dataSegCount; i++)
        {
            DataSegment segment = new DataSegment();
            segment.dataSegID = parseHexStringToInt(dataSegIndexBuffer, offset, 2);
            offset += 2;
            segment.offset = parseHexStringToInt(dataSegIndexBuffer, offset, 4);
            offset += 4;
            segment.length = parseHexStringToInt(dataSegIndexBuffer, offset, 4);
            offset += 4;
            dataSegArr[i] = segment;
        }
        return dataSegArr;
    }

    /**
     * Does the same lookup and cross-file linking as ChapterInfoLoader.getChapterByID, except that
     * it links IDs only, not chapter names, records the file in mPaperMebFile, and lets exceptions
     * propagate.
     */
    private Chapter getPaperChapterByID(String chapterID)
    {
        for (Iterator it = mFileServiceList.iterator(); it.hasNext();)
        {
            FileService fileService = (FileService)it.next();
            fileService.parseChapterList();
            Chapter chapter;
            for (Iterator it2 = fileService.chapterList.iterator(); it2.hasNext();)
            {
                chapter = (Chapter)it2.next();
                if (chapter.chapterId.equals(chapterID))
                {
                    mPaperMebFile = fileService;
                    mCurrFile = fileService;
                    int j = fileService.chapterList.indexOf(chapter);
                    int fileIndex = mFileServiceList.indexOf(fileService);
                    if (chapter.previousChapterId == null && j == 0 && fileIndex > 0)
                    {

                        FileService PFileService = (FileService)mFileServiceList.get(fileIndex - 1);
                        int prevChapterCount = PFileService.chapterList.size();
                        if (prevChapterCount > 0)
                        {

                            Chapter chapterP = (Chapter)PFileService.chapterList.get(prevChapterCount - 1);
                            chapterP.nextChapterId = chapter.chapterId;
                            chapter.previousChapterId = chapterP.chapterId;
                        }
                    }

                    if (chapter.nextChapterId == null && j == fileService.chapterList.size() - 1
                            && fileIndex < mFileServiceList.size() - 1)
                    {

                        FileService NFileService = (FileService)mFileServiceList.get(fileIndex + 1);
                        NFileService.parseChapterList();
                        int nextChapterCount = NFileService.chapterList.size();
                        if (nextChapterCount > 0)
                        {

                            Chapter chapterN = (Chapter)NFileService.chapterList.get(0);
                            chapterN.previousChapterId = chapter.chapterId;
                            chapter.nextChapterId = chapterN.chapterId;
                        }
                    }
                    return chapter;
                }

            }

        }

        return null;
    }

    /**
     * Builds an unsigned value from length bytes at offset. For the bytes 0x34 0x12 with length 2
     * the result is 0x1234, or 4660. A range outside the buffer yields 0. With length 4, a top
     * byte of 0x80 or more gives a negative int.
     */
    private int parseHexStringToInt(byte[] buffer, int offset, int length)
    {
        int result = 0;
        if (offset < 0 || offset + length > buffer.length)
        {
            return result;
        }
        // little-endian: the last byte is the most significant
        for (int i = 0; i < length; i++)
        {
            result = result << 8;
            result += (buffer[offset + length - i - 1] & 0xff);
        }
        return result;
    }

    /**
     * Every read of the container goes through here, at absolute positions in mCurrFile. The
     * method is synchronized on the service, so reads from the loader thread and from callers on
     * other threads do not interleave. With no current file the buffer is left untouched, which
     * for a new array means zeros.
     */
    private synchronized void getData(byte[] data, int offset)
    {
        if (mCurrFile != null)
            mCurrFile.getData(data, offset);
    }
}
