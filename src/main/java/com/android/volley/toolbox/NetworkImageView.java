package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
    /** The URL of the network image to load */
    private String O000000o;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    int O00000Oo;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    int O00000o0;

    /** Local copy of the ImageLoader. */
    private ImageLoader O00000o;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer O00000oO;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context,
                            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets URL of the image that should be loaded into this view.
     *
     * NOTE: If applicable, {@link NetworkImageView#setDefaultImageResId(int)} and
     * {@link NetworkImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        O000000o = url;
        O00000o = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        O000000o(false);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        O00000Oo = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        O00000o0 = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void O000000o(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Loading waits only when both dimensions are 0 and the view is not wrap_content in both
        // directions. A view with one known dimension still loads. onLayout calls this again once
        // bounds exist.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(O000000o)) {
            // A null or empty URL cancels any pending request and drops the container, so a later
            // non-empty URL always starts a fresh request.
            if (O00000oO != null) {
                O00000oO.cancelRequest();
                O00000oO = null;
            }
            O000000o();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (O00000oO != null && O00000oO.getRequestUrl() != null) {
            // Repeated layout passes reach here with the same URL, so this return is what stops
            // them from refetching.
            if (O00000oO.getRequestUrl().equals(O000000o)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                O00000oO.cancelRequest();
                // Show the placeholder at once so the old URL's image is not left visible while
                // the new one loads.
                O000000o();
            }
        }

        // Reaching here with a non-empty URL requires a non-null ImageLoader from setImageUrl, or
        // this call throws NullPointerException.
        O00000oO = O00000o.get(O000000o, new O000O0o(this, isInLayoutPass));
    }

    /**
     * A resource ID of 0 means no placeholder was set, so the view is cleared instead.
     */
    private void O000000o() {
        if (O00000Oo != 0) {
            setImageResource(O00000Oo);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passing true lets a load that was deferred for unknown bounds run once layout has sized
        // the view.
        O000000o(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (O00000oO != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            O00000oO.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            O00000oO = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraw so state-dependent drawables reflect the new state.
        invalidate();
    }

}
