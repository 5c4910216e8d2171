// Stand-in for the xUtils 2 (lidroid) library, which no registry serves: the result of a transfer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
