package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

/**
 * Operation with no notification; notify defaults to true and is changed through setNotify.
 * Fetches every save slot of the user for the current game; the raw response, whose data maps
 * slot ids to saved strings, is kept in communication for observers to read.
 */
public class GetSaves extends Operation {
    public Communication communication;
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
        // "all" beside the slots, as games/<game>/saves alone reads the last save.
        PeldelixCommunication communication = new PeldelixCommunication("games/" + Session.getInstance().get(Session.Entity.Type.GAME) + "/saves/all");
        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication _communication) {
                GetSaves.this.communication = _communication;
                callObserversOnSuccess();
            }

            @Override
            protected void onFailure(Communication c) {
                callObserversOnFailure();
            }
        });
        communicator.submit(communication);
    }
}
