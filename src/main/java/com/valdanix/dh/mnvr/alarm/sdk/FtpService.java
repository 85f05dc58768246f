/*
 * Collects files from one FTP folder whose timestamps fall within a time window and returns each
 * as MultimediaData with its content Base64-encoded. A fresh connection is opened per call and
 * closed in finally; files are read one after another over it by name.
 */
package com.valdanix.dh.mnvr.alarm.sdk;

import com.google.common.collect.Lists;
import com.valdanix.device.data.dto.MultimediaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 *  从ftp服务器获取文件
 *
 */
@Service
public class FtpService {
    
    @Value("${ftp.ip}")
    private String ip;
    
    @Value("${ftp.port}")
    private int port;
    
    @Value("${ftp.userName}")
    private String userName;
    
    @Value("${ftp.password}")
    private String password;
    
    
    /**
     * Returns null, not an empty list, when the reply after login is not positive; startTime and
     * endTime are epoch milliseconds and both bounds are inclusive.
     */
    public List<MultimediaData> getFilesByCreateTime(String deviceId, String path, long startTime, long endTime) throws IOException {
        List<MultimediaData> resultList = Lists.newArrayList();
        FTPClient ftp= new FTPClient();
        // 控制编码需在连接前设置才生效
        ftp.setControlEncoding("GBK");
        ftp.connect(ip, port);
        try {
            ftp.login(userName, password);

            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                return null;
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // 文件按名称读取，需先进入所在目录
            ftp.changeWorkingDirectory(path);

            FTPFile[] ftpFiles = ftp.listFiles(path);
            for (FTPFile ftpFile : ftpFiles) {
                // Directories are skipped and not descended into.
                if (ftpFile.isDirectory()) {
                    continue;
                }

                if (ftpFile.getTimestamp().getTimeInMillis() >= startTime &&
                        ftpFile.getTimestamp().getTimeInMillis() <= endTime) {
                    MultimediaData data = getMultimedia(deviceId, ftp, ftpFile);
                    if (data != null) {
                        resultList.add(data);
                    }
                }
            }
            return resultList;
        } finally {
            ftp.disconnect();
        }
    }

    
    /**
     * Reads the whole file into memory before encoding, so the Base64 string is about a third
     * larger than the file; a null stream makes the caller skip this file.
     */
    private MultimediaData getMultimedia(String deviceId, FTPClient ftp , FTPFile ftpFile) throws IOException {
        MultimediaData data = new MultimediaData();
        data.setDeviceId(deviceId);
        data.setFileName(ftpFile.getName());
        data.setTime(ftpFile.getTimestamp().getTime());
        
        InputStream inputStream = ftp.retrieveFileStream(ftpFile.getName());
        if (inputStream == null) {
            return null;
        }
        byte[] bytes = IOUtils.toByteArray(inputStream);
        data.setData(Base64.getEncoder().encodeToString(bytes));
        
        inputStream.close();
        // Closing the stream and completing the pending command must happen before the next
        // retrieve on the same connection.
        ftp.completePendingCommand();
        return data;
    }
    
}
