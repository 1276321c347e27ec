/*
 * Looks up the advertising ID once per instance and hands it to every observer that asks, whether
 * the request comes before or after the lookup ends; getInstance returns one shared, lazily
 * created instance. retrieveAdid queues the observer, then either notifies from the cached result
 * or starts a single background lookup. Callers that arrive while the lookup is running only wait
 * in the queue. When the lookup ends, initAdid caches the ID and its validity, clears the
 * retrieving flag and drains the queue, posting each callback to the same single-thread executor.
 */
package com.game.mobiler.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdidHelper {
	private static final String LOG_TAG = "AdidHelper";

	private String _adid;
	/**
	 * Each observer is removed when it is notified, so it is called at most once per registration.
	 */
	private ConcurrentLinkedQueue<AdidRetrievedObserver> _observers = new ConcurrentLinkedQueue<AdidRetrievedObserver>();
	private boolean _isAdidInited = false;
	/**
	 * True whenever the lookup call returned without throwing; the ID itself may still be null.
	 */
	private boolean _isValid = false;
	private boolean _isRetrieving = false;
	private ExecutorService _executorService;

	/**
	 * The JVM creates INSTANCE on the first getInstance call, lazily and only once.
	 */
	private static class AdidHelperHolder {
		public static final AdidHelper INSTANCE = new AdidHelper();
	}

	public static AdidHelper getInstance() {
		return AdidHelperHolder.INSTANCE;
	}

	public AdidHelper() {
		_executorService = Executors.newSingleThreadExecutor();
	}

	public void retrieveAdid(final AdidRetrievedObserver observer, final Context context) {
		_observers.add(observer);
		if (isAdidInited()) {
			notifyObservers(getAdid(), isValid());
		} else {
			if (isRetrieving()) {
				// no need to start another one
				return;
			}
			// Set before the task is submitted, so a second caller sees the lookup in progress and
			// only queues its observer.
			setIsRetrieving(true);
			_executorService.execute(new Runnable() {

				@Override
				public void run() {
					AdvertisingIdClient.Info adInfo = null;
					boolean isValid = false;
					String adid = null;
					try {
						// This call blocks and is not allowed on the main thread, which is why it
						// runs on the executor.
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
						isValid = true;
					} catch (Throwable e) {
						Log.w(LOG_TAG, "retrieve adid failed", e);
					}
					if (adInfo != null && isValid) {
						adid = adInfo.getId();
					}
					initAdid(adid, isValid);
				}
			});

		}
	}

	/**
	 * Polls until the queue is empty and posts each callback to the executor; observers added
	 * while the queue drains are picked up by the same loop.
	 */
	private void notifyObservers(final String adid, final boolean isValid) {
		while (true) {
			final AdidRetrievedObserver observer = _observers.poll();
			if (observer == null) {
				return;
			}
			_executorService.execute(new Runnable() {

				@Override
				public void run() {
					observer.onAdidRetrieved(adid, isValid);
				}
			});
		}
	}

	/**
	 * Synchronized like the getters, so retrieveAdid sees the cached values and the cleared flag
	 * consistently.
	 */
	private synchronized void initAdid(String adid, boolean isValid) {
		_adid = adid;
		_isValid = isValid;
		_isAdidInited = true;
		_isRetrieving = false;
		notifyObservers(_adid, _isValid);
	}

	private synchronized String getAdid() {
		return _adid;
	}

	private synchronized boolean isAdidInited() {
		return _isAdidInited;
	}

	private synchronized boolean isValid() {
		return _isValid;
	}

	private synchronized boolean isRetrieving() {
		return _isRetrieving;
	}

	private synchronized void setIsRetrieving(boolean isRetrieving) {
		_isRetrieving = isRetrieving;
	}

}
