/*
 * Declares a final class that has no fields, methods or behaviour.
 */
package com.cyvirio.android.acetm.common.internal;

public final class EmptyMarker {}
