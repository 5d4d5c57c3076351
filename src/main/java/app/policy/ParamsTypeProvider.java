/*
 * Supplies one ACEPublicStaticConfig$ACEParamsType value through getType.
 */
package app.policy;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEParamsType;

public interface ParamsTypeProvider {
    ACEPublicStaticConfig$ACEParamsType getType();
}
