/*
 * Stand-in for the BOSS account centre's web-service client (a remote account service that cannot
 * be had here): the answer of each call.
 */
package com.gv.business.ws.boss.accountcenter;

public class ResponseDto {

	private final int status;

	public ResponseDto(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
