/*
 * Reads one of the user's saved games, or the last save, and keeps the raw response in
 * communication for observers. A request is sent at once when a user is signed in or when notify
 * is false; otherwise a save notification offers sign-in. If the notification runs its full time
 * without a click, observers get failure. A click opens an Authenticate screen, and when that
 * screen closes, execute runs again if a user is now signed in, which then takes the request
 * branch, or reports failure if not.
 */
package com.peldelix.sdk.operations;

import android.content.Context;
import android.view.View;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.strings.StringsResource;

import java.util.Timer;
import java.util.TimerTask;

public class GetSave extends Operation {
    public String id;
    /**
     * Raw response of the last request, set for success and error answers alike so observers can
     * read its body or code.
     */
    public Communication communication;
    /**
     * When false, the request is sent even without a signed-in user instead of prompting for
     * sign-in first.
     */
    public boolean notify = true;
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    @Override
    public void notify(NotificationManager manager) {
        // Nothing to notify about.
    }

    @Override
    public void execute() {
        final Session session = Session.getInstance();
        if(session.has(Session.Entity.Type.USER) || !notify) {
            //Get the user's save for this game: the slot id, or with no id the last save.
            PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME) + "/saves" + (id.length() > 0 ? "/" + id : ""));
            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication _communication) {
                    GetSave.this.communication = _communication;
                    // An error answer (such as no user signed in) is a failure, not a save.
                    if (_communication.getResponseCode() == 200) {
                        callObserversOnSuccess();
                    } else {
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication c) {
                    callObserversOnFailure();
                }
            });
            communicator.submit(communication);
        } else {
                final SaveNotification saveNotification = new SaveNotification(StringsResource.getInstance().get("SaveGameNotificationTitle"),
                        StringsResource.getInstance().get("SaveGameNotificationMessage"), StringsResource.getInstance().get("Login"));
                // The task runs once, and cancelling the timer inside it ends the timer's thread
                // after the failure is reported.
                final Timer timer = new Timer();
                saveNotification.setOnStartListener(new Notification.OnStartListener() {
                    @Override
                    public void onStart() {
                        // The delay counts from the notification's start callback rather than from
                        // its creation.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                callObserversOnFailure();
                            }
                        }, Notification.TOTAL_NOTIFICATION_DURATION);
                    }
                });
                saveNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelled first so the timeout cannot report failure while the user is
                        // signing in.
                        timer.cancel();
                        
                        Context context = Layer.getInstance().getContext();
                        FloatingScreen floatingScreen = new FloatingScreen(context);
                        Authenticate authenticate = new Authenticate(context, "? this string got lost during merge ?");
                        floatingScreen.addContentView(authenticate);
                        floatingScreen.setOnCloseListener(new Screen.OnCloseListener() {
                            @Override
                            public void onClose() {
                                // Calling execute again re-checks the session, so a successful
                                // sign-in leads to the request branch and observers get the
                                // outcome of that read.
                                if (!session.has(Session.Entity.Type.USER)) {
                                    callObserversOnFailure();
                                } else {
                                    execute();
                                }
                            }
                        });
                        Layer.getInstance().addFloatingScreen(floatingScreen);
                    }
                });
                NotificationManager.getInstance().add(saveNotification);
        }
    }
}
