/*
 * Read-only description of one download: an id, an int file type, two address strings, a file
 * string and a CallHttpBack, each exposed through a plain getter.
 */
package com.dalromex.phone.logic.httpInterface;

/** 一个下载任务:类型、地址、下载路径、保存文件与回调 */
public class DownFileData {
    private long id;
    private int fileType;
    private String url;
    private String downUrl;
    private String file;
    private CallHttpBack onCallBack;

    public long getId() {
        return id;
    }

    public int getFileType() {
        return fileType;
    }

    public String getUrl() {
        return url;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getFile() {
        return file;
    }

    public CallHttpBack getOnCallBack() {
        return onCallBack;
    }
}
