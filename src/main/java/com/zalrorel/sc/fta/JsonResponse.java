/*
 * Holds a server reply's status string and user-facing message as plain bean properties for JSON
 * mapping.
 */
package com.zalrorel.sc.fta;

import java.io.Serializable;

/**
 * A server reply: a status word and a message for the user.
 */
public class JsonResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The status field is a plain string, so callers compare it with a constant's getStatus(), for
	 * example "success" for SUCCESS.
	 */
	public enum JSON_STATUS {
		SUCCESS("success"), ERROR("error");

		private final String status;

		JSON_STATUS(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}

	private String status;
	private String statusMessage;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}
