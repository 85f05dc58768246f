/* Stand-in for the DPSDK's login parameters (see IDpsdkCore). */
package com.dh.DpsdkCore;

public class Login_Info_t {
    public byte[] szIp;
    public int nPort;
    public byte[] szUsername;
    public byte[] szPassword;
    public int nProtocol;
    public int iType;
}
