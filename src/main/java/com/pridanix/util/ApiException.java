/*
 * Checked exception that carries an ApiResult. Every constructor leads to the last one, which uses
 * the result's message as the exception message and keeps the result for getResult.
 */
package com.pridanix.util;

public class ApiException extends Exception {
	ApiResult mResult;

	public ApiException(int code, String message) {
		this(new ApiResult(code, message));
	}

	public ApiException(int code, String message, Exception cause) {
		this(new ApiResult(code, message), cause);
	}

	public ApiException(ApiResult result) {
		this(result, null);
	}

	public ApiException(ApiResult result, Exception cause) {
		super(result.getMessage(), cause);
		mResult = result;
	}

	public ApiResult getResult() {
		return mResult;
	}
}
