/*
 * Keeps an ordered list of chapters queued for batch download. Chapters are added only when their
 * chapter id is not already listed, and removed by chapter id. The list can be exported as
 * DownloadData records, and any list of chapters can be summed into a total size in megabytes.
 * getBeans returns the live Vector itself, so callers and this model change one shared list, while
 * setBeans replaces it outright.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.util.NLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *
 * <p>
 * 下载列表模型
 * </p>
 */
public class MultiDownLoadModel 
{
	/**
	 * 下载状态
	 */
	public static enum DownLoadStatus
	{
		STATUS_NONE,
		/** 下载完成 */
		STATUS_COMPLETED,
		/** 处于下载状态，或处于等待下载状态 */
		STATUS_DOWNLOADING,
		/** 暂停状态 */
		STATUS_PAUSE;
	};
	
	/** 下载列表 */
	private Vector beans = new Vector();
	
		
	public void addAllChapter(List models)
	{
		for(int i =0;i<models.size();i++){
			addChapter((DownloadModel) models.get(i));
		}
	}
	
	/**
	 * Ids are compared by calling equals on the incoming model's id, so that id must be non-null.
	 * A duplicate id leaves the list unchanged, so the entry added first is kept.
	 */
	public void addChapter(DownloadModel model)
	{
		boolean isExist = false;
		if(beans.size()==0){
			beans.add(model);//如果集合大小为0的情况下，直接添加
		}else{
			for(int j=0;j<beans.size();j++){
				//根据章节ID进行匹配
				if(model.mChapterId.equals(((DownloadModel)beans.get(j)).mChapterId)){
					isExist = true;
					NLog.i("zc", "multiDownModel...23..=beans.add(model);");
					break;
				}
			}
			if(!isExist){
				beans.add(model);
			}
		}
	}
	
	public Vector getBeans()
	{
		return beans;
	}
	
	public ArrayList getDownloadData()
	{
		ArrayList arrayList = new ArrayList();
		for (int i = 0; i < beans.size(); i++)
		{
			DownloadModel curModel = (DownloadModel)beans.get(i);
            DownloadData downloadData = new DownloadData();
            curModel.getDownLoadType();
            curModel.getmAuthorName();
            downloadData.bigLogo=curModel.getmBigLogo();
            downloadData.chapterID = curModel.getmChapterId();
            // Throws NumberFormatException when the charge mode text is not an integer, which ends
            // the whole export.
            downloadData.chargeMode = Integer.parseInt(curModel.getmChargeMode());
            downloadData.contentID = curModel.getmContentId();
            downloadData.contentName = curModel.getmContentName();
            downloadData.description=curModel.getmDescription();
            curModel.getmStatusEnum();
            curModel.getmStatusText();
            arrayList.add(downloadData);
		}
		return arrayList;
	}
	
	/**
	 * 取得总大小（MB）
	 */
	public String getTotalSize( Vector models )
	{
	    if(models==null || models.size()==0){
	        return "0";
        }
	    else{
	       DecimalFormat decimalFormat = new DecimalFormat("#0.00");
	       NLog.i("zc", "multiDownModel..77..beans.size()="+models.size());
	       float size=0.0f;
	       for(int i =0; i<models.size();i++){
	           // Sizes are strings such as "1.5MB" or "512KB"; any other suffix, or a null size,
	           // adds nothing. Example: "1.5MB" and "512KB" give 1.5 + 512/1024 = 2.0, which
	           // formats as "2.00".
	           String chapterSize = ( (DownloadModel) models.get(i) ).chapterSize;
	           if (chapterSize != null && chapterSize.endsWith("MB"))
               {
	               size+=Float.parseFloat(chapterSize.substring( 0, chapterSize.length() - 2 ));
               }
               else if (chapterSize != null && chapterSize.endsWith("KB"))
               {
                   size+=Float.parseFloat( chapterSize.substring( 0, chapterSize.length() - 2) ) / 1024f;
               }
	       }
           // A total under 0.005 would format as "0.00", so it is returned as "0", the same result
           // as an empty list.
           if (size < 0.005)
           {
               return "0";
           }
           return decimalFormat.format( size );
	    }
	}
	
	public void removeAllChapter()
	{
		beans.clear();
	}
	
	public void removeChapter(DownloadModel model)
	{
		int beansSize = beans.size();
		for(int i =0;i<beansSize;i++){
			// Only the first entry with a matching chapter id is removed; the loop stops right
			// after, so the shifted indices are never read.
			if(( model.mChapterId.equals( ( (DownloadModel) beans.get(i) ).mChapterId ) )){
				NLog.i("zc", "multiDownModel...49..=beans.remove(model);");
				beans.remove(beans.get(i));
				beansSize = beans.size();
				break;
			}
		}
	}

	public void setBeans(Vector beans) 
	{
		this.beans = beans;
	}
}
