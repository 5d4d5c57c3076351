package app.policy;

public interface ParamsSource extends ItemParams {

    String getChannel();
    String getVersion();
    String getSessionId();
}
