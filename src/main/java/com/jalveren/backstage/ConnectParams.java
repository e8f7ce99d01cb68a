package com.jalveren.backstage;

import android.os.Handler;

/**
 * Arguments of a connect command. The handler receives the SCWHAT_ messages for that connection.
 */
final class ConnectParams
{
  String host;
  int port;
  boolean encrypt;
  Handler handler;

  public ConnectParams(String host, int port, boolean encrypt, Handler handler)
  {
    this.host = host;
    this.port = port;
    this.encrypt = encrypt;
    this.handler = handler;
  }
}
