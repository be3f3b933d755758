/*
 * Keeps a per-book chapter list as an XML file on disk, under either the phone cache directory or
 * a fixed sdcard directory, with PhysicalStorage choosing which one. cacheChapterList turns a
 * ChapterListRsp into XML with the create* helpers and first trims the target directory to a size
 * limit, evicting by modification time. getChapterList looks for the file in the preferred
 * location, then the other one, and parses it. Each read refreshes the file's timestamp, so
 * eviction removes the least recently read lists first. The public cache methods synchronize on
 * the shared instance.
 */
package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.presenter.xmlparser.ChapterListRsp_XMLDataParser;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class ChapterListCache {
	/**
	 * Size limit for one cache directory, 24 MiB = 25,165,824 bytes, checked by managerCacheFiles.
	 */
	private final int MAX_CACHE_MEMORY = 24 * 1024 * 1024;
	/**
	 * Built once, when the instance is created; it needs the SDK's app context to be available at
	 * that point.
	 */
	private  String PHONE_CACHE_BODY = "/data/data/" + ObleTec.getInstance().getAppContext().getPackageName() + "/Reader/Online/Chapterlist/";
	private final String SDCARD_CACHE_BODY="/sdcard/Reader/Online/Chapterlist/";
	/**
	 * Shared instance; the constructor sets it as well, so the most recently constructed object
	 * replaces it.
	 */
	private static ChapterListCache mInstance;
	
	public ChapterListCache() {
		mInstance = this;
	}

	public static synchronized ChapterListCache getInstance() {
		
		if (mInstance == null) {

			mInstance = new ChapterListCache();

		}
		return mInstance;
	}
	
	/**
	 * Removes both cache roots along with everything inside them, not just the chapter list files;
	 * an exception is printed and ignored.
	 */
	public void clearAllChapterListCache ( ){
		
		try {
			String phonePath =PhysicalStorage.getPhoneCachePath();
			File phoneDir = new File(phonePath);
			deleteFile(phoneDir);
			
			File sdcardDir = new File(SDCARD_CACHE_BODY);
			deleteFile(sdcardDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes depth-first, so each directory is already empty when its own delete() is called.
	 */
	private void deleteFile( File file ){
		try {
			if ( file.exists() ){
				if ( file.isDirectory() ){
					File[] files = file.listFiles();
					for ( int i = 0; i < files.length; i++ ){
						deleteFile(files[i]);
					}
					file.delete();
				}else{
					file.delete();
				}
			}
		} catch ( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * 缓存总大小超出上限时，按最后修改时间从旧到新删除缓存项，直到低于上限
	 * 
	 * @param dir
	 */
	private synchronized void managerCacheFiles(File dir) {
		// A missing path or a plain file means there is nothing to trim.
		if ( !dir.exists() || !dir.isDirectory() ){
			return;
		}
		File[] files = dir.listFiles();
		// The total is summed recursively, so subdirectories count toward the limit.
		long cacheBodySize = caculateFileLenght(dir);
		if ( cacheBodySize < MAX_CACHE_MEMORY ){//不超出最大，不清空cache
			return;
		}

		// Pairwise exchange sort by lastModified, oldest first, so the loop below evicts the least
		// recently written or read entries.
		for(int i=0;i<files.length;i++){
			for(int j=i+1;j<=files.length-1;j++){
				if(files[i].lastModified()>files[j].lastModified()){
					File temp= files[i];
					files[i]= files[j];
					files[j]= temp;
				}
			}
		}
		
		// Deletes the oldest entries until the running total falls below the limit. Example: a
		// total of 26,000,000 bytes with oldest entries of 500,000 and 400,000 drops to
		// 25,500,000, which is still over the limit, then to 25,100,000, where the loop stops.
		for(int i = 0; i < files.length; i++) {
			long len = caculateFileLenght(files[i]);
			files[i].delete();
			cacheBodySize -= len;
			if ( cacheBodySize < MAX_CACHE_MEMORY ){
				break;
			}
		}
	}
	
	/**
	 * 计算目录和文件的总大小
	 * @param file
	 * @return
	 */
	private long caculateFileLenght( File file ){
		// Returns 0 for a path that does not exist; a directory's size is the sum over its whole
		// tree.
		long length = 0;
		if ( file.exists() ){
			if ( file.isDirectory() ){
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					length += caculateFileLenght(files[i]);
				}
				
			}else{
				length+=file.length();
			}
		}
		return length;
	}
	
	/**
	 * Returns null for an empty or null contentId, or when neither location holds a non-empty
	 * file.
	 */
	public synchronized ChapterListRsp getChapterList (String contentId ){
		if ( contentId == null || contentId.length() <= 0){
			return null;
		}
		int cachePos = 0; 
		String cacheFilePath = null;
		PhysicalStorage.getPhoneCachePath();
		// cachePos records the preferred location (1 = phone, 0 = sdcard) so the fallback below
		// tries the other one.
		if ( PhysicalStorage.isPhoneStorage() ){
			cacheFilePath = PhysicalStorage.getPhoneCachePath();
			cachePos = 1;
		}else{
			cacheFilePath = SDCARD_CACHE_BODY;
			cachePos = 0;
		}
		// File name is contentId + "_chapterlist.xml", the same name cacheChapterList writes and
		// deleteChapterListCache removes.
		String bookCacheFile = (new StringBuilder( cacheFilePath ).append( contentId ).append("_chapterlist.xml") ).toString();
		File file = new File( bookCacheFile );
		// 首选位置没有缓存时，尝试另一个存储位置
		if ( !file.exists() || file.length() <= 0 ){
			if( cachePos != 0 ){
				bookCacheFile = (new StringBuilder( SDCARD_CACHE_BODY ).append( contentId ).append("_chapterlist.xml") ).toString();
				File sdcardFile = new File(bookCacheFile);
				if ( !sdcardFile.exists() || sdcardFile.length() <= 0 ){
					file = null;
				}else{
					file = sdcardFile;
				}
			}else{
				cacheFilePath = PhysicalStorage.getPhoneCachePath();
				bookCacheFile = (new StringBuilder( cacheFilePath ).append( contentId ).append("_chapterlist.xml") ).toString();
				File phoneFile = new File(bookCacheFile);
				if ( !phoneFile.exists() || phoneFile.length() <= 0 ){
					file = null;
				}else{
					file = phoneFile;
				}
			}
		}
		ChapterListRsp info = null;
		if ( file != null && file.exists() && file.length() > 0 ){
			ChapterListRsp_XMLDataParser parser = ChapterListRsp_XMLDataParser.getInstance();
			info = parser.getChapterListRspCache(file.getPath());
			// Touching the file marks it recently used, so managerCacheFiles evicts it later than
			// untouched lists.
			changeFileTime( file.getPath());
		}
		return info;
	}
	
	/**
	 * Builds the whole document in memory and returns null if that runs out of memory, which makes
	 * cacheChapterList give up without writing anything.
	 */
	private String createChapterListXml(  ChapterListRsp rsp ){
		
		
		try {
			StringBuilder stBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ");
			stBuilder.append("<Response>");
			stBuilder.append("<GetChapterListRsp>");
			ChapterListRsp_LastestChapter lastestChapter = rsp.getLastestChapter();
			createLastedChapter( stBuilder, lastestChapter );
			createTotalCount( stBuilder, rsp.getTotalRecordCount() );
			createDownloadCount( stBuilder, rsp.getDownloadRecordCount() );
			
			ArrayList volumnInfoList = rsp.getVolumnInfoList();
			createVolumeInfoList( stBuilder, volumnInfoList );
			stBuilder.append("</GetChapterListRsp>");
			stBuilder.append("</Response>");
			
			return stBuilder.toString();
		} catch ( OutOfMemoryError e){
			e.printStackTrace();
		}
		return null;
		
		
	}
	
	private void createVolumeInfoList( StringBuilder stBuilder, ArrayList volumnInfoList ){
		
		// A null or empty volume list leaves out the VolumnInfoList element entirely.
		if ( volumnInfoList != null && volumnInfoList.size() > 0 ){
			stBuilder.append("<VolumnInfoList>");
			for ( int i = 0; i < volumnInfoList.size(); i++ ){
				ChapterListRsp_VolumnInfo volumnInfo = (ChapterListRsp_VolumnInfo)volumnInfoList.get(i);
				createVolumeInfo( stBuilder, volumnInfo );
			}
			stBuilder.append("</VolumnInfoList>");
		}
	}
	
	private void createVolumeInfo( StringBuilder stBuilder, ChapterListRsp_VolumnInfo volumnInfo ){
		// chapterInfoList must be non-null, or size() throws a NullPointerException; chapter
		// fields are appended as they are, including null values.
		if ( volumnInfo != null ){
			stBuilder.append("<VolumnInfo>");
			String volumnName = volumnInfo.getVolumnName();
			if ( volumnName != null ){
				stBuilder.append("<volumnName>").append( volumnName ).append("</volumnName>");
			}
			stBuilder.append("<ChapterInfoList>");
			ArrayList<ChapterListRsp_ChapterInfo> chapterInfoList = volumnInfo.getChapterInfoList();
			for(int i = 0; i < chapterInfoList.size(); i++) {
				ChapterListRsp_ChapterInfo chapterInfo = chapterInfoList.get(i);
				stBuilder.append("<ChapterInfo>");
				stBuilder.append("<chapterID>").append(chapterInfo.getChapterID()).append("</chapterID>");
				stBuilder.append("<chapterName>").append(chapterInfo.getChapterName()).append("</chapterName>");
				stBuilder.append("<type>").append(chapterInfo.getType()).append("</type>");
				stBuilder.append("</ChapterInfo>");
			}
			stBuilder.append("</ChapterInfoList>");
			stBuilder.append("</VolumnInfo>");
		}
	}
	
	private void createTotalCount(  StringBuilder stBuilder, int count  ){
		stBuilder.append( "<totalRecordCount>").append( count ).append( "</totalRecordCount>" );
	}
	
	private void createDownloadCount(  StringBuilder stBuilder, int count  ){
		stBuilder.append( "<downloadRecordCount>").append( count ).append( "</downloadRecordCount>" );
	}
	
	private void createLastedChapter( StringBuilder stBuilder, ChapterListRsp_LastestChapter lastestChapter ){
		// Without a chapterId the whole LastestChapter element is skipped; the other children
		// appear only when they are non-null.
		if( lastestChapter != null ){
			String chapterId = lastestChapter.chapterId;
			if ( chapterId != null && chapterId != null ){
				stBuilder.append("<LastestChapter>");
				stBuilder.append("<chapterId>").append( chapterId ).append("</chapterId>");
				
				String volumnName = lastestChapter.volumnName;
				if ( volumnName != null ){
					stBuilder.append("<volumnName>").append( volumnName ).append("</volumnName>");
				}
				
				String chapterName = lastestChapter.chapterName;
				if ( chapterName != null ){
					stBuilder.append("<chapterName>").append( chapterName ).append("</chapterName>");
				}
				
				String chapterSize = lastestChapter.chapterSize;
				if ( chapterSize != null ){
					stBuilder.append("<chapterSize>").append( chapterSize ).append("</chapterSize>");
				}
				
				String updateTime = lastestChapter.updateTime;
				if ( updateTime != null ){
					stBuilder.append("<updateTime>").append( updateTime ).append("</updateTime>");
				}
				
				stBuilder.append("</LastestChapter>");
			}
		}
	}
	
	/**
	 * Returns false for null input, when the XML cannot be built, or when writing throws;
	 * otherwise it returns true after the rename.
	 */
	public synchronized boolean cacheChapterList( ChapterListRsp rsp, String contentId  ){
		boolean retValue = false;
		
		if ( rsp == null || contentId == null || contentId.length() <= 0 ){
			return retValue;
		}
		NLog.i("", "zxc cacheChapterList contentId = " + contentId );
		long time =System.currentTimeMillis();  
		
		String cacheFilePath = null;
		PhysicalStorage.getPhoneCachePath();
		if ( PhysicalStorage.isPhoneStorage() ){
			cacheFilePath = PhysicalStorage.getPhoneCachePath();
		}else{
			cacheFilePath = SDCARD_CACHE_BODY;
		}
		
		// Trims the chosen directory before adding the new file, so the limit can be exceeded by
		// this one write.
		managerCacheFiles( new File(cacheFilePath) );
		File dirFile = null;
		File file = null;
		FileWriter out = null;
		
		String bookCacheFile = (new StringBuilder( cacheFilePath ).append( contentId ).append("_chapterlist.xml") ).toString();
		// The XML goes to a .temp sibling first, so a failed write leaves the previous list in
		// place until the rename step.
		String tempFileName = (new StringBuilder( cacheFilePath ).append( contentId ).append("_chapterlist.xml.temp") ).toString();
		
		dirFile = new File( cacheFilePath );
		file = new File( tempFileName );
		
		try{
			String listStr = createChapterListXml( rsp );
			if ( listStr == null ){
				return retValue;
			}
			
			// Removes any temp file left by an earlier failed attempt so that createNewFile starts
			// fresh.
			if ( file.exists() ){
				file.delete();
			}
			if ( !dirFile.exists() ) {
	            dirFile.mkdirs();
	        }
			
			file.createNewFile();
			
			// 先写入临时文件，再重命名为正式缓存文件
			out = new FileWriter( file );
			
			out.write(listStr);
			out.flush();
			out.close();
			// Cleared after close so the writer is not used again.
			out = null;
			File newFile = new File( bookCacheFile );
			// The old cache file is deleted before the rename replaces it.
			if ( newFile.exists() ){
				newFile.delete();
			}
			file.renameTo( newFile );
			retValue = true;
		}catch( Exception e ){
			e.printStackTrace();
		}
		NLog.i("", "zxc cacheChapterList() time = " + ( System.currentTimeMillis() - time ));
		return retValue;
	}
	
	
	/**
	 * Deletes the list from both locations whatever the current storage choice is; after the
	 * empty-id check it returns true even when no file existed.
	 */
	public synchronized boolean deleteChapterListCache( String contentId  ){
		boolean retValue = false;
		if ( contentId == null || contentId.length() <= 0 ){
			
			return retValue;
		}
		try {
			String cacheFilePath = null;
			String bookCacheFilePath = null;
			cacheFilePath = PhysicalStorage.getPhoneCachePath();
			
			bookCacheFilePath = (new StringBuilder( cacheFilePath ).append( contentId ).append("_chapterlist.xml")).toString();
			File bookCacheFileFile = new File( bookCacheFilePath );
			if ( bookCacheFileFile.exists() ){
				bookCacheFileFile.delete();
			}
		
			bookCacheFilePath = SDCARD_CACHE_BODY + contentId + "_chapterlist.xml";
			bookCacheFileFile = new File( bookCacheFilePath );
			if ( bookCacheFileFile.exists() ){
				bookCacheFileFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Sets the modification time to now; the eviction order in managerCacheFiles depends on this
	 * timestamp.
	 */
	private synchronized void changeFileTime( String filePath ){
		
		File file = new File( filePath );
		file.setLastModified(System.currentTimeMillis());
	}
	
}
