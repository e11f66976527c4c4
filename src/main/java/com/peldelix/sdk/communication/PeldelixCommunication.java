/*
 * Turns a CRUD Operation into the HTTP method and a relative path into the full API url, then lets
 * Communication send, cache and report it. A new instance defaults to READ, so it is a GET whose
 * 200 answers go into the Cache.
 */
package com.peldelix.sdk.communication;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;

/**
 * A communication with the Peldelix API at Peldelix.API + the relative path. Signed with the CAP
 * headers of the Session right before each send.
 */
public class PeldelixCommunication extends Communication {

    public enum Operation {
        CREATE,
        READ,
        UPDATE,
        DELETE
    }

    private final String relativePath;
    private Operation operation = Operation.READ;

    public PeldelixCommunication(String pRelativePath) {
        relativePath = pRelativePath;
    }

    public void setOperation(Operation pOperation) {
        operation = pOperation;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public String getUrl() {
        return Peldelix.API + relativePath;
    }

    @Override
    protected Method getMethod() {
        switch (operation) {
            case CREATE:
                return Method.POST;
            case UPDATE:
                return Method.PUT;
            case DELETE:
                return Method.DELETE;
            default:
                // READ lands here.
                return Method.GET;
        }
    }

    @Override
    protected void beforeSend() {
        // Runs at the start of each network send, before the headers are copied onto the
        // connection, and never for answers served from the Cache.
        Session.getInstance().signCommunication(this);
    }
}
