/*
 * Decoding steps PlaybackLoop moves between: fetch, decode a packet, recover frames.
 */
package com.lorlator.mobile.mediasdk;

enum DecodeState
{
  GET_NEXT,
  DECODE,
  RECOVER
}
