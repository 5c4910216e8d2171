// Stand-in for the xUtils 2 (lidroid) library, which no registry serves: a failed HTTP transfer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
