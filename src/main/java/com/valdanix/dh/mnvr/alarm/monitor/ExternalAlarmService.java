/*
 * Maps the device id of posted alarm media through DeviceService, pads it into the vehic-prefixed
 * form, writes it back into the same MultimediaData and forwards that object to the multimedia
 * service through Feign; each failure, an unknown device included, is returned as a failed Result.
 */
package com.valdanix.dh.mnvr.alarm.monitor;

import com.valdanix.data.vehic.multimedia.ui.service.IVehicMultimediaFeignClient;
import com.valdanix.device.data.dto.MultimediaData;
import com.valdanix.dh.mnvr.alarm.api.IExternalAlarmService;
import com.valdanix.dh.mnvr.alarm.service.DeviceService;
import com.valdanix.dto.Result;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *  大华外部报警 接口实现类
 */
@Service(ExternalAlarmService.BEAN_NAME)
public class ExternalAlarmService implements IExternalAlarmService {

    public final static String BEAN_NAME = "ExternalAlarmService";
    private static final Logger LOGGER = LoggerFactory.getLogger(ExternalAlarmService.class);

    @Autowired
    private DeviceService deviceService;
    @Autowired
    private IVehicMultimediaFeignClient vehicMultimediaFeignClient;

    /** 
     * 处理外部告警接口的多媒体数据
     * @see com.valdanix.dh.mnvr.alarm.api.IExternalAlarmService#process(com.valdanix.device.data.dto.MultimediaData)
     */
    @Override
    public Result<?> process(MultimediaData multimediaData) {
        try {
            LOGGER.info("process start: {}", multimediaData);
            //将大华设备id转换为一体机设备id
            String deviceId = multimediaData.getDeviceId();
            // Null means the id is not among the known devices; the reply quotes the id as
            // received.
            deviceId = deviceService.getDeviceId(deviceId);
            if (deviceId == null) {
                return Result.newFaild("unknown device[" + multimediaData.getDeviceId() + "]");
            }
            deviceId = getYtjDeviceId(deviceId);
            multimediaData.setDeviceId(deviceId);
            // 调用多媒体服务进行接口处理
            vehicMultimediaFeignClient.process(multimediaData);
            LOGGER.info("process end: {}", multimediaData);
            return Result.newSuccess();
        }catch(Exception ex) { 
            LOGGER.error(ex.toString(),ex);
            return Result.newFaild(ex.getMessage());
        }
    }    

    /**
     * Right-pads the id with '0' to 32 characters and prefixes vehic, e.g. 1000023 becomes vehic
     * followed by 1000023 and 25 zeros, 37 characters in all; ids of 32 or more characters are
     * only prefixed.
     */
    private String getYtjDeviceId(String deviceId) {
        return "vehic" + StringUtils.rightPad(deviceId, 32, "0");
    }
}
