/*
 * Holds the address and login credentials for the platform, which Spring Boot binds through the
 * setters from the dss.ip, dss.port, dss.user and dss.pwd properties.
 */
package com.valdanix.dh.mnvr.alarm.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 *  DSS平台登录配置
 */
@Configuration
@ConfigurationProperties(prefix = "dss")
public class DssProperties {

    private String ip;

    /**
     * Stays 0 when dss.port is not configured, because an int cannot be null.
     */
    private int port;

    private String user;

    private String pwd;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
