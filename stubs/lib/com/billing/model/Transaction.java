/*
 * Stand-in for the market billing library's transaction model (not the real library).
 */
package com.billing.model;

public class Transaction {
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
