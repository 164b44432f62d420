/*
 * Stand-in for the SKT in-app purchase library's item use record (not the real library).
 */
package com.feelingk.iap.net;

public class ItemUse {
}
