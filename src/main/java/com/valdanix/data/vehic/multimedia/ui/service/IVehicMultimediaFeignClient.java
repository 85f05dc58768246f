/*
 * Declares the HTTP call that hands multimedia data to the service named vehic-multimedia; Spring
 * Cloud OpenFeign resolves that name through service discovery and POSTs the object as a JSON
 * body.
 */
package com.valdanix.data.vehic.multimedia.ui.service;

import com.valdanix.device.data.dto.MultimediaData;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 *  多媒体服务 Feign客户端
 */
@FeignClient(name = "vehic-multimedia")
public interface IVehicMultimediaFeignClient {

    @PostMapping("vehic/multimedia/process")
    void process(@RequestBody MultimediaData multimediaData);
}
