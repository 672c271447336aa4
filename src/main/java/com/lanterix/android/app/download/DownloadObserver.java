/*
 * Callbacks receiving an object ID when a download progresses, completes or fails.
 */
package com.lanterix.android.app.download;

public interface DownloadObserver {
	void onChanged(int objId);
	void onCompleted(int objId);
	void onError(int objId);
}
