/*
 * Receives each alarm the DPSDK pushes, prints its fields and acts only on external alarms. Such
 * an alarm arrives as a start and an end event for one device; the start time is kept in the
 * central cache under a key built from the device id, and the end event reads it back, lists FTP
 * files created in between and forwards each to the multimedia service.
 */
package com.valdanix.dh.mnvr.alarm.sdk;

import com.dh.DpsdkCore.fDPSDKAlarmCallback;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.data.vehic.multimedia.ui.service.IVehicMultimediaFeignClient;
import com.valdanix.device.data.dto.MultimediaData;
import com.valdanix.dh.mnvr.alarm.service.DeviceService;
import com.valdanix.util.redis.ICentralCacheService;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DPSDKAlarmCallback implements fDPSDKAlarmCallback {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(DPSDKAlarmCallback.class);
    
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private ICentralCacheService ccs;
    @Autowired
    private FtpService ftpService;
    @Autowired
    private IVehicMultimediaFeignClient vehicMultimediaFeignClient;
    
    /**
     * Counts callbacks since startup; used only as the first value in the printed line.
     */
    int alarmCount = 0;

    @Override
    public void invoke(int nPDLLHandle, byte[] szAlarmId, int nDeviceType, byte[] szCameraId, byte[] szDeviceName,
            byte[] szChannelName, byte[] szCoding, byte[] szMessage, int nAlarmType, int nEventType, int nLevel,
            long nTime, byte[] pAlarmData, int nAlarmDataLen, byte[] pPicData, int nPicDataLen) {
        
        alarmCount++;
        // Decoded with the platform default charset, unlike the name fields below, which are read
        // as UTF-8.
        String cameraId = new String(szCameraId); 
        try {
            System.out.printf("\ufffd\ufffd\ufffd=%d,nPDLLHandle=%d,szAlarmId=%s,nDeviceType=%d,szCameraId=%s,szDeviceName=%s,szChannelName=%s,"
                    + "szCoding=%s,szMessage=%s,nAlarmType=%d,nEventType=%d,nLevel=%d,nTime=%d,pAlarmData=%s,nAlarmDataLen=%d,"
                    + "pPicData=%s,nPicDataLen=%d", alarmCount, nPDLLHandle, new String(szAlarmId), nDeviceType, new String(szCameraId),
                    new String(szDeviceName, "utf8"), new String(szChannelName,"utf8"), new String(szCoding), new String(szMessage),
                    nAlarmType, nEventType, nLevel, nTime, new String(pAlarmData), nAlarmDataLen, new String(pPicData), nPicDataLen);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println();
        
        //外部报警
        if (nAlarmType == 2) {
            onExternalAlarm(cameraId, nEventType, nTime);
        }
    }

    private void onExternalAlarm(String cameraId, int nEventType, long nTime) {
        // The device id is the part before the first $, e.g. a camera id 1000023$1$0$3 gives
        // 1000023.
        String deviceId= cameraId.substring(0, cameraId.indexOf("$"));
        
        // Event 1 opens the alarm and event 2 closes it; nTime is multiplied by 1000 because file
        // timestamps are compared in milliseconds.
        if (nEventType == 1) {
            //记录告警开始事件
            ccs.putObject("DH_ALARM_EXTERNAL_ALARM_" + deviceId + "_OCCUR", nTime * 1000);
        } else if(nEventType == 2) {
            Long startTime = ccs.getObject("DH_ALARM_EXTERNAL_ALARM_" + deviceId + "_OCCUR",Long.class);
            // Without a stored start the file search has no lower bound, so the end event is
            // logged and dropped.
            if (startTime == null) {
                LOGGER.error("no start time of external alarm[{}]", deviceId);
                return;
            }
            processExternalAlarm(deviceId, startTime, nTime*1000);
        }else {
            LOGGER.error("wrong eventType[{}]", nEventType);
        }
    }
    
    private void processExternalAlarm(String deviceId, long startTime, long endTime) {
        // The name is looked up with the raw id, before it is padded, and forms the FTP folder
        // /dh/<name>/<start day as yyyyMMdd>/Alarm.
        String deviceName = deviceService.getDeviceName(deviceId);
        deviceId = getYtjDeviceId(deviceId);
        String path = "/dh/" +deviceName +"/"+ DateUtil.format(new Date(startTime), "yyyyMMdd") + "/Alarm";
        try {
            List<MultimediaData> fileList = ftpService.getFilesByCreateTime(deviceId, path, startTime, endTime);
            // Covers both no matching files and the null that FtpService returns when the login
            // reply is not positive.
            if (CollectionUtils.isEmpty(fileList)) {
                return ;
            }
            for (MultimediaData data : fileList) {
                LOGGER.info("processExternalAlarm start: {}", data);
                vehicMultimediaFeignClient.process(data);
                LOGGER.info("processExternalAlarm end: {}", data);
            }
        }catch(Exception e) {
            // Errors are only logged; since the catch encloses the loop, a failure stops
            // forwarding of the remaining files.
            LOGGER.error("processExternalAlarm, "+e.toString(), e);
        }
    }
    
    private String getYtjDeviceId(String deviceId) {
        return "vehic" + StringUtils.rightPad(deviceId, 32, "0");
    }

}
