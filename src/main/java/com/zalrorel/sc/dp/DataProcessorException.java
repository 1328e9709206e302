/*
 * Checked exception that carries only a message; SmartcardApplication.processRecord declares it.
 */
package com.zalrorel.sc.dp;

public class DataProcessorException extends Exception {

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public DataProcessorException(String detailMessage) {
		super(detailMessage);
	}

	private static final long serialVersionUID = 1L;
}
