package com.jalveren.backstage;

/**
 * Connection phases. ServiceHandler looks them up by name, and a constant it does not list takes
 * its default branches.
 */
public enum ConnectionState
{
  init, 
  LsConnect, 
  LsConnecting, 
  LsConnected, 
  GsConnecting, 
  GsConnected, 
  GsWorking;
}
