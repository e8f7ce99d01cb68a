/*
 * Loops while the service's running flag is true, calling CheckBackgroundService.checkForeground
 * on each pass and sleeping between passes; an interrupt during the sleep ends the loop at once.
 */
package com.jalveren.gamesdk.service;

/**
 * 每 5 秒检查一次前台，直到服务销毁。
 */
public class BackgroundChecker implements Runnable {
    private final CheckBackgroundService service;

    public BackgroundChecker(CheckBackgroundService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (service.running) {
            CheckBackgroundService.checkForeground(service);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
