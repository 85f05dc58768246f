/*
 * Carries one file from a device as a plain bean, and Jackson maps its getters and setters to JSON
 * fields, as the test does when it reads a posted request body back into this type.
 */
package com.valdanix.device.data.dto;

import java.util.Date;

/**
 *  多媒体数据: 设备id, 文件名, 时间, base64编码的文件内容
 */
public class MultimediaData {

    private String deviceId;

    private String fileName;

    private Date time;

    /**
     * File content as base64 text; the test decodes it back to the exact original bytes.
     */
    private String data;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Leaves out data, so the base64 file content never appears in this text.
        return "MultimediaData[deviceId=" + deviceId + ", fileName=" + fileName + ", time=" + time + "]";
    }
}
