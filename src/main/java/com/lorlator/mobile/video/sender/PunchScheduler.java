/*
 * Runs on the sender's punch handler thread and starts a hole punch only when the sender holds
 * neither a p2p channel nor a puncher, so repeated posts do not start a second attempt. It first
 * sets the network address's modified mode to match the controller. It then builds the puncher
 * type for that mode and registers the sender as its listener. Finally it starts the puncher with
 * the caller role, the sender's stored punch address and the engine's channel.
 */
package com.lorlator.mobile.video.sender;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.p2p.HolePuncher;
import com.lorlator.mobile.video.p2p.modified.HolePuncherImpl;

final class PunchScheduler implements Runnable
{

    final VideoSender owner;

    PunchScheduler(VideoSender owner)
    {
        this.owner = owner;
    }


    @Override
    public void run()
    {
        Logger.info("yy-video-p2p", "mTaskSchedulePuncher running");
        if ((owner.p2pChannel == null) && (owner.puncher == null)) {
            if (VideoEngine.getController().isP2pModify()) {
                VideoEngine.getNetworkAddress().setModifiedMode(true);
            } else {
                VideoEngine.getNetworkAddress().setModifiedMode(false);
            }

            if (VideoEngine.getController().isP2pModify()) {
                Logger.debug("yy-video-p2p", "mTaskSchedulePuncher new puncher.modify");
                owner.puncher = new HolePuncherImpl();
            } else {
                Logger.debug("yy-video-p2p", "mTaskSchedulePuncher new puncher");
                owner.puncher = new HolePuncher();
            }
            owner.puncher.setListener(owner);

            owner.puncher.start(VideoEngine.getController().isCaller(),
                    owner.punchAddress, VideoEngine.getChannel());
        }
    }
}
