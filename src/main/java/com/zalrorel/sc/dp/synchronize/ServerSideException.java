/*
 * Checked exception that offers the four standard Exception constructors: empty, message, cause,
 * and message with cause. Its fixed serialVersionUID keeps serialized instances readable as long
 * as the class shape stays the same.
 */
package com.zalrorel.sc.dp.synchronize;

public class ServerSideException extends Exception {

	public ServerSideException() {

	}

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public ServerSideException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public ServerSideException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public ServerSideException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}


	private static final long serialVersionUID = 8427386557952616399L;
}
