/*
 * Carries one image id, the loader that fetches it, and the loader whose listeners are notified.
 */
package com.jalveren.yqdmj.image;

final class LoadRequest {
    final ImageLoader loader;
    public String url;
	public ImageLoader listener;

    public LoadRequest(ImageLoader loader, String url, ImageLoader listener)
    {
    	this.loader = loader;
        this.url = url;
        this.listener = listener;
    }
}
