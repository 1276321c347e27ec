/*
 * Callback for an advertising id lookup's result and its validity.
 */
package com.game.mobiler.internal;

public interface AdidRetrievedObserver {
	void onAdidRetrieved(String adid, boolean isValid);
}
