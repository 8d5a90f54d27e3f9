/*
 * Lets an adapter be told to drop its observer on request.
 */
package com.obrarel.android;

public interface ObservableAdapter {
	
	public void removeObserver();
	
}
