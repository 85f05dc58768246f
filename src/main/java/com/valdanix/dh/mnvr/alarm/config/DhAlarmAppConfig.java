/*
 * Exposes the organizationFile property, the path where the SDK organization tree is written and
 * from which devices are then refreshed.
 */
package com.valdanix.dh.mnvr.alarm.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DhAlarmAppConfig {
    //组织树文件
    @Value("${organizationFile}")
    private String organizationFile;

    /**
     * @return the organizationFile
     */
    public String getOrganizationFile() {
        return organizationFile;
    }
}
