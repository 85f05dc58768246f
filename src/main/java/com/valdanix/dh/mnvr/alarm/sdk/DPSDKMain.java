/*
 * Owns the DPSDK session for the application's lifetime. On startup it creates the SDK handle,
 * logs in to the server, loads the organization tree, writes the tree to the configured file, has
 * DeviceService refresh its devices from that path and only then registers the alarm callback; on
 * shutdown it logs out and destroys the handle. The handle and the tree length are shared between
 * these steps, so their order matters.
 */
package com.valdanix.dh.mnvr.alarm.sdk;

import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Login_Info_t;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.valdanix.dh.mnvr.alarm.config.DhAlarmAppConfig;
import com.valdanix.dh.mnvr.alarm.config.DssProperties;
import com.valdanix.dh.mnvr.alarm.service.DeviceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DPSDKMain {
    
    private final static Logger LOGGER = LoggerFactory.getLogger(DPSDKMain.class);
    
    /**
     * SDK handle, -1 until OnCreate stores the value DPSDK_Create returns; every later SDK call
     * passes it.
     */
    private static int m_nDLLHandle = -1;
    
    @Autowired
    private DssProperties dssProperties;
    
    public DPSDKMain() {
        
    }
    
    /**
     * Filled by LoadAllGroup with the tree length, which getGroupStr then uses as its buffer size.
     */
    private Return_Value_Info_t nGroupLen = new Return_Value_Info_t();

    @Autowired
    private DeviceService deviceService;
    
    @Autowired
    private DhAlarmAppConfig  dhAlarmAppConfig;
    
    @Autowired
    private DPSDKAlarmCallback dpsdkAlarmCallback;
    
    
    @PostConstruct 
    public void start() {
        OnCreate();
        OnLogin();
        LoadAllGroup();
        
        String organizationFilePath = dhAlarmAppConfig.getOrganizationFile();
        getGroupStr(organizationFilePath);
        deviceService.refreshDevices(organizationFilePath);
        // Registered last so that alarms are only delivered once the device list has been
        // refreshed.
        IDpsdkCore.DPSDK_SetDPSDKAlarmCallback(m_nDLLHandle, dpsdkAlarmCallback);
    }
    
    @PreDestroy
    public void destroy() {
        // Logout comes first because it still needs the handle that OnDestroy releases.
        OnLogout();
        OnDestroy();
    }
    
    private void OnCreate() {
        int nRet = -1;
        Return_Value_Info_t res = new Return_Value_Info_t();
        // The handle comes back through the out-parameter res rather than as the return value; log
        // and dump output paths are then set on it.
        nRet = IDpsdkCore.DPSDK_Create(1, res);
        m_nDLLHandle = res.nReturnValue;
        String dpsdklog = "D:\\dpsdkjavalog";
        nRet = IDpsdkCore.DPSDK_SetLog(m_nDLLHandle, dpsdklog.getBytes());
        String dumpfile = "D:\\dpsdkjavadump";
        nRet = IDpsdkCore.DPSDK_StartMonitor(m_nDLLHandle, dumpfile.getBytes());
        LOGGER.info("创建DPSDK, 返回 m_nDLLHandle = {}", m_nDLLHandle);
    }
    
    private void OnLogin() {
        Login_Info_t loginInfo = new Login_Info_t();
        loginInfo.szIp = dssProperties.getIp().getBytes();
        loginInfo.nPort = dssProperties.getPort();
        loginInfo.szUsername = dssProperties.getUser().getBytes();
        loginInfo.szPassword = dssProperties.getPwd().getBytes();
        // 登录协议及账号类型
        loginInfo.nProtocol = 2;
        loginInfo.iType = 1;

        // A failed login is only logged, so startup carries on and the later tree loading runs
        // anyway.
        int nRet = IDpsdkCore.DPSDK_Login(m_nDLLHandle, loginInfo, 10000);

        if (nRet == 0) {
            LOGGER.info("登录成功，nRet = {}", nRet);
        } else {
            LOGGER.info("登录失败，nRet = {}", nRet);
        }
    }
    
    public void LoadAllGroup() {
        // On success nGroupLen.nReturnValue holds the length of the tree string that getGroupStr
        // reads.
        int nRet = IDpsdkCore.DPSDK_LoadDGroupInfo(m_nDLLHandle, nGroupLen, 180000);
        if (nRet == 0) {
            LOGGER.info("加载所有组织树成功，nRet = {}， nDepCount = {}", nRet, nGroupLen.nReturnValue);
        } else {
            LOGGER.info("加载所有组织树失败，nRet = {}", nRet);
        }
    }
    
    public void getGroupStr(String organizationFilePath) {
        // The buffer is exactly the reported length, so this must run after LoadAllGroup.
        byte[] szGroupBuf = new byte[nGroupLen.nReturnValue];
        int nRet = IDpsdkCore.DPSDK_GetDGroupStr(m_nDLLHandle, szGroupBuf, nGroupLen.nReturnValue, 10000);
        if (nRet == 0) {
            LOGGER.info("获取所有组织树串成功，nRet = {}", nRet);
            try {
                File file = new File(organizationFilePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The file is overwritten from the start each time; an IO failure is logged and
                // startup continues.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(szGroupBuf);
                }
            } catch (IOException e) {
                LOGGER.error(e.toString(), e);
            }
        } else {
            LOGGER.info("获取所有组织树串失败，nRet = {}", nRet);
        }
    }
    
    private void OnLogout() {
        int nRet = IDpsdkCore.DPSDK_Logout(m_nDLLHandle, 10000);
        if (nRet == 0) {
            LOGGER.info("登出成功，nRet = {}", nRet);
        } else {
            LOGGER.info("登出失败，nRet = {}", nRet);
        }
    }
    
    private void OnDestroy() {
        int nRet = IDpsdkCore.DPSDK_Destroy(m_nDLLHandle);
        if (nRet == 0) {
            LOGGER.info("释放内存成功，nRet = {}", nRet);
        } else {
            LOGGER.info("释放内存失败，nRet = {}", nRet);
        }
    }

}
