package com.lorvimex.androidplugin.utils;

/**
 * Told whether an internet check found a connection.
 */
public interface IFinishCheckInternet {
	/**
	 * Receives the result of a check that completes later, instead of a return value.
	 */
	void checkInternetComplete(boolean isConnected);
}
