/*
 * Stand-in for the vendor's DPSDK (JNI library of the DSS platform, served by no registry).
 * It hands out handles and answers login and logout; the organization tree comes from the file named
 * by the system property dpsdk.groupFile, and alarms, one a line "cameraId alarmType eventType
 * timeInSeconds", from the file named by dpsdk.alarmFile, delivered to the registered callback.
 */
package com.dh.DpsdkCore;

import java.nio.file.Files;
import java.nio.file.Paths;

public class IDpsdkCore {

    private static int handles = 0;

    private static byte[] group = new byte[0];

    public static int DPSDK_Create(int nType, Return_Value_Info_t res) {
        res.nReturnValue = ++handles;
        return 0;
    }

    public static int DPSDK_SetLog(int nPDLLHandle, byte[] szFilename) {
        return 0;
    }

    public static int DPSDK_StartMonitor(int nPDLLHandle, byte[] szFilename) {
        return 0;
    }

    public static int DPSDK_Login(int nPDLLHandle, Login_Info_t loginInfo, int nTimeout) {
        return 0;
    }

    public static int DPSDK_LoadDGroupInfo(int nPDLLHandle, Return_Value_Info_t nGroupLen, int nTimeout) {
        try {
            group = Files.readAllBytes(Paths.get(System.getProperty("dpsdk.groupFile")));
        } catch (Exception e) {
            return -1;
        }
        nGroupLen.nReturnValue = group.length;
        return 0;
    }

    public static int DPSDK_GetDGroupStr(int nPDLLHandle, byte[] szGroupBuf, int nGroupLen, int nTimeout) {
        System.arraycopy(group, 0, szGroupBuf, 0, Math.min(nGroupLen, group.length));
        return 0;
    }

    public static int DPSDK_SetDPSDKAlarmCallback(int nPDLLHandle, fDPSDKAlarmCallback callback) {
        String alarmFile = System.getProperty("dpsdk.alarmFile");
        if (alarmFile == null) {
            return 0;
        }
        new Thread(() -> {
            byte[] none = new byte[0];
            try {
                for (String line : Files.readAllLines(Paths.get(alarmFile))) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length == 4) {
                        callback.invoke(nPDLLHandle, none, 0, f[0].getBytes(), none, none, none, none,
                                Integer.parseInt(f[1]), Integer.parseInt(f[2]), 0, Long.parseLong(f[3]), none, 0, none, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return 0;
    }

    public static int DPSDK_Logout(int nPDLLHandle, int nTimeout) {
        return 0;
    }

    public static int DPSDK_Destroy(int nPDLLHandle) {
        return 0;
    }
}
