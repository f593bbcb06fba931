/*
 * Checked exception for RPC failures that can carry an integer return code besides a message or
 * cause.
 */
package com.solbelor.rpc.exception;

public class RpcException extends Exception {

	private static final long serialVersionUID = -8550440288842278072L;
	
	/**
	 * Stays 0 unless the (retCode, message) constructor is used.
	 */
	protected int _retCode = 0;
	
	public RpcException() {
		super();
	}

	public RpcException(int retCode, String message) {
		super(message);
		_retCode = retCode;
	}

	public RpcException(Throwable cause) {
		super(cause);
	}

	public RpcException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getRetcode() {
		return _retCode;
	}
}
