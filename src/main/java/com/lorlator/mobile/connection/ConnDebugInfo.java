/*
 * Debug record of one connection's description and drop flag, logged by DebugPollTask.
 */
package com.lorlator.mobile.connection;

public final class ConnDebugInfo {

    public ConnDebugInfo()
    {
    }

    public String description;
    public boolean dropped;
}
