/*
 * Empty callback type that RingTonePlayer.putPcm stores alongside a tone.
 */
package com.lorlator.mobile.mediasdk;

public abstract interface RingToneCallback
{
}
