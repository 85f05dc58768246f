/*
 * Keeps an in-memory map from device id to device code, which lookups use in both directions.
 * Every 30 minutes the scheduled job calls the SDK's group-loading methods with the configured
 * organization file path, then reads that same file. The file's XML is parsed through DomUtils,
 * and the new map replaces the old one.
 */
package com.valdanix.dh.mnvr.alarm.service;

import com.valdanix.dh.mnvr.alarm.config.DhAlarmAppConfig;
import com.valdanix.dh.mnvr.alarm.sdk.DPSDKMain;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class DeviceService {
	private final static Logger LOGGER = LoggerFactory.getLogger(DeviceService.class);
	private Map<String, String> deviceMap = new HashMap<String, String>();
	
	@Autowired
	private DhAlarmAppConfig dhAlarmAppConfig;
	
	@Autowired
	private DPSDKMain dpsdkMain;
	
	/**
	 * Spring cron with a seconds field: fires at second 0 of minutes 0 and 30 of every hour.
	 */
	@Scheduled(cron = "0 */30 * * * ?")
	public void loadDevices(){
		String organizationFilePath = dhAlarmAppConfig.getOrganizationFile();
		dpsdkMain.LoadAllGroup();
		// Both SDK calls finish before refreshDevices reads the same path.
		dpsdkMain.getGroupStr(organizationFilePath);
		refreshDevices(organizationFilePath);
	}
	
	public void refreshDevices(String xml) {
		try {
			String str = null;
			
			try (FileInputStream in = new FileInputStream(new File(xml))) {
				str = IOUtils.toString(in, "UTF-8");
			}
			Element root = DomUtils.getRoot(str);
			Map<String, String> map = DomUtils.getDeviceMap(root);
			// The map is swapped whole only after parsing succeeds; on any failure the old map
			// stays in use and its size is what gets logged.
			deviceMap = map;
		} catch (Exception e) {
			LOGGER.error(e.toString(), e);
		}
		
		LOGGER.info("refreshDevices end with size: {}", deviceMap.size());
	}
	
	public String getDeviceName(String deviceId) {
		return deviceMap.get(deviceId);
	}
	
	public String getDeviceId(String deviceName) {
		// Linear scan over all entries; if several ids share a code, whichever the HashMap
		// iterates first is returned, and null when none match.
		for (Map.Entry<String, String> entry : deviceMap.entrySet()) {
			if (entry.getValue().equals(deviceName)) {
				return entry.getKey();
			}
		}
		return null;
	}
}
