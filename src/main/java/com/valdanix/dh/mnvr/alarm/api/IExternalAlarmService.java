/*
 * Takes one multimedia item and reports in a Result whether handling succeeded.
 */
package com.valdanix.dh.mnvr.alarm.api;

import com.valdanix.device.data.dto.MultimediaData;
import com.valdanix.dto.Result;

/**
 *  大华外部报警 接口
 */
public interface IExternalAlarmService {

    Result<?> process(MultimediaData multimediaData);
}
