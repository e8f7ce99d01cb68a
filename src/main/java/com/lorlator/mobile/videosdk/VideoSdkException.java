/*
 * Checked exception with no message or cause, built by its no-argument constructor.
 */
package com.lorlator.mobile.videosdk;

final class VideoSdkException extends Exception
{
	VideoSdkException()
	{
		super();
	}
}
