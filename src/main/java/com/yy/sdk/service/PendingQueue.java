/*
 * Plain data holder: a raw LinkedList and an int, both public.
 */
package com.yy.sdk.service;

import java.util.LinkedList;

final class PendingQueue
{
  public LinkedList receivedSeqs;
  public int lastSeen;
}
