package com.yy.sdk.call;

import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Resends tracked requests until their response removes them, counting ticks of QaCheckThread
 * (about 500 ms each). At most one element is pending per reqUri.
 */
public final class QaManager
{
  /**
   * Each array gives the tick count before each resend or the final timeout, indexed by
   * retryIndex.
   */
  static final int[] SWITCH_CHANNELX_CONFIG = { 6, 10, 12 };
  static final int[] SWITCH_MODE_REQ_CONFIG = { 6, 10, 20 };
  static final int[] SWITCH_MODE_INC_CONFIG = { 10, 20, 30 };
  static final int[] SON_DATAX_DEC_CONFIG = { 240 };
  
  CallSession callback;
  QaCheckThread checkThread;
  Map qaConfigMap;
  Map qaElemMap;
  Map resToReqMap;
  Object waitLock = new Object();
  
  public QaManager(CallSession paramCallSession)
  {
    this.callback = paramCallSession;
    this.qaConfigMap = new HashMap();
    this.resToReqMap = new HashMap();
    this.qaElemMap = new HashMap();
    this.checkThread = new QaCheckThread(this);
    initQaConfigs();
  }
  
  private void addQaConfig(int paramInt1, int paramInt2, int[] paramArrayOfInt, int paramInt3)
  {
    // Keyed by reqUri. A second config with the same reqUri replaces the first.
    this.qaConfigMap.put(Integer.valueOf(paramInt1), new QaConfig(this, paramInt1, paramInt2, paramArrayOfInt, paramInt3));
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
    // Builds the resUri to reqUri lookup. Two configs sharing a resUri would leave only one
    // mapping.
    Iterator localIterator = this.qaConfigMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      Integer localInteger = (Integer)localIterator.next();
      int j = ((QaConfig)this.qaConfigMap.get(localInteger)).reqUri;
      int k = ((QaConfig)this.qaConfigMap.get(localInteger)).resUri;
      this.resToReqMap.put(Integer.valueOf(k), Integer.valueOf(j));
    }
    // Checking starts in the constructor, before any request is added.
    this.checkThread.startChecking();
  }
  
  /**
   * A fixed lookup. Any uri not listed gives -1.
   */
  public static int getQaCode(int paramInt, boolean paramBoolean)
  {
    if (paramBoolean) {
      switch (paramInt)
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
    switch (paramInt)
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
  
  final void addToQaList(int paramInt, ByteBuffer paramByteBuffer)
  {
    Logger.info("lorlator-call", "addToQAList reqUri:" + paramInt);
    synchronized (this.qaElemMap)
    {
      QaConfig localQaConfig = (QaConfig)this.qaConfigMap.get(Integer.valueOf(paramInt));
      // Unknown reqUris and reqUris already pending are both refused. An existing element keeps
      // its retry state.
      if (localQaConfig == null)
      {
        Logger.info("lorlator-call", "checkAddValid mQAConfigMap no contains reqUri:" + paramInt);
        localQaConfig = null;
      }
      else if (this.qaElemMap.containsKey(Integer.valueOf(paramInt)))
      {
        Logger.info("lorlator-call", "checkAddValid mQAElemMap no contains reqUri:" + paramInt);
        localQaConfig = null;
      }
      if (localQaConfig == null)
      {
        Logger.info("lorlator-call", "addToQAList fail:qaConfig == null");
      }
      else
      {
        Logger.verbose("lorlator-call", "addToQAList reqUri:" + paramInt);
        QaRequestElem localQaRequestElem = new QaRequestElem(this);
        localQaRequestElem.buffer = paramByteBuffer;
        // Starting at -1 makes the first gap one tick longer. For SWITCH_MODE_REQ_CONFIG with
        // maxRetry 2, resends come after 7 and then 10 ticks, and the timeout after 20 more: 37
        // ticks, about 18.5 s.
        localQaRequestElem.attemptCount = -1;
        localQaRequestElem.retryIndex = 0;
        localQaRequestElem.kind = 0;
        localQaRequestElem.config = localQaConfig;
        this.qaElemMap.put(Integer.valueOf(paramInt), localQaRequestElem);
        // stopQa nulls the thread. A Thread cannot be started twice, so a fresh one is created.
        if (this.checkThread == null)
        {
          this.checkThread = new QaCheckThread(this);
          this.checkThread.startChecking();
        }
      }
    }
  }
  
  // a reqUri of 0 means it is looked up from the resUri
  final void removeFromQaList(int paramInt1, int paramInt2)
  {
    Logger.info("lorlator-call", "removeDataFromQAList resUri:" + paramInt1 + " reqUri:" + paramInt2);
    synchronized (this.qaElemMap)
    {
      if ((this.qaElemMap != null) && (!this.qaElemMap.isEmpty()))
      {
        QaElem localQaElem;
        // With reqUri 0 and no mapping for resUri, nothing is removed.
        if ((paramInt2 == 0) && (!this.resToReqMap.containsKey(Integer.valueOf(paramInt1))))
        {
          Logger.info("lorlator-call", "checkRemoveValid mQaRes2ReqConfig not find for res uri =" + paramInt1);
          localQaElem = null;
        }
        else
        {
          if (paramInt2 == 0) {
            paramInt2 = ((Integer)this.resToReqMap.get(Integer.valueOf(paramInt1))).intValue();
          }
          localQaElem = (QaElem)this.qaElemMap.get(Integer.valueOf(paramInt2));
          if (localQaElem == null) {
            Logger.info("lorlator-call", "checkRemoveValid mQAElemMap not findfor res uri =" + paramInt1);
          }
        }
        if (localQaElem == null) {
          Logger.error("lorlator-call", "removeStringDataFromQAList not find:cachedElem == null");
        } else {
          this.qaElemMap.remove(Integer.valueOf(localQaElem.config.reqUri));
        }
      }
    }
  }
  
  // called on every tick of the check thread
  final void checkTimeouts()
  {
    synchronized (this.qaElemMap)
    {
      if ((this.qaElemMap != null) && (this.qaElemMap.size() > 0))
      {
        Iterator localIterator = this.qaElemMap.keySet().iterator();
        QaElem localQaElem;
        while (true)
        {
          if (!localIterator.hasNext())
          {
            localQaElem = null;
            break;
          }
          Integer localInteger = (Integer)localIterator.next();
          localQaElem = (QaElem)this.qaElemMap.get(localInteger);
          QaConfig localQaConfig = localQaElem.config;
          localQaElem.attemptCount += 1;
          // Nothing happens until the tick count reaches the current delay.
          if (localQaElem.attemptCount != localQaConfig.retryDelays[localQaElem.retryIndex]) {
            continue;
          }
          // retries used up: this element timed out
          if (localQaElem.retryIndex == localQaConfig.maxRetry) {
            // The break stops the scan, so at most one element times out per tick, and elements
            // after it are not advanced on this tick.
            break;
          }
          localQaElem.retryIndex += 1;
          localQaElem.attemptCount = 0;
          Logger.verbose("lorlator-call", "onCheckQaMap msg resend req uri:" + localQaElem.config.reqUri + " res uri:" + localQaElem.config.resUri + " retry times:" + localQaElem.retryIndex);
          if (localQaElem.kind == 0) {
            // Only kind 0 carries a buffer to resend. addToQaList always sets kind 0.
            this.callback.callManager.dispatchToLinkd(((QaRequestElem)localQaElem).buffer);
          }
        }
        if (localQaElem != null)
        {
          Logger.verbose("lorlator-call", "timeoutErrorHandler msg timeout req uri:" + localQaElem.config.reqUri + " res uri:" + localQaElem.config.resUri + " retry times:" + localQaElem.retryIndex);
          int i = localQaElem.config.reqUri;
          switch (i)
          {
          case 1: 
          case 4552: 
          case 5064: 
          case 6088: 
          case 7112: 
            // This removal runs after the iteration has ended at the break.
            this.qaElemMap.remove(Integer.valueOf(i));
            if (this.callback != null) {
              this.callback.onCallMsgTimeOut(i);
            }
            break;
          case 5576: 
          case 6600: 
          case 8136: 
          case 8648: 
            this.qaElemMap.remove(Integer.valueOf(i));
            break;
          case 6344: 
            Logger.verbose("lorlator-call", "timeoutErrorHandler stopCall");
            // A timeout of 6344 drops every pending element and stops checking, not just its own
            // entry.
            clearQaList();
            this.callback.onCallMsgTimeOut(localQaElem.config.reqUri);
            stopQa();
            break;
          default: 
            this.qaElemMap.remove(Integer.valueOf(i));
            break;
          }
        }
        // Checking stops once nothing is pending. The next addToQaList starts a new thread.
        if (this.qaElemMap.isEmpty()) {
          stopQa();
        }
      }
    }
  }
  
  /**
   * Does nothing, including the list clear, when no thread is set.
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
