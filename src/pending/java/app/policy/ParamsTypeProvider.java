package app.policy;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

/**
 * Reports which ACEParamsType a params object carries.
 */
public interface ParamsTypeProvider {
    ACEPublicStaticConfig.ACEParamsType getParamsType();
}
