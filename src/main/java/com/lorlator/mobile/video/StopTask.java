/*
 * Resets the client's connection on the handler thread, then releases the semaphore that stop()
 * waits on for up to 500 ms.
 */
package com.lorlator.mobile.video;

import java.util.concurrent.Semaphore;

final class StopTask implements Runnable {
	final VideoClient client;
	private final Semaphore semaphore;

	StopTask(VideoClient videoclient, Semaphore semaphore) {
		client = videoclient;
		this.semaphore = semaphore;
	}

	@Override
	public void run() {
		client.connection.resetConnection();
		semaphore.release();
	}
}
