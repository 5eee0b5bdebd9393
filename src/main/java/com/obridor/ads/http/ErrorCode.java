/*
 * Outcome codes for an HTTP request, each carrying a short message returned by getMessage.
 */
package com.obridor.ads.http;

public enum ErrorCode {
	NO_ERROR("no error!"),
	SSLEXCEPTION("SSLException"),
	EXCEPTION("Exception");

	private String message;

	ErrorCode(String message){
		this.message = message;
	}

	public final String getMessage(){
		return message;
	}
}
