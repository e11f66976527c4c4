/*
 * Re-reads the current game's achievements and leaderboards with cache reading turned off, then
 * waits for both before reporting to observers. Both requests are submitted before either future
 * is waited on, and execute blocks the calling thread until both end. If the session holds no
 * game, nothing is requested and no observer is called.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Future;

public class ManageGameCache extends Operation {

    @Override
    public void notify(NotificationManager manager) {
        // No need to notify about anything
    }

    @Override
    public void execute() {
        if(session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communicationAchievements = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements");
            communicationAchievements.setOperation(PeldelixCommunication.Operation.READ);
            communicationAchievements.setUseCacheRead(false);
            Future<?> futureAchievements = communicator.submit(communicationAchievements);

            PeldelixCommunication communicationLeaderboards = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards");
            communicationLeaderboards.setOperation(PeldelixCommunication.Operation.READ);
            communicationLeaderboards.setUseCacheRead(false);
            Future<?> futureLeaderboards = communicator.submit(communicationLeaderboards);

            try {
                // Future.get throws if the task threw or the wait was interrupted; any such
                // exception, from either request, is logged and reported as a single failure.
                futureAchievements.get();
                futureLeaderboards.get();
                callObserversOnSuccess();
            } catch (Exception e) {
                Log.e("Peldelix exception", e.getMessage(), e);
                callObserversOnFailure();
            }
        }
    }
}
