/*
 * Stand-in for the KT in-app purchase library's API response (not the real library).
 */
package com.kt.olleh.inapp.net;

public class Response {
}
