/*
 * Stand-in for the SKT in-app purchase library's item authentication result (not the real library).
 */
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;

	public ItemAuthInfo(int count, byte[] expireDate, byte[] token) {
		pCount = count;
		pExpireDate = expireDate;
		pToken = token;
	}
}
