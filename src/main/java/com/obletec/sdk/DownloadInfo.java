/*
 * Serializable record of one download's identity, file locations, status and byte progress.
 */
package com.obletec.sdk;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

    public String contentID;
    public int status;
    public String contentType;
    public String contentName;
    public String localImagePath;
    public String imagePath;
    public String localPath;
    public int downloadSize;
    public int totalSize;
    
    
}
