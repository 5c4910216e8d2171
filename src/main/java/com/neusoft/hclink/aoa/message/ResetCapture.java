package com.neusoft.hclink.aoa.message;

import com.neusoft.hclink.aoa.HCLinkLog;
import com.neusoft.hclink.aoa.Utilities;

/**
 * Car request cmd 6: value 1 restarts the capture. cmd at 68, value at 72, ret at 192.
 */
public class ResetCapture {

	public int action;
	public int cmd;
	public int value;
	public int ret;

	public void setValueByBuffer(byte[] b) {
		action = Utilities.byteArrayToInt(b, 28);
		cmd = Utilities.byteArrayToInt(b, 68);
		value = Utilities.byteArrayToInt(b, 72);
		ret = Utilities.byteArrayToInt(b, 192);
		HCLinkLog.e("ResetCapture", "setValueByBuffer action:" + action + ",cmd:" + cmd + ",value:" + value);
	}
}
