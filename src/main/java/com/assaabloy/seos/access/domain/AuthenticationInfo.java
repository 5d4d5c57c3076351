package com.assaabloy.seos.access.domain;

/** What the last reader authentication of a key reported. */
public class AuthenticationInfo {
}
