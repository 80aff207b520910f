/*
 * Carries the outcome of an asynchronous billing task: a code, a result of type T and an
 * exception, each set through a constructor or a setter.
 */
package com.android.zing.directbill;

import com.android.zing.ZME_Error;

public class DB_AsyncTaskResult<T> {
	/**
	 * -9999 marks a code that was never set. Only the ZME_Error constructor and setCode replace
	 * it, so the Exception and T constructors keep it.
	 */
	private int code = -9999;
	private T result;
	private Exception error;

	public DB_AsyncTaskResult() {

	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getResult() {
		return result;
	}

	public Exception getError() {
		return error;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public DB_AsyncTaskResult(ZME_Error error) {
		super();
		this.error = error;
		// The ZME_Error is stored as the error and also supplies the code.
		this.code = error.getErrorCode();
	}

	public DB_AsyncTaskResult(Exception e) {
		this.error = e;
	}

	public DB_AsyncTaskResult(T result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// For example, with no code set and result "ok" this gives "code:-9999-error:nulldata:
		// ok".
		return String.format("code:%s-error:%s", this.code, this.error)
				+ "data: " + this.result;
	}

}
