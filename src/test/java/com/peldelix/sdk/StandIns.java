package com.peldelix.sdk;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubs.ads.AdNetwork;
import stubs.chat.ChatServer;
import stubs.server.GameServer;

/**
 * Starts the stand-in servers before the first test, so that every setting points at this machine
 * before any SDK class reads it (surefire's listener). Tests talk to them over HTTP only.
 */
public class StandIns extends RunListener {
    @Override
    public void testRunStarted(Description pDescription) throws Exception {
        GameServer.start();
        AdNetwork.start();
        ChatServer.start();
    }
}
