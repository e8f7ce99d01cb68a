/*
 * Pools three heap ByteBuffers in one list: clean buffers are taken from the front and filled
 * (dirty) ones are queued at the back. A producer takes a clean buffer with acquireBuffer and
 * queues it with putDirtyBuffer. A consumer takes the newest filled one with getDirtyBuffer and
 * hands it back with putEmptyBuffer. ownerMap leads from a bare byte[] back to its CodecBuffer.
 * initBuffers must run before the queue methods, since it creates the list they use.
 */
package com.lorlator.mobile.video.codec;

import android.util.Log;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class CodecBufferManager
{
  private LinkedList buffers;
  private int bufferCount = 0;
  private int bufferSize = 0;
  boolean logEnabled = false;
  /**
   * Keyed by array instance, because arrays use identity equals and hashCode, so only the exact
   * array from buffer.array() finds its owner.
   */
  private Map ownerMap;

  private void log(String message)
  {
    if (this.logEnabled)
      Log.d("CodecBufferManager", message);
  }

  public final void disableLogging()
  {
    this.logEnabled = false;
  }

  /**
   * Returns null before initBuffers, after releaseBuffers, or for an array the pool does not own.
   * A miss dumps the map and the list to the log when logging is on.
   */
  public final synchronized CodecBuffer getOwner(byte[] bytes)
  {
    if (this.ownerMap == null)
      return null;
    CodecBuffer owner = (CodecBuffer)this.ownerMap.get(bytes);
    if (owner == null)
    {
      log("getOwner returns null, byteArr=" + bytes);
      log("++++++++++++ Codec Buffers +++++++++++");
      Iterator entryIterator = this.ownerMap.entrySet().iterator();
      while (entryIterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)entryIterator.next();
        log(String.format("cb=%s,byte[]=%s, dirty=%s", new Object[] { ((CodecBuffer)entry.getValue()).toString(), ((CodecBuffer)entry.getValue()).buffer.array(), Boolean.valueOf(((CodecBuffer)entry.getValue()).dirty) }));
      }
      Iterator bufferIterator = this.buffers.iterator();
      while (bufferIterator.hasNext())
      {
        CodecBuffer codecBuffer = (CodecBuffer)bufferIterator.next();
        log(String.format("cb=%s", new Object[] { codecBuffer }));
      }
      log("-------------------------------------");
    }
    return owner;
  }

  public final synchronized void initBuffers(int size)
  {
    // Clearing first removes the previous arrays from ownerMap, so buffers handed out earlier are
    // ignored by the put methods afterwards.
    releaseBuffers();
    log(String.format("initBuffers %d %d", new Object[] { Integer.valueOf(3), Integer.valueOf(size) }));
    this.buffers = new LinkedList();
    this.ownerMap = new HashMap();
    for (int i = 0; i < 3; i++)
    {
      CodecBuffer codecBuffer = new CodecBuffer((byte)0);
      codecBuffer.dirty = false;
      // Heap allocation gives each buffer an accessible backing array, which is the key used in
      // ownerMap.
      codecBuffer.buffer = ByteBuffer.allocate(size);
      this.ownerMap.put(codecBuffer.buffer.array(), codecBuffer);
      this.buffers.add(codecBuffer);
    }
    this.bufferSize = size;
    this.bufferCount = 3;
  }

  public final synchronized void releaseBuffers()
  {
    log(String.format("releaseBuffers", new Object[0]));
    if (this.buffers != null)
      this.buffers.clear();
    if (this.ownerMap != null)
      this.ownerMap.clear();
    this.bufferSize = 0;
    this.bufferCount = 0;
  }

  /**
   * Only buffers sitting in the list are reset, and their order is kept. Afterwards getDirtyBuffer
   * and hasDirtyBuffer report nothing until the next putDirtyBuffer.
   */
  public final synchronized void markAllClean()
  {
    log("clear");
    Iterator iterator = this.buffers.iterator();
    while (iterator.hasNext())
      ((CodecBuffer)iterator.next()).dirty = false;
  }

  /**
   * Looks only at the tail, where putDirtyBuffer appends, so it removes and returns the most
   * recently queued frame. It returns null when the tail is clean or the list is empty.
   */
  public final synchronized CodecBuffer getDirtyBuffer()
  {
    CodecBuffer last = null;
    if (!this.buffers.isEmpty())
      last = (CodecBuffer)this.buffers.getLast();
    if ((last != null) && (last.dirty))
    {
      if (!this.buffers.isEmpty())
        this.buffers.removeLast();
      log("getDirtyBuffer returns " + last);
    }
    else
    {
      log("getDirtyBuffer returns null");
      last = null;
    }
    return last;
  }

  /**
   * A buffer whose array is not in ownerMap is silently dropped. An accepted buffer goes to the
   * front, the only place getEmptyBuffer looks.
   */
  public final synchronized void putEmptyBuffer(CodecBuffer codecBuffer)
  {
    log("putEmptyBuffer " + codecBuffer);
    if (codecBuffer == null)
      throw new InvalidParameterException();
    if (getOwner(codecBuffer.buffer.array()) != null)
    {
      codecBuffer.dirty = false;
      this.buffers.addFirst(codecBuffer);
    }
  }

  public final synchronized void putDirtyBuffer(CodecBuffer codecBuffer)
  {
    log("putDirtyBuffer " + codecBuffer);
    if (codecBuffer == null)
      throw new InvalidParameterException();
    if (getOwner(codecBuffer.buffer.array()) != null)
    {
      codecBuffer.dirty = true;
      this.buffers.addLast(codecBuffer);
    }
  }

  private synchronized CodecBuffer getEmptyBuffer()
  {
    CodecBuffer first = null;
    if (!this.buffers.isEmpty())
      first = (CodecBuffer)this.buffers.getFirst();
    if ((first != null) && (!first.dirty))
    {
      this.buffers.poll();
      log("getEmptyBuffer returns " + first);
    }
    else
    {
      log("getEmptyBuffer returns null");
      first = null;
    }
    return first;
  }

  public final synchronized int getBufferSize()
  {
    return this.bufferSize;
  }

  /**
   * With A, B and C all queued dirty in that order, getEmptyBuffer fails and
   * discardOldestDirtyBuffer moves A to the front clean. The second try then returns A, so A's
   * frame is lost. The result is null only when the list is empty.
   */
  public final synchronized CodecBuffer acquireBuffer()
  {
    CodecBuffer codecBuffer = getEmptyBuffer();
    if (codecBuffer == null)
    {
      discardOldestDirtyBuffer();
      codecBuffer = getEmptyBuffer();
    }
    return codecBuffer;
  }

  public final synchronized boolean hasDirtyBuffer()
  {
    CodecBuffer last = null;
    if (!this.buffers.isEmpty())
      last = (CodecBuffer)this.buffers.getLast();
    return (last != null) && (last.dirty);
  }

  /**
   * Scans from the front, so the first dirty buffer found is the oldest queued frame. It is moved
   * to the front so the next getEmptyBuffer takes it.
   */
  private synchronized void discardOldestDirtyBuffer()
  {
    Iterator iterator = this.buffers.iterator();
    CodecBuffer codecBuffer = null;
    while (iterator.hasNext())
    {
      codecBuffer = (CodecBuffer)iterator.next();
      if (codecBuffer.dirty)
      {
        log("discardOldestDirtyBuffer " + codecBuffer);
        iterator.remove();
        break;
      }
    }
    if (codecBuffer != null)
    {
      codecBuffer.dirty = false;
      this.buffers.addFirst(codecBuffer);
    }
  }
}
