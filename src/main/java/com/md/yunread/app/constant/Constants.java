/*
 * Holds the app's static configuration. Most of it is nested classes of int and string codes for
 * menu positions, tab indexes, scan actions and read, borrow and recommend states. AppConfig adds
 * changeable settings such as server addresses, library identity and borrowing limits.
 * AppConfig.getImagePhoneSavePath is the only method. It returns the primary external storage path
 * when that storage is mounted, and otherwise looks through the process mount table for a writable
 * FAT volume. Several classes reuse the same numbers with different meanings, so a value is only
 * meaningful within its own class.
 */
package com.md.yunread.app.constant;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 系统一些静态配置的常量
 */

public class Constants {

	/*菜单条目常量配置*/
	public static final class MenuIndex {
		/**首页*/
		public static final int HOME_FRAGMENT_INDEX = 0;
		
		/**扫一扫*/
		public static final int SAO_SAO_INDEX = 1;
		
		/**我的*/
		public static final int MY_FRAGMENT_INDEX = 2;
		
		/**藏书馆*/
		public static final int PAPERBOOK_FRAGMENT_INDEX = 3;
		
	}
	
	/**我的-已借阅TabActivity索引值常量配置*/
	public static final class MyBorrowedColumnIndex {
		/**当前借阅*/
		public static final int nowBorrowedColumnIndex = 1;
		
		/**历史借阅*/
		public static final int historyBorrowedColumnIndex = 2;
	}
	
	/**掌上电子书-TabActivity索引值常量配置*/
	public static final class EbookColumnIndex {
		
		/**最新藏书*/
		public static final int EBOOK_NEWBOOK_TAB_FRAGMENT_INDEX = 0;
		/**热门藏书*/
		public static final int EBOOK_HOTBOOK_TAB_FRAGMENT_INDEX = 1;
		/**分类阅读*/
		public static final int EBOOK_CATEGORY_TAB_FRAGMENT_INDEX = 2;
		/**藏书搜索*/
		public static final int EBOOK_SEARCH_TAB_FRAGMENT_INDEX = 3;
	}
	
	/**分类阅读TabActivity索引值常量配置*/
	public static final class PaperBookCategoryColumnIndex {
		/**热门标签*/
		public static final int PAPERBOOK_CATEGORY_HOTTAG_INDEX = 0;
		/**学科分类法*/
		public static final int PAPERBOOK_CATEGORY_XKFLF_INDEX = 1;
		/**中图分类法*/
		public static final int PAPERBOOK_CATEGORY_ZTFLF_INDEX = 2;
		/**云台阁分类*/
		public static final int PAPERBOOK_CATEGORY_YTG_INDEX = 3;
	}
	
	/**毯单列表TabActivity索引值常量配置*/
	public static final class BlanketListIndex {
		/**全部毯单*/
		public static final int BLANKET_ALL_INDEX = 0;
		/**借阅中毯单*/
		public static final int BLANKET_BORRING_INDEX = 1;
		/**已归还毯单*/
		public static final int BLANKET_BACK_INDEX = 2;
		/**已取消毯单*/
		public static final int BLANKET_CANCEL_INDEX = 3;
	}
	
	/**我的推荐TabActivity索引值常量配置*/
	public static final class MyRecommendColumnIndex {
		/**纸本推荐列表*/
		public static final int paperbookRecommendColumnIndex = 1;
		
		/**电子书推荐列表*/
		public static final int ebookRecommendColumnIndex = 2;
	}

	/**我的书架TabActivity索引值常量配置*/
	public static final class BookShelfColumnIndex {
		/**掌上电子图书*/
		public static final int BOOKSHELF_EBOOK_FRAGMENT_INDEX = 0;
		
		/**我的预约纸本书*/
		public static final int BOOKSHELF_PAPERBOOK_FRAGMENT_INDEX = 1;
		
		/**我的收藏图书*/
		public static final int BOOKSHELF_COLLECTBOOK_FRAGMENT_INDEX = 2;
	}
	
	/**扫一扫请求类型*/
	public static final class SaoSaoAction {
		/**推荐纸本书*/
		public static final int recommend_paperbook_action = 1;
		/**纸本书扫描获取收藏*/
		public static final int add_collect_paperbook_action = 2;
		/**扫描条码查询图书*/
		public static final int select_paperbook_action = 3;
	}
	
	/**
	 * Numeric recommend codes, 0 and 1. EbookState and PaperbookState encode the same two ideas as
	 * the strings "2" and "3", so the two encodings cannot be compared directly.
	 */
	public static final class RecomState {
		public static final int isRecom = 0;
		public static final int noRecom = 1;
	} 
	
	/**
	 * Holds unknown at -1 so it never collides with the real states 0 to 2.
	 */
	public static final class ReadState{
		/**未读过的*/
		public static final int readBefore = 0;
		/**正在读的*/
		public static final int readIng = 1;
		/**已读过的*/
		public static final int readAfter = 2;
		/**未知状态*/
		public static final int unknown = -1;
	}
	
	/**
	 * Uses 0 and 1 for current and history borrowing, while MyBorrowedColumnIndex uses 1 and 2 for
	 * the same two tabs, so one cannot stand in for the other.
	 */
	public static final class BorrowType{
		/**当前借阅*/
		public static final int nowBorrow = 0;
		/**历史借阅*/
		public static final int historyBorrow = 1;
	}
	
	/**
	 * Starts at 1, like the other ...ColumnIndex classes in this file, while the FRAGMENT_INDEX
	 * classes start at 0.
	 */
	public static final class AddCollectBookColumnIndex {
		public static final int SaoSaoAddCollectBookColumnIndex = 1;
		
		public static final int OneselfAddCollectBookColumnIndex = 2;
	}
	
	/**
	 * None of these fields are final, so any code can overwrite them at runtime. The values here
	 * are only starting defaults shared by the whole app.
	 */
	public static final class AppConfig{
		public static String neiwang="http://203.0.113.10";
		public static String waiwang="http://www.portal.example";
		public static String notSort="未分类";
		public static int bolanlibraryid=10;
		public static String bolanlibraryname="博览直通车";
		public static String bolanlbrarycode="";
		/**共建总馆*/
		public static boolean isLib=false;
		
		/**
		 * Default borrowing limits; other code may replace them after startup.
		 */
		public static int borrowDay=30;
		public static int borrowMaxNum=3;
		public static int borrowMaxCount=10;
		
		/**
		 * 是否是绑定学校来借书 换首页的图标
		 */
		public static boolean bindSchool=false;
		/**
		 * 获取手机上的可以插入sd卡的路径 
		*/
		public static String getImagePhoneSavePath(){
			
			// Fast path: when primary external storage is mounted, its path is returned and the
			// mount table is never read.
			if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
				return android.os.Environment.getExternalStorageDirectory().getPath();
			}else{
				// Collects every candidate mount point in the order it appears in the mount table.
				List<String> mMountPathList=new LinkedList<String>(); 
				File file = null;  
				BufferedReader bufferedReader = null;  
				try {  
					// Each line of /proc/self/mounts holds the device, mount point, filesystem
					// type and options, separated by whitespace.
					bufferedReader = new BufferedReader(new FileReader("/proc/self/mounts"));  
					String line;  
					while ((line = bufferedReader.readLine()) != null) {  
						String array[] = line.split("\\s+");//使用空格分割出来数组  
						// Lines with fewer than four fields are skipped, which also keeps array[3]
						// from going out of bounds.
						if (array.length < 4) {//字段不足4个则跳过  
						    continue;  
						}  
						// For example, the line "dev /mnt/media_rw/sd1 vfat rw,nosuid 0 0" passes:
						// "vfat" contains "fat" and the options contain "rw".
						if (array[2].toLowerCase().indexOf("fat")>=0//看看第三个值中是否包含fat  
						        && array[3].indexOf("rw") >=0) {//第四个值中是否包含rw  
						    file = new File(array[1]);//文件实例化一下  
						    // Only mount points that exist as directories and are writable by this
						    // process are kept.
						    if (file.isDirectory() && file.canWrite()) {//如果这个文件存在并且可以写  
						         mMountPathList.add(file.getPath()); //加到集合中  
						    }  
						}
					}  
				} catch (Throwable e){  
					  
				} finally {  
					  // Closes the reader in finally, so it is released even after a read error.
					  // Any failure while closing is ignored.
					  try {  
					       if (bufferedReader != null) {  
					    	   bufferedReader.close();  
					       }  
					   } catch (IOException ex) {  
					   }  
				}  
				int mMountPathSize = mMountPathList.size();  
				for (int i = 0; i < mMountPathSize; i++) {  
					String tempPath = mMountPathList.get(i);  
					// The check uses > 0, so "media" must come after the first character. In the
					// example, "/mnt/media_rw/sd1" finds it at index 5 and that path wins.
					if (tempPath.toLowerCase().indexOf("media")>0) {//取得包含media的，这也不是百分之百的  
						return mMountPathList.get(i); 
					}  
				}  
				// When no path contains "media", the first writable FAT mount found is used.
				if (mMountPathSize > 0) {  
					return mMountPathList.get(0);  
				} 
			}
			// Reached when no candidate was found. It returns the primary storage path even though
			// that storage was reported as not mounted.
			return android.os.Environment.getExternalStorageDirectory().getPath();
		
		}
	}
	
	/**
	 * 书架类型
	 * */
	public static final class BookShelfType {
		/**
		 * 本地的电子书
		 * */
		public static final int ebook = 0;
		
		/**
		 * 纸本书（借阅）
		 * */
		public static final int paperbook = 1;
		
		/**
		 * 收藏的纸本书或电子书
		 * */
		public static final int collectbook = 2;
	}
	
	/**
	 * 图书类型
	 * */
	public static final class BookType {
		/**
		 * 纸本书（借阅）
		 * */
		public static final int paperbook = 0;
		/**
		 * 藏书（收藏，下载）
		 * */
		public static final int ebook = 1;
	}
	
	/**
	 * 电子书阅读状态
	 * */
	public static final class EbookState{
		/**
		 * 可借阅
		 * */
		public static final String isBorrow = "0";
		/**
		 * 已推荐，不可推荐
		 * */
		public static final String isRecom = "2";
		
		/**
		 * 不可借阅
		 * */
		public static final String noBorrow = "1";
		/**
		 * 可推荐
		 * */
		public static final String noRecom = "3";
	}
	/**
	 * 纸质书阅读状态
	 * */
	public static final class PaperbookState{
		/**
		 * 可借阅
		 * */
		public static final String isHolding = "0";
		/**
		 * 已推荐，不可推荐
		 * */
		public static final String isRecom = "2";
		
		/**
		 * 不可借阅
		 * */
		public static final String buying = "1";
		/**
		 * 可推荐
		 * */
		public static final String noRecom = "3";
	}
	/**
	 * 图书借阅状态
	 * */
	public static final class HoldingState{
		/**
		 * 已借阅
		 * */
		public static final int isHolding =0;
		/**
		 * 可借阅
		 * */
		public static final int noHolding=1;
		
	}
}
