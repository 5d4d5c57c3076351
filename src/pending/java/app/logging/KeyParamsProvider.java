package app.logging;

import java.security.SecureRandom;

public interface KeyParamsProvider {
    b9.g_2 createParams();
    void setParams(b9.g_2 params);
    b9.m_2 generateKey(SecureRandom random);
}
