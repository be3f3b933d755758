/*
 * Data model for one recommendation block: its ID, name, type, a more flag, a parameter table and
 * a list of entries. ContentInfo holds one entry's catalog, charging, serial, popularity, author,
 * chapter and logo fields behind getters and setters that only read and write them, with no
 * validation or derived values. Because ContentInfo is a non-static inner class, each instance has
 * to be created through an existing Block, as in block.new ContentInfo(), and keeps a reference to
 * that Block.
 */
package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class Block
{
	public String blockID;  // 推荐位ID
	public String blockName;   // 推荐位名称
	public String blockType;   // 推荐位类型
	/**
	 * Kept as a string, unlike ContentInfo.isMore, which is a boolean.
	 */
	public String isMore;  // 是否有更多
	/**
	 * Raw Hashtable, so keys and values come back as Object and callers must cast them; Hashtable
	 * also rejects null keys and values with a NullPointerException.
	 */
	public Hashtable parameterList;
	/**
	 * Raw list whose element type this class does not fix, so readers cast each element they take
	 * out.
	 */
	public ArrayList contentInfoList;  // 下一级内容列表

	/**
	 *  推荐位内容
	 */
	public class ContentInfo
	{
		/**
		 * contentID and contentParamList are public; the remaining fields are package-private, so
		 * code outside this package reaches them only through the accessors.
		 */
		public String contentID;   // 内容ID
		public Hashtable contentParamList;

		String contentType;     // 内容类型
		String catalogType;     // 目录类型
		String contentName;     // 内容名称
		String catalogID;       // 目录ID
		String chargeMode;      // 计费方式
		String isFinished;      // 是否已经完结
		String description;      // 内容描述
		String longDescription;      // 内容描述
		String contentSize;     // 内容大小
		String chargeDesc;      // 计费信息
		String fascicleDesc;    // 期刊名
		/**
		 * count, contentSize and freeChapterSize are kept as strings, while the popularity
		 * counters below are numeric.
		 */
		String count;
		String isUpdate;        // 是否最新
		/**
		 * Booleans start as false, numbers as 0 and strings and lists as null until a setter runs,
		 * so an unset entry reads as having none of these.
		 */
		boolean hasPhysicalContent;         // 是否有纸质内容
		String physicalContentID;           // 纸质内容

		boolean isSerial;        //是否连载
		int serialContentCount;  //连载内容总数 
		String serialID;        // 连载专辑ID
		boolean isOrdered;       //是否已经订购
		String serialName;       //连载专辑名称
		
		String breedID;         // 书籍所属的更小一级的类ID
		String breedName;       // 书籍所属的更小一级的类名称
		/**
		 * Raw lists, like the Block-level list, so elements need a cast.
		 */
		ArrayList mVolumnInfoList; // 卷列表
		ArrayList mMagazineChapterList; // 章节列表（杂志）

		
		/**
		 * clickValue is the only long counter and can exceed the int range; the other counters are
		 * int.
		 */
		long clickValue;        // 点击数
		int recommendedValue;   // 推荐数
		int favoriteValue;      // 最喜欢数
		int commentValue;       // 评论数
		int subscriptionValue;  // 订阅数
		int monthlyTicketValue; // 月票数
		int flowerValue;        // 鲜花数
		int readerValue;        // 阅读数
		int listenerValue;      // 听数

		String authorID;         //作者ID
		String authorName;       //作者姓名
		boolean canDownload;     //是否可以下载
		String speaker;          //播讲人
		String speakerID;        //播讲人ID
		String mark;             //所有评分
		int totalTime;           //总时间
		String myMark;           //用户评分
		boolean isMore;          //是否有更多章节
		int markUsersCount;      //评论数量
		String contentMark;      //内容评分
		String wapUrl;           //wap地址
		String freeChapterSize;  //免费章数
		int totalChapterCount;   //总章数 
		String bigLogo;          //大封面图
		String smallLogo;        //小封面图
		
		
		ArrayList mCommentList; //返回的评论数目  用于详情页面下方的显示评论
		ChapterListRsp_LastestChapter mLastestChapter;// 最新章节信息 用于显示最新章节
		boolean canBookUpdate;      // 书是否可更新
		boolean canMagazineUpdate;  // 期刊是否可更新
		boolean containBookBar;
		
		
		/**
		 * Each getter returns the field as stored: null for unset strings and lists, and for lists
		 * and tables the same object that was set, not a copy.
		 */
		public String getContentID()
		{
			return contentID;
		}

		/**
		 * Each setter stores its argument as given, null included, with no checks or conversion.
		 */
		public void setContentID(String contentID)
		{
			this.contentID = contentID;
		}
		
		public String getContentType()
		{
			return contentType;
		}

		public void setContentType(String contentType)
		{
			this.contentType = contentType;
		}
		
		public String getCatalogType(){
			return catalogType;
		}

		public void setCatalogType(String mCatalogType){
			this.catalogType = mCatalogType;
		}
		
		
		public String getContentName()
		{
			return contentName;
		}

		public void setContentName(String contentName)
		{
			this.contentName = contentName;
		}

		public String getCatalogID(){
			return catalogID;
		}

		public void setCatalogID(String catalogID){
			this.catalogID = catalogID;
		}
		
		public String getChargeMode(){
			return chargeMode;
		}

		public void setChargeMode(String chargeMode){
			this.chargeMode = chargeMode;
		}
		
		/**
		 * The finished flag is a string, so testing it means comparing text rather than reading a
		 * boolean.
		 */
		public String getIsFinished(){
			return isFinished;
		}

		public void setIsFinished(String isFinished){
			this.isFinished = isFinished;
		}
		
		public String getDescription()
		{
			return description;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}
		public String getLongDescription()
		{
			return longDescription;
		}

		public void setLongDescription(String longDescription)
		{
			this.longDescription = longDescription;
		}
		
		public String getContentSize()
		{
			return contentSize;
		}

		public void setContentSize(String contentSize)
		{
			this.contentSize = contentSize;
		}
		
		public String getChargeDesc(){
			return chargeDesc;
		}

		public void setChargeDesc(String chargeDesc){
			this.chargeDesc = chargeDesc;
		}
		
		public String getFascicleDesc()
		{
			return fascicleDesc;
		}

		public void setFascicleDesc(String fascicleDesc)
		{
			this.fascicleDesc = fascicleDesc;
		}
		
		public int getListenerValue()
		{
			return listenerValue;
		}

		public void setListenerValue(int listenerValue)
		{
			this.listenerValue = listenerValue;
		}
		
		public int getFlowerValue()
		{
			return flowerValue;
		}

		public void setFlowerValue(int flowerValue)
		{
			this.flowerValue = flowerValue;
		}
		
		public int getReaderValue()
		{
			return readerValue;
		}

		public void setReaderValue(int readerValue)
		{
			this.readerValue = readerValue;
		}
		
		public int getMonthlyTicketValue()
		{
			return monthlyTicketValue;
		}

		public void setMonthlyTicketValue(int monthlyTicketValue)
		{
			this.monthlyTicketValue = monthlyTicketValue;
		}

		public int getSubscriptionValue()
		{
			return subscriptionValue;
		}

		public void setSubscriptionValue(int subscriptionValue)
		{
			this.subscriptionValue = subscriptionValue;
		}
		
		public int getCommentValue()
		{
			return commentValue;
		}

		public void setCommentValue(int commentValue)
		{
			this.commentValue = commentValue;
		}
		
		public int getFavoriteValue()
		{
			return favoriteValue;
		}

		public void setFavoriteValue(int favoriteValue)
		{
			this.favoriteValue = favoriteValue;
		}

		public int getRecommendedValue()
		{
			return recommendedValue;
		}

		public void setRecommendedValue(int recommendedValue)
		{
			this.recommendedValue = recommendedValue;
		}

		/**
		 * The setter takes the full long range, so large click totals are kept without truncation.
		 */
		public long getClickValue()
		{
			return clickValue;
		}

		public void setClickValue(long clickValue)
		{
			this.clickValue = clickValue;
		}
		
		public String getCount(){
			return count;
		}

		public void setCount(String count){
			this.count = count;
		}
		
		public int getSerialContentCount()
		{
			return serialContentCount;
		}

		public void setSerialContentCount(int serialContentCount)
		{
			this.serialContentCount = serialContentCount;
		}
	
		
		/**
		 * Boolean properties use is-prefixed getters with setters named without the prefix, such
		 * as setSerial and setOrdered.
		 */
		public boolean isSerial()
		{
			return isSerial;
		}

		public void setSerial(boolean isSerial)
		{
			this.isSerial = isSerial;
		}
		public String getSerialID()
		{
			return serialID;
		}

		public void setSerialID(String serialID)
		{
			this.serialID = serialID;
		}
		
		public boolean isOrdered() 
		{
			return isOrdered;
		}

		public void setOrdered(boolean isOrdered)
		{
			this.isOrdered = isOrdered;
		}
		
		public String getSerialName()
		{
			return serialName;
		}

		public void setSerialName(String serialName)
		{
			this.serialName = serialName;
		}
		
		
		public boolean isHasPhysicalContent()
		{
			return hasPhysicalContent;
		}

		public void setHasPhysicalContent(boolean hasPhysicalContent)
		{
			this.hasPhysicalContent = hasPhysicalContent;
		}

		public String getPhysicalContentID()
		{
			return physicalContentID;
		}

		public void setPhysicalContentID(String physicalContentID)
		{
			this.physicalContentID = physicalContentID;
		}

		public String getAuthorID()
		{
			return authorID;
		}

		public void setAuthorID(String mAuthorID)
		{
			this.authorID = mAuthorID;
		}
		
		public String getAuthorName()
		{
			return authorName;
		}

		public void setAuthorName(String mAuthorName)
		{
			this.authorName = mAuthorName;
		}
		
		public boolean isCanDownload()
		{
			return canDownload;
		}

		public void setCanDownload(boolean mCanDownload)
		{
			this.canDownload = mCanDownload;
		}
		
		public String getSpeaker()
		{
			return speaker;
		}

		public void setSpeaker(String speaker)
		{
			this.speaker = speaker;
		}
		
		public String getSpeakerID()
		{
			return speakerID;
		}

		public void setSpeakerID(String speakerID)
		{
			this.speakerID = speakerID;
		}
		
		public String getBreedName()
		{
			return breedName;
		}

		public void setBreedName(String breedName)
		{
			this.breedName = breedName;
		}
		public String getBreedID()
		{
			return breedID;
		}

		public void setBreedID(String breedID)
		{
			this.breedID = breedID;
		}
	
		
		/**
		 * The object returned is the one that was set, so changes made through it are seen by
		 * every holder of this entry.
		 */
		public ChapterListRsp_LastestChapter getmLastestChapter() {
			return mLastestChapter;
		}

		public void setmLastestChapter(ChapterListRsp_LastestChapter mLastestChapter) {
			this.mLastestChapter = mLastestChapter;
		}

		/**
		 * Per-entry flag, independent of the enclosing Block's isMore string.
		 */
		public boolean isMore()
		{
			return isMore;
		}

		public void setMore(boolean isMore)
		{
			this.isMore = isMore;
		}
		
		public String getMark()
		{
			return mark;
		}

		public void setMark(String mark)
		{
			this.mark = mark;
		}
		
		public int getTotalTime()
		{
			return totalTime;
		}

		public void setTotalTime(int totalTime)
		{
			this.totalTime = totalTime;
		}
		
		public int getMarkUsersCount()
		{
			return markUsersCount;
		}

		public void setMarkUsersCount(int markUsersCount)
		{
			this.markUsersCount = markUsersCount;
		}
		
		/**
		 * Stored as a string like isFinished, not as a boolean.
		 */
		public String getIsUpdate()
		{
			return isUpdate;
		}

		public void setIsUpdate(String isUpdate)
		{
			this.isUpdate = isUpdate;
		}
		
		public String getContentMark()
		{
			return contentMark;
		}

		public void setContentMark(String contentMark)
		{
			this.contentMark = contentMark;
		}
		
		public String getWapUrl()
		{
			return wapUrl;
		}

		public void setWapUrl(String mwapUrl)
		{
			this.wapUrl = mwapUrl;
		}
		
		public String getSmallLogo()
		{
			return smallLogo;
		}

		public void setSmallLogo(String smallLogo)
		{
			this.smallLogo = smallLogo;
		}
		public String getBigLogo()
		{
			return bigLogo;
		}

		public void setBigLogo(String bigLogo)
		{
			this.bigLogo = bigLogo;
		}
		
		public String getFreeChapterSize()
		{
			return freeChapterSize;
		}

		public void setFreeChapterSize(String freeChapterSize)
		{
			this.freeChapterSize = freeChapterSize;
		}
		
		public int getTotalChapterCount()
		{
			return totalChapterCount;
		}

		public void setTotalChapterCount(int TotalChapterCount)
		{
			this.totalChapterCount = TotalChapterCount;
		}
		
		public String getMyMark()
		{
			return myMark;
		}

		public void setMyMark(String myMark)
		{
			this.myMark = myMark;
		}

		/**
		 * Returns the stored list itself, so adding to it changes what this entry holds.
		 */
		public ArrayList getmCommentList() {
			return mCommentList;
		}

		public void setmCommentList(ArrayList mCommentList) {
			this.mCommentList = mCommentList;
		}
		public boolean isCanBookUpdate(){
			return canBookUpdate;
		}
		public void setCanBookUpdate(boolean canBookUpdate){
			this.canBookUpdate = canBookUpdate;
		}
		public boolean isCanMagazineUpdate(){
			return canMagazineUpdate;
		}
		public void setCanMagazineUpdate(boolean canMagazineUpdate){
			this.canMagazineUpdate = canMagazineUpdate;
		}
		
		/**
		 * Returns the same Hashtable that was set, with its null-rejecting put rules.
		 */
		public Hashtable getContentParamList() {
			return contentParamList;
		}

		public void setContentParamList(Hashtable contentParamList) {
			this.contentParamList = contentParamList;
		}

		public ArrayList getmVolumnInfoList() {
			return mVolumnInfoList;
		}

		public void setmVolumnInfoList(ArrayList mVolumnInfoList) {
			this.mVolumnInfoList = mVolumnInfoList;
		}

		public ArrayList getmMagazineChapterList() {
			return mMagazineChapterList;
		}

		public void setmMagazineChapterList(ArrayList mMagazineChapterList) {
			this.mMagazineChapterList = mMagazineChapterList;
		}
		
		
		public boolean isContainBookBar() {
			return containBookBar;
		}

		public void setContainBookBar(boolean containBookBar) {
			this.containBookBar = containBookBar;
		}

	}
}
