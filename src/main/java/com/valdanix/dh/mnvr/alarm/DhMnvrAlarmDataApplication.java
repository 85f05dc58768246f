/*
 * Boots the Spring application, scanning every com.valdanix package for beans and Feign clients,
 * registering with Eureka and enabling scheduled tasks; creating the beans runs the SDK login and
 * alarm-callback setup.
 */
package com.valdanix.dh.mnvr.alarm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 *  大华录像机告警推送 应用入口
 */
@SpringBootApplication(scanBasePackages = {"com.valdanix",})
@EnableEurekaClient
@EnableFeignClients(basePackages = {"com.valdanix",})
@EnableScheduling
public class DhMnvrAlarmDataApplication {

    public static void main(String[] args) {
        SpringApplication.run(DhMnvrAlarmDataApplication.class,args);
    }
}
