/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorlator.mobile.video.jitter;

public final class JitterConstants {
}
