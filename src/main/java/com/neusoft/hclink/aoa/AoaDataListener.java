/*
 * Callback that receives a byte buffer together with an int size.
 */
package com.neusoft.hclink.aoa;

public interface AoaDataListener {
	void reciveData(byte[] dataBuffer, int size);

}
