package com.assaabloy.seos.access;

/** What a session with the key's secure applet is opened with. */
public class SessionParameters {
}
