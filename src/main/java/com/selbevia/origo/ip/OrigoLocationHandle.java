/*
 * Contract for a location handle that can be started, stopped and checked.
 */
package com.selbevia.origo.ip;

public interface OrigoLocationHandle {
    void stop();

    boolean isActive();

    void start();

    void stopUpdates();
}
