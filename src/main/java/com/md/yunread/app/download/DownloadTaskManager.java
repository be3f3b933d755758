/*
 * Keeps one process-wide record of running downloads, mapping each DownloadManager id to its URL
 * so the same URL is not queued twice. Callers check getTask before enqueuing, call addTask with
 * the id the system returned, and on the completion broadcast use getUrl and delTask. Every public
 * method is synchronized on the single instance.
 */
package com.md.yunread.app.download;

import android.text.TextUtils;

import java.util.HashMap;

public class DownloadTaskManager {

	private HashMap<Long, String> downloadMap;
	private static DownloadTaskManager manager;
	private DownloadTaskManager(){
		downloadMap = 
				new HashMap<Long, String>();
	}
	public static DownloadTaskManager getInstance(){
		// Locking on the class makes the lazy creation happen once even when several threads call
		// at the same time.
		synchronized (DownloadTaskManager.class) {
			if(manager == null){
				manager = new DownloadTaskManager();
			}
		}
		return manager;
	}
	/**
	 * 
	 * @param id downloadId
	 * @param url 下载连接
	 * @return 是否加入成功
	 */
	public synchronized boolean addTask(long id,String url){
		boolean sucess = false;
		if(!TextUtils.isEmpty(url)){
			// A URL already stored under any id is refused and addTask returns false with the map
			// unchanged; an empty or null URL is refused as well.
			if(!contains(url)){
				downloadMap.put(id, url);
				sucess = true;
			}
		}
		return sucess;
	}
	/**
	 * 
	 * @param url 下载连接
	 * @return 该连接是否正在下载
	 */
	public synchronized boolean getTask(String url){
		boolean sucess = false;
		if(!TextUtils.isEmpty(url)){
			if(contains(url)){
				sucess = true;
			}
		}
		return sucess;
	}
	/**
	 * 
	 * @param id downloadId
	 * @return 对应的下载连接
	 */
	public synchronized String getUrl(Long id){
		return downloadMap.get(id);
	}
	/**
	 * Returns false for an id that was never added, which the receivers use to ignore broadcasts
	 * for downloads they did not record.
	 */
	public synchronized boolean delTask(long id){
		boolean sucess = false;
		if(containsKey(id)) {
			downloadMap.remove(id);
			sucess = true;
		}
		return sucess;
	}
	/**
	 * Linear scan of the stored URLs using equals, so the cost grows with the number of running
	 * downloads.
	 */
	private boolean contains(Object obj) {
        boolean found = false;
        for (Object o : downloadMap.values()) {
            if (o.equals(obj)) {
                found = true;
                break;
            }
        }
        return found;
	}
	
	private boolean containsKey(Object obj) {
        boolean found = false;
        for (Object o : downloadMap.keySet()) {
            if (o.equals(obj)) {
                found = true;
                break;
            }
        }
        return found;
	}
}
