/*
 * Describes one download task: the content and chapter it belongs to, where it is fetched from and
 * stored, its progress and timing, and flags that steer notices and UI updates. equals and
 * hashCode both use the same fixed subset of fields, so two tasks that differ only outside that
 * subset, such as in folderID or productID, count as equal and hash alike. compareTo orders tasks
 * by chapterName, putting shorter names first. clone gives a shallow field-by-field copy.
 */
package com.obletec.bplusc.database.form;

import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.StringUtil;

import java.io.Serializable;

/**
 * Implements raw Comparable, so sorting through Comparable goes through compareTo(Object) at the
 * end of the class.
 */
public class DownloadData extends AbsDownloadData implements Serializable,
        Cloneable, Comparable {

    private static final long serialVersionUID = 1L;
    public String chapterID;
    public String chapterName;
    public String smallLogo;
    public String totalSize;
    public int downloadSize = 0;
    public String readProgress;
    public String contentName;
    public String authorName;
    /**
     * Starts at -1 and takes part in both equals and hashCode.
     */
    public int position = -1;
    public String contentType;
    public String initial;
    public String name;
    public String URL;
    public String ticketURL;
    public String bigLogo;
    public String imageURL;
    public String localPath;
    public String localImagePath;
    public String mimeType;
    public int chargeMode;
    public String description;
    public String recordType;
    public String activeId;
    public String productID;
    public String transactionId;
    public String firstChapterId;
    public long downloadTime;
    public String folderID;
    public String separator;
    public boolean isCheckFlag;
    /**
     * Holds the ordinal of a REQUEST_DOWNLOAD_STATUS constant and starts at the ordinal of
     * DOWNLOAD_FAIL. Reordering that enum's constants changes which constant each int value
     * denotes.
     */
    public int status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FAIL.ordinal();
    /**
     * These are instance constants rather than static ones, so each can only be read through an
     * object.
     */
    public final int TYPE_UNKOWN = -1;
    public final int TYPE_FASCICLE_UPDATE = 1;
    public final int TYPE_FASCICLE_NOT_UPDATE = 0;
    /**
     * Starts at -1, equal to TYPE_UNKOWN.
     */
    public int isUpdate = -1;
    public String isAutoSubscribe; // 分册自动订购控制
    public int id;
    public boolean isOrdered = true;
    public boolean isPreSetBook = false;
    public String isSerial; // 是否累计更新
    public String isFinish; // 是否已经完结
    public int isSteal;
    public boolean showBackGroudFlag;
    public boolean wapDownloadFlag;
    public String fasciculeStatus;
    public RequestInfoUtil.REQUEST_MSG_TYPE msg_type;
    public long downloadStartTime;
    public long downloadEndTime;
    public long downloadUseTime;
    public long updateDate;
    public boolean noSpaceInStorage = false; // 是否存储空间不足
    public String bookMarkId;
    
    public boolean updateTimeFlag = true;
    public boolean noTaskInDownloadQueue = false; // 记录是否队列里已经没有任务

    public boolean onlyShowContentName = false;

    /** 多书下载 */
    public boolean multiBooksNotice = false;
    /** 是否全部开始 */
    public boolean allStart = false;
    public boolean needNotice = true;
    public boolean needNotifyToUI = true;

    public boolean hasOccuredPaused = false;

    public String catalogId;

    /**
     * Compares field by field over the URL, logo, chapter, content, path, size, time, id, position
     * and status fields, plus the inherited contentID and speed. getClass must match exactly, so
     * an instance of a subclass never equals a plain DownloadData. Any field added here must also
     * be added to hashCode, or equal objects could hash differently.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DownloadData other = (DownloadData) obj;
        // Every string field uses this pattern: null matches only null, and otherwise
        // String.equals decides.
        if (URL == null) {
            if (other.URL != null) {
                return false;
            }
        } else if (!URL.equals(other.URL)) {
            return false;
        }
        if (bigLogo == null) {
            if (other.bigLogo != null) {
                return false;
            }
        } else if (!bigLogo.equals(other.bigLogo)) {
            return false;
        }
        if (chapterID == null) {
            if (other.chapterID != null) {
                return false;
            }
        } else if (!chapterID.equals(other.chapterID)) {
            return false;
        }
        if (chapterName == null) {
            if (other.chapterName != null) {
                return false;
            }
        } else if (!chapterName.equals(other.chapterName)) {
            return false;
        }
        if (chargeMode != other.chargeMode) {
            return false;
        }
        if (contentID == null) {
            if (other.contentID != null) {
                return false;
            }
        } else if (!contentID.equals(other.contentID)) {
            return false;
        }
        if (contentName == null) {
            if (other.contentName != null) {
                return false;
            }
        } else if (!contentName.equals(other.contentName)) {
            return false;
        }
        if (contentType == null) {
            if (other.contentType != null) {
                return false;
            }
        } else if (!contentType.equals(other.contentType)) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (downloadSize != other.downloadSize) {
            return false;
        }
        if (downloadTime != other.downloadTime) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (imageURL == null) {
            if (other.imageURL != null) {
                return false;
            }
        } else if (!imageURL.equals(other.imageURL)) {
            return false;
        }
        if (initial == null) {
            if (other.initial != null) {
                return false;
            }
        } else if (!initial.equals(other.initial)) {
            return false;
        }
        if (isCheckFlag != other.isCheckFlag) {
            return false;
        }
        if (isUpdate != other.isUpdate) {
            return false;
        }
        if (localImagePath == null) {
            if (other.localImagePath != null) {
                return false;
            }
        } else if (!localImagePath.equals(other.localImagePath)) {
            return false;
        }
        if (localPath == null) {
            if (other.localPath != null) {
                return false;
            }
        } else if (!localPath.equals(other.localPath)) {
            return false;
        }
        if (mimeType == null) {
            if (other.mimeType != null) {
                return false;
            }
        } else if (!mimeType.equals(other.mimeType)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (position != other.position) {
            return false;
        }
        if (readProgress == null) {
            if (other.readProgress != null) {
                return false;
            }
        } else if (!readProgress.equals(other.readProgress)) {
            return false;
        }
        if (separator == null) {
            if (other.separator != null) {
                return false;
            }
        } else if (!separator.equals(other.separator)) {
            return false;
        }
        if (showBackGroudFlag != other.showBackGroudFlag) {
            return false;
        }
        if (smallLogo == null) {
            if (other.smallLogo != null) {
                return false;
            }
        } else if (!smallLogo.equals(other.smallLogo)) {
            return false;
        }
        if (speed == null) {
            if (other.speed != null) {
                return false;
            }
        } else if (!speed.equals(other.speed)) {
            return false;
        }
        if (status != other.status) {
            return false;
        }
        if (ticketURL == null) {
            if (other.ticketURL != null) {
                return false;
            }
        } else if (!ticketURL.equals(other.ticketURL)) {
            return false;
        }
        if (totalSize == null) {
            if (other.totalSize != null) {
                return false;
            }
        } else if (!totalSize.equals(other.totalSize)) {
            return false;
        }
        if (updateDate != other.updateDate) {
            return false;
        }
        if (isSteal != other.isSteal) {
            return false;
        }
        // Reached only when every listed field matches. Fields such as isSerial, folderID,
        // downloadStartTime, downloadEndTime, downloadUseTime and the notice flags are ignored.
        return true;
    }

    /**
     * Folds the same fields as equals in the same order. Starting from 1, each step computes
     * result = 31 * result + the field's hash, and a null string adds 0. After URL the result is
     * 31 + URL.hashCode(), then 31 times that plus bigLogo's hash, and so on, wrapping within int.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((URL == null) ? 0 : URL.hashCode());
        result = prime * result + ((bigLogo == null) ? 0 : bigLogo.hashCode());
        result = prime * result
                + ((chapterID == null) ? 0 : chapterID.hashCode());
        result = prime * result
                + ((chapterName == null) ? 0 : chapterName.hashCode());
        result = prime * result + chargeMode;
        result = prime * result
                + ((contentID == null) ? 0 : contentID.hashCode());
        result = prime * result
                + ((contentName == null) ? 0 : contentName.hashCode());
        result = prime * result
                + ((contentType == null) ? 0 : contentType.hashCode());
        result = prime * result
                + ((description == null) ? 0 : description.hashCode());
        result = prime * result + downloadSize;
        // A long is folded to int by xoring its upper 32 bits onto its lower 32. For example, 2^32
        // + 5 gives 1 ^ 5 in the low bits, so it contributes 4.
        result = prime * result + (int) (downloadTime ^ (downloadTime >>> 32));
        result = prime * result + id;
        result = prime * result
                + ((imageURL == null) ? 0 : imageURL.hashCode());
        result = prime * result + ((initial == null) ? 0 : initial.hashCode());
        // Booleans add 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
        result = prime * result + (isCheckFlag ? 1231 : 1237);
        result = prime * result + isUpdate;
        result = prime * result
                + ((localImagePath == null) ? 0 : localImagePath.hashCode());
        result = prime * result
                + ((localPath == null) ? 0 : localPath.hashCode());
        result = prime * result
                + ((mimeType == null) ? 0 : mimeType.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + position;
        result = prime * result
                + ((readProgress == null) ? 0 : readProgress.hashCode());
        result = prime * result
                + ((separator == null) ? 0 : separator.hashCode());
        result = prime * result + (showBackGroudFlag ? 1231 : 1237);
        result = prime * result
                + ((smallLogo == null) ? 0 : smallLogo.hashCode());
        result = prime * result + ((speed == null) ? 0 : speed.hashCode());
        result = prime * result + status;
        result = prime * result
                + ((ticketURL == null) ? 0 : ticketURL.hashCode());
        result = prime * result
                + ((totalSize == null) ? 0 : totalSize.hashCode());
        result = prime * result + (int) (updateDate ^ (updateDate >>> 32));
        result = prime * result + isSteal;
        return result;
    }

    /**
     * Object.clone copies every field into a new DownloadData, so the strings and the msg_type
     * reference are shared with the original rather than duplicated. This works only because the
     * class implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Orders first by chapterName length, then alphabetically among names of equal length. For
     * example, "Ch 9" (4 characters) sorts before "Ch 10" (5), so it returns -1. Throws
     * NullPointerException when StringUtil.isNullOrEmpty holds for the other task's chapterName,
     * and this task's chapterName must be non-null too, or length() throws.
     */
    public int compareTo(DownloadData otherTask) {
        if (StringUtil.isNullOrEmpty(otherTask.chapterName)) {
            throw new NullPointerException();
        }
        // With equal lengths, String.compareTo's result is returned as is, so the value can be any
        // positive or negative int, not just 1 or -1.
        if (this.chapterName.length() == otherTask.chapterName.length()) {
            return this.chapterName.compareTo(otherTask.chapterName);
        } else if (this.chapterName.length() > otherTask.chapterName.length()) {
            return 1;
        }
        return -1;
    }

    /**
     * Satisfies the raw Comparable interface by casting, so passing anything that is not a
     * DownloadData throws ClassCastException.
     */
    @Override
    public int compareTo(Object otherTask) {
        return compareTo((DownloadData) otherTask);
    }
}
