package com.pelrorel.hmusic.api;

/**
 * A failed call to the catalogue API; HttpCaller sets the reason with setMessage.
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public void setMessage(String s) {
		message = s;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
