/* Stand-in for the DPSDK's output value holder (see IDpsdkCore). */
package com.dh.DpsdkCore;

public class Return_Value_Info_t {
    public int nReturnValue;
}
