/*
 * Accepts external alarm multimedia data over HTTP POST at device/dh/mnvr/alarm/process and hands
 * it to the external alarm service, returning that service's Result as the response body.
 */
package com.valdanix.dh.mnvr.alarm.controller;

import com.valdanix.device.data.dto.MultimediaData;
import com.valdanix.dh.mnvr.alarm.api.IExternalAlarmService;
import com.valdanix.dto.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *  大华外部报警 http post请求
 */
@RestController
@RequestMapping("device/dh/mnvr/alarm")
public class AlarmController {

    @Autowired
    private IExternalAlarmService service;

    @PostMapping("process")
    public Result<?> process(@RequestBody  MultimediaData multimediaData) {
       // The implementation shown turns any exception into a failed Result rather than throwing.
       return service.process(multimediaData);
    }
}
