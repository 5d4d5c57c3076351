package com.assaabloy.seos.access;

/** A session with the key's secure applet, opened through the endpoint. */
public interface Session {
}
