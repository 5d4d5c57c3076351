package com.telmeno.naosdk.api;

/**
 * A sensor made by ISensorProxyFactory and driven by the engine.
 */
public abstract class ISensorProxy {
    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract void reset();

    public abstract boolean isActive();

    public abstract boolean isRunning();

    public abstract void setConfigParam(SensorConfigParam param);

    public abstract void setPowerMode(TSENSORPOWERMODE mode);
}
