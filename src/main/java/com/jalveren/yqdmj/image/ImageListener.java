/*
 * Receives each image id and bitmap that ImageLoader announces, on whichever thread announces it.
 */
package com.jalveren.yqdmj.image;

import android.graphics.Bitmap;

public abstract interface ImageListener {
  public abstract void onImageLoaded(String pid, Bitmap bitmap);
}
