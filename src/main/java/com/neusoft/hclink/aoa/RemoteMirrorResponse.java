/*
 * Declares one callback that is handed a byte buffer to write.
 */
package com.neusoft.hclink.aoa;

public interface RemoteMirrorResponse {
	public abstract void responseWrite(byte[] buffer);
}
