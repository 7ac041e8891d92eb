/*
 * Checked exception carrying an optional message, with no added fields.
 */
package com.pridanix.util;

/**
 * 自定义异常。
 */
public class SdkException extends Exception {
	private static final long serialVersionUID = 1L;

	public SdkException() {
		super();
	}


	public SdkException(String msg) {
		super(msg);
	}
}
