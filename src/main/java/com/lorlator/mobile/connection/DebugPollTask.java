/*
 * Logs each ConnDebugInfo in the injector's map, with an extra line for those marked dropped, then
 * posts the injector's pollTask to the same handler 3000 ms later, so polling repeats every 3 s.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.util.Logger;

import java.util.Iterator;

final class DebugPollTask implements Runnable {

    DebugPollTask(DebugInjector injector)
    {
        owner = injector;
    }

    @Override
    public final void run() {
        for (Iterator iter = owner.connections.values().iterator(); iter.hasNext();) {
            ConnDebugInfo con = (ConnDebugInfo) iter.next();
            Logger.debug("yy-audio", "[debug-inject]conn:" + con.description + ",drop=" + con.dropped);
            if (con.dropped)
                Logger.debug("yy-audio", "[debug-inject]drop injected!");
        }
        owner.handler.postDelayed(owner.pollTask, 3000L);
    }

    final DebugInjector owner;
}
