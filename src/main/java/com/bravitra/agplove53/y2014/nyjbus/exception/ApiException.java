package com.bravitra.agplove53.y2014.nyjbus.exception;

/**
 * Failure of a bus data request. The message is the error code (e.g. "1000"), or a passed-on
 * exception text that may be any text or null; ApiErrorMessages turns it into screen text.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String code) {
		super(code);
	}
}
