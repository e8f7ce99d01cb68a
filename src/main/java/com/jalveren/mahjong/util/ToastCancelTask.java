/*
 * Cancels the shared ToastHelper toast when posted after showToast's delay.
 */
package com.jalveren.mahjong.util;

/**
 * If toast is still null, calling cancel on it throws.
 */
final class ToastCancelTask implements Runnable {
	@Override
	public final void run() {
		ToastHelper.toast.cancel();
	}
}
