/*
 * Re-reads the signed-in user with cache reading off and, once that read completes, re-reads the
 * current game's achievements the same way before reporting to observers. The steps are chained:
 * the achievements request starts only inside the user request's completion callback, and that
 * callback blocks until the achievements future ends. With no user in the session nothing is
 * requested and no observer is called. A failed user read reports failure without making the
 * second request.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Future;

public class ManageUserCache extends Operation {

    @Override
    public void notify(NotificationManager manager) {
        // No need to notify about anything
    }

    @Override
    public void execute() {
        if(session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communicationUsers = new PeldelixCommunication("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid());
            communicationUsers.setOperation(PeldelixCommunication.Operation.READ);
            communicationUsers.setUseCacheRead(false);
            communicationUsers.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // Any exception thrown while building, submitting or awaiting this request
                        // is logged and turned into a failure.
                        PeldelixCommunication communicationAchievements = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements");
                        communicationAchievements.setOperation(PeldelixCommunication.Operation.READ);
                        communicationAchievements.setUseCacheRead(false);
                        Future<?> futureAchievements = communicator.submit(communicationAchievements);

                        // Blocks the thread running this callback until the achievements read
                        // ends.
                        futureAchievements.get();

                        callObserversOnSuccess();
                    } catch (Exception e) {
                        Log.e("Peldelix Exception", e.getMessage(), e);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication c) {
                    callObserversOnFailure();
                }
            });
            communicator.submit(communicationUsers);
        }
    }
}
