/*
 * Singleton entry point that wraps one DownloadData item in a single-element list and packs it
 * into a Bundle with the download type, cover image URL and content type. The Bundle is then
 * handed to DownloadContentController. Both start methods follow the same path; the second also
 * stores the ordinal of a user download behaviour. The content type decides whether the caller's
 * download type is overridden and whether the callback Handler is passed on.
 */
package com.obletec.bplusc.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.util.PhysicalStorage;

import java.util.ArrayList;

public class DownloadHelper {
    
    private static DownloadHelper instance;
    
    private static String imageDirPath ;
    private static String phoneImageDirPath;
    private static String bakImageDirPath;
    
    private DownloadHelper(){
        // Sets the three static image directory paths when the single instance is built.
        imageDirPath = "/sdcard/Reader/.Images/";
        phoneImageDirPath = PhysicalStorage.PHONE_PATH + "Reader/.Images/";
        bakImageDirPath = PhysicalStorage.getBakImagePath() + "/";
    }
    
    public static DownloadHelper getInstance(){
        // Created lazily on the first call; later calls return the same instance.
        if(instance == null){
            instance = new DownloadHelper();
        }
        return instance;
    }
    
    public void startDownload(Context context, DownloadData data, Handler callback, int type){
        ArrayList<DownloadData> list = new ArrayList<DownloadData>();
        // A null content type ends the request silently, before any Bundle is built.
        if(data.contentType == null) return;

        DownloadData object;
        
        // for content type 1 a copy without chapter id is downloaded
        if(data.contentType.equals(String.valueOf(1))){
            try {
                object = (DownloadData) data.clone();
                object.chapterID = null;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // If cloning fails the original is used, so its chapter id is kept.
                object = data;
            }
        } else {
            object = data;
        }
        
        list.add(object);
                
        Bundle b = new Bundle();
        b.putSerializable("datas", list);
        b.putInt("DownloadType", type);
        b.putString("imageUrl", object.bigLogo);
        // parseInt throws NumberFormatException for a non-numeric content type, after the Bundle
        // is filled but before anything is sent.
        int contentType = Integer.parseInt(object.contentType);
        b.putString("contentType", object.contentType);
        switch(contentType){
        case 2:
        case 5:
            // Content types 2 and 5 overwrite the caller's DownloadType with 3; for example, a
            // call with type 1 and content type 5 is sent as type 3.
            b.putInt("DownloadType", 3);
            break;
        case 7:
            // Content type 7 goes through the single-argument initData and returns, so the
            // callback Handler is not passed on.
            DownloadContentController.Instance(context).initData(b);
            return;
        default:
            break;
        }
    
        // Every other content type keeps the caller's type and receives the callback.
        DownloadContentController.Instance(context).initData(b, callback);  
    }
    
    public void startDownloadWithBehaviour(Context context, DownloadData data, Handler callback, int type, HttpUtils.USER_DOWNLOAD_BEHAVIOUR behaviour){
        ArrayList<DownloadData> list = new ArrayList<DownloadData>();
        // Same flow as startDownload; only the extra behaviour entry differs.
        if(data.contentType == null) return;

        DownloadData object;
        
        // for content type 1 a copy without chapter id is downloaded
        if(data.contentType.equals(String.valueOf(1))){
            try {
                object = (DownloadData) data.clone();
                object.chapterID = null;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                object = data;
            }
        } else {
            object = data;
        }
        
        list.add(object);
                
        Bundle b = new Bundle();
        b.putSerializable("datas", list);
        b.putInt("DownloadType", type);
        b.putString("imageUrl", object.bigLogo);
        // The behaviour is stored as its enum ordinal, so whatever reads this Bundle must map it
        // back using the same declaration order.
        b.putInt("user_behaviour", behaviour.ordinal());
        
        int contentType = Integer.parseInt(object.contentType);
        b.putString("contentType", object.contentType);
        switch(contentType){
        case 2:
        case 5:
            b.putInt("DownloadType", 3);
            break;
        case 7:
            DownloadContentController.Instance(context).initData(b);
            return;
        default:
            break;
        }
    
        DownloadContentController.Instance(context).initData(b, callback);  
    }
}
