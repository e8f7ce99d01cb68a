/*
 * Final class with no members.
 */
package com.lorlator.mobile.audio;

public final class AudioUtils {
}
