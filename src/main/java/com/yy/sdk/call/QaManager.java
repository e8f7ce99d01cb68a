/*
 * Tracks outgoing call requests that await a response, resending them on a schedule and expiring
 * them when retries run out. The constructor builds configs keyed by request URI, plus a reverse
 * map from response URI to request URI. addToQaList registers one pending entry per request URI,
 * and removeFromQaList drops it when the response arrives. The check thread calls checkTimeouts
 * about every 500 ms. Pending entries are shared across threads and guarded by synchronizing on
 * qaElemMap. The thread is stopped once nothing is pending, and the next add creates a new one.
 */
package com.yy.sdk.call;

import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class QaManager
{
  /**
   * Each value is the number of check ticks to wait at that retry index. For example, with {6, 10,
   * 12} and maxRetry 2, attemptCount starts at -1, so the first resend comes after 7 ticks, the
   * second after 10 more, and the timeout after 12 more, 29 ticks in all. maxRetry must stay below
   * the array length because retryIndex indexes it.
   */
  static final int[] SWITCH_CHANNELX_CONFIG = { 6, 10, 12 };
  static final int[] SWITCH_MODE_REQ_CONFIG = { 6, 10, 20 };
  static final int[] SWITCH_MODE_INC_CONFIG = { 10, 20, 30 };
  /**
   * Used with maxRetry 0: after 241 ticks the entry times out without any resend.
   */
  static final int[] SON_DATAX_DEC_CONFIG = { 240 };
  
  CallSession callback;
  QaCheckThread checkThread;
  Map qaConfigMap;
  /**
   * Request URI to pending element; this map is also the lock for every read and change of pending
   * state.
   */
  Map qaElemMap;
  /**
   * Response URI to request URI, built from qaConfigMap. Each resUri configured here is distinct,
   * so the lookup is one to one.
   */
  Map resToReqMap;
  /**
   * The check thread waits on this object between ticks.
   */
  Object waitLock = new Object();
  
  public QaManager(CallSession session)
  {
    this.callback = session;
    this.qaConfigMap = new HashMap();
    this.resToReqMap = new HashMap();
    this.qaElemMap = new HashMap();
    this.checkThread = new QaCheckThread(this);
    // initQaConfigs also starts the check thread, so a thread is running from construction.
    initQaConfigs();
  }
  
  private void addQaConfig(int reqUri, int resUri, int[] retryDelays, int maxRetry)
  {
    this.qaConfigMap.put(Integer.valueOf(reqUri), new QaConfig(this, reqUri, resUri, retryDelays, maxRetry));
  }
  
  private void clearQaList()
  {
    if (this.qaElemMap != null) {
      synchronized (this.qaElemMap)
      {
        this.qaElemMap.clear();
      }
    }
  }
  
  private void initQaConfigs()
  {
    addQaConfig(4552, 4808, SWITCH_CHANNELX_CONFIG, 2);
    addQaConfig(5064, 1224, SWITCH_CHANNELX_CONFIG, 2);
    addQaConfig(6088, 7112, SWITCH_MODE_INC_CONFIG, 2);
    addQaConfig(7112, 8648, SWITCH_MODE_REQ_CONFIG, 2);
    addQaConfig(8648, 8904, SWITCH_MODE_REQ_CONFIG, 2);
    addQaConfig(1, 2, SON_DATAX_DEC_CONFIG, 0);
    addQaConfig(6600, 7368, SWITCH_MODE_REQ_CONFIG, 2);
    addQaConfig(8136, 8392, SWITCH_MODE_REQ_CONFIG, 2);
    addQaConfig(5576, 5832, SWITCH_CHANNELX_CONFIG, 2);
    addQaConfig(6344, 9160, SWITCH_CHANNELX_CONFIG, 2);
    Iterator reqUris = this.qaConfigMap.keySet().iterator();
    while (reqUris.hasNext())
    {
      Integer key = (Integer)reqUris.next();
      int reqUri = ((QaConfig)this.qaConfigMap.get(key)).reqUri;
      int resUri = ((QaConfig)this.qaConfigMap.get(key)).resUri;
      this.resToReqMap.put(Integer.valueOf(resUri), Integer.valueOf(reqUri));
    }
    this.checkThread.startChecking();
  }
  
  /**
   * Returns a fixed code for the request URI from one of two tables chosen by forEnd, or -1 for an
   * unlisted URI. 4552 is listed only in the forEnd table, so getQaCode(4552, false) returns -1.
   */
  public static int getQaCode(int reqUri, boolean forEnd)
  {
    if (forEnd) {
      switch (reqUri)
      {
      default: 
        return -1;
      case 1: 
        return 3072;
      case 4552: 
        return 2048;
      case 5064: 
        return 2304;
      case 6088: 
        return 2560;
      case 7112: 
        return 2816;
      }
    }
    switch (reqUri)
    {
    default: 
      return -1;
    case 1: 
      return 8192;
    case 5064: 
      return 7424;
    case 6088: 
      return 7680;
    case 7112: 
      return 7936;
    }
  }
  
  /**
   * Registers a pending request only when its URI has a config and no entry is already pending for
   * it. A duplicate add is logged and ignored, so the earlier buffer stays.
   */
  final void addToQaList(int reqUri, ByteBuffer buffer)
  {
    Logger.info("lorlator-call", "addToQAList reqUri:" + reqUri);
    synchronized (this.qaElemMap)
    {
      QaConfig config = (QaConfig)this.qaConfigMap.get(Integer.valueOf(reqUri));
      if (config == null)
      {
        Logger.info("lorlator-call", "checkAddValid mQAConfigMap no contains reqUri:" + reqUri);
        config = null;
      }
      else if (this.qaElemMap.containsKey(Integer.valueOf(reqUri)))
      {
        Logger.info("lorlator-call", "checkAddValid mQAElemMap no contains reqUri:" + reqUri);
        config = null;
      }
      if (config == null)
      {
        Logger.info("lorlator-call", "addToQAList fail:qaConfig == null");
      }
      else
      {
        Logger.verbose("lorlator-call", "addToQAList reqUri:" + reqUri);
        QaRequestElem elem = new QaRequestElem(this);
        elem.buffer = buffer;
        // Starting at -1 means the first tick brings the count to 0, so the first resend comes
        // after threshold + 1 ticks.
        elem.attemptCount = -1;
        elem.retryIndex = 0;
        elem.kind = 0;
        elem.config = config;
        this.qaElemMap.put(Integer.valueOf(reqUri), elem);
        // stopQa leaves checkThread null. A new thread object is created because a Thread cannot
        // be started twice.
        if (this.checkThread == null)
        {
          this.checkThread = new QaCheckThread(this);
          this.checkThread.startChecking();
        }
      }
    }
  }
  
  // a reqUri of 0 means it is looked up from the resUri
  final void removeFromQaList(int resUri, int reqUri)
  {
    // Removal uses the element's own config.reqUri, which equals its map key. For example, resUri
    // 4808 with reqUri 0 resolves to 4552 and removes that entry. When the map is empty or nothing
    // matches, only a log line is written.
    Logger.info("lorlator-call", "removeDataFromQAList resUri:" + resUri + " reqUri:" + reqUri);
    synchronized (this.qaElemMap)
    {
      if ((this.qaElemMap != null) && (!this.qaElemMap.isEmpty()))
      {
        QaElem elem;
        if ((reqUri == 0) && (!this.resToReqMap.containsKey(Integer.valueOf(resUri))))
        {
          Logger.info("lorlator-call", "checkRemoveValid mQaRes2ReqConfig not find for res uri =" + resUri);
          elem = null;
        }
        else
        {
          if (reqUri == 0) {
            reqUri = ((Integer)this.resToReqMap.get(Integer.valueOf(resUri))).intValue();
          }
          elem = (QaElem)this.qaElemMap.get(Integer.valueOf(reqUri));
          if (elem == null) {
            Logger.info("lorlator-call", "checkRemoveValid mQAElemMap not findfor res uri =" + resUri);
          }
        }
        if (elem == null) {
          Logger.error("lorlator-call", "removeStringDataFromQAList not find:cachedElem == null");
        } else {
          this.qaElemMap.remove(Integer.valueOf(elem.config.reqUri));
        }
      }
    }
  }
  
  // called on every tick of the check thread
  final void checkTimeouts()
  {
    // Makes one pass that increments each entry's attemptCount. An entry that reaches its current
    // threshold is resent and moves to the next index, unless it is already at maxRetry; then the
    // scan stops and only that entry is handled as timed out. Entries after it are not aged on
    // that tick. Removal happens after the scan ends, so the key iterator is not used after the
    // map changes.
    synchronized (this.qaElemMap)
    {
      if ((this.qaElemMap != null) && (this.qaElemMap.size() > 0))
      {
        Iterator keys = this.qaElemMap.keySet().iterator();
        QaElem elem;
        while (true)
        {
          if (!keys.hasNext())
          {
            elem = null;
            break;
          }
          Integer key = (Integer)keys.next();
          elem = (QaElem)this.qaElemMap.get(key);
          QaConfig config = elem.config;
          elem.attemptCount += 1;
          if (elem.attemptCount != config.retryDelays[elem.retryIndex]) {
            continue;
          }
          // retries used up: this element timed out
          if (elem.retryIndex == config.maxRetry) {
            break;
          }
          elem.retryIndex += 1;
          elem.attemptCount = 0;
          Logger.verbose("lorlator-call", "onCheckQaMap msg resend req uri:" + elem.config.reqUri + " res uri:" + elem.config.resUri + " retry times:" + elem.retryIndex);
          // Only kind 0 entries are created by addToQaList, as QaRequestElem objects holding a
          // buffer. The cast relies on that; any other kind would just advance its retry state.
          if (elem.kind == 0) {
            this.callback.callManager.dispatchToLinkd(((QaRequestElem)elem).buffer);
          }
        }
        if (elem != null)
        {
          Logger.verbose("lorlator-call", "timeoutErrorHandler msg timeout req uri:" + elem.config.reqUri + " res uri:" + elem.config.resUri + " retry times:" + elem.retryIndex);
          int reqUri = elem.config.reqUri;
          switch (reqUri)
          {
          // These requests are removed and reported to the session through onCallMsgTimeOut.
          case 1: 
          case 4552: 
          case 5064: 
          case 6088: 
          case 7112: 
            this.qaElemMap.remove(Integer.valueOf(reqUri));
            if (this.callback != null) {
              this.callback.onCallMsgTimeOut(reqUri);
            }
            break;
          // These requests are dropped without any callback.
          case 5576: 
          case 6600: 
          case 8136: 
          case 8648: 
            this.qaElemMap.remove(Integer.valueOf(reqUri));
            break;
          // A timeout of 6344 clears every pending entry, reports the timeout and stops the check
          // thread. Called here on the check thread itself, stopQa clears running, so the loop
          // ends after this call returns.
          case 6344: 
            Logger.verbose("lorlator-call", "timeoutErrorHandler stopCall");
            clearQaList();
            this.callback.onCallMsgTimeOut(elem.config.reqUri);
            stopQa();
            break;
          default: 
            this.qaElemMap.remove(Integer.valueOf(reqUri));
            break;
          }
        }
        // The thread runs only while something is pending; addToQaList starts a new one when
        // needed.
        if (this.qaElemMap.isEmpty()) {
          stopQa();
        }
      }
    }
  }
  
  /**
   * Stops the thread, then nulls the reference so the next add starts a fresh one, and clears
   * pending entries. clearQaList locks qaElemMap, which is reentrant when this is called from
   * checkTimeouts.
   */
  public final void stopQa()
  {
    if (this.checkThread != null)
    {
      this.checkThread.stopChecking();
      this.checkThread = null;
      clearQaList();
    }
  }
}
