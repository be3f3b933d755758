/*
 * Plain holder for one media variant's properties as strings (codecs, resolution, bit and frame
 * rate, format, URL, and the dft media URL and code); each setter stores its argument unchanged
 * and each getter returns it, with no parsing or validation.
 */
package com.obletec.bplusc.presenter.model;

public class TerminalMediaCapacity {
    /**
     * All values are kept as strings, so callers must parse numeric ones such as bitRate or
     * frameRate themselves.
     */
    private String  videoCode;
    private String  resolution;
    private String  bitRate;
    private String  frameRate;
    private String  audioCode;
    private String  mediaFormat;
    private String  mediaUrl;
    private String  defaultRate;
    /**
     * dftMediaUrl and dftMediaCode are stored separately from mediaUrl and videoCode; setting one
     * pair does not change the other.
     */
    private String  dftMediaUrl;
    private String  dftMediaCode;

    /**
     * Static, so a single value is shared by every instance; no accessor in this class reads or
     * writes it, and assigning it anywhere changes it for all users.
     */
    public static String    isIntegrateHLS;
    
    public String  getAudioCode() {

        return audioCode;
    }
    public String  getBitRate() {

        return bitRate;
    }
    /**
     * @return 返回 dftMediaCode 。
     */
    public String  getDftMediaCode() {

        return dftMediaCode;
    }
    /**
     * @return 返回 dftMediaUrl 。
     */
    public String  getDftMediaUrl() {

        return dftMediaUrl;
    }
    public String  getFrameRate() {

        return frameRate;
    }
    public String  getMediaFormat() {

        return mediaFormat;
    }
    public String  getMediaUrl() {

        return mediaUrl;
    }
    public String  getResolution() {

        return resolution;
    }

    public String  getVideoCode() {

        return videoCode;
    }
    public void setAudioCode(String audioCode) {

        this.audioCode = audioCode;
    }
    public void setBitRate(String bitRate) {

        this.bitRate = bitRate;
    }
    /**
     * @param dftMediaCode
     *            要设置的 dftMediaCode 。
     */
    public void setDftMediaCode(String dftMediaCode) {

        this.dftMediaCode = dftMediaCode;
    }
    /**
     * @param dftMediaUrl
     *            要设置的 dftMediaUrl 。
     */
    public void setDftMediaUrl(String dftMediaUrl) {

        this.dftMediaUrl = dftMediaUrl;
    }
    public void setFrameRate(String frameRate) {

        this.frameRate = frameRate;
    }
    public void setMediaFormat(String mediaFormat) {

        this.mediaFormat = mediaFormat;
    }
    public void setMediaUrl(String mediaUrl) {

        this.mediaUrl = mediaUrl;
    }
    public void setResolution(String resolution) {

        this.resolution = resolution;
    }
    public void setVideoCode(String videoCode) {

        this.videoCode = videoCode;
    }
}
