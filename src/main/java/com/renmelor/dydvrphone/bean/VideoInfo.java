/*
 * Mutable holder for a video entry's date and size strings, plus a copy-time string with its own
 * getter and setter.
 */
package com.renmelor.dydvrphone.bean;

public class VideoInfo {

    private String videoDate;
    private String videoSize;
    private String copyTime;

    /**
     * Both values are stored as given, with no parsing or checks.
     */
    public VideoInfo(String videoDate, String videoSize) {
        this.videoDate = videoDate;
        this.videoSize = videoSize;
        this.copyTime = copyTime;
    }

    public String getCopyTime() {
        return copyTime;
    }

    public void setCopyTime(String copyTime) {
        this.copyTime = copyTime;
    }

    public String getVideoDate() {
        return videoDate;
    }

    public void setVideoDate(String videoDate) {
        this.videoDate = videoDate;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }
}
