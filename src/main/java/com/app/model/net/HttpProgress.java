package com.app.model.net;

/**
 * Progress of a request's body: dataOrientation is true for bytes sent, false for bytes received.
 */
public interface HttpProgress {
	public void onProgress(int bytesWritten, int totalSize, boolean dataOrientation);
}
