/*
 * Holds shared SDK state as public mutable fields: initialization and enabled flags, the host
 * Application, the SDK key and helper objects. The nested ResultCode enum supplies the numeric
 * codes that JsonHelper writes into result and failure JSON. Success is 200, and every other code
 * lies between 1000 and 1023.
 */
package com.cyvirio.ace.common.config;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cyvirio.android.acetm.common.internal.EventParamFormatter;
import com.cyvirio.android.acetm.common.internal.ExecutorProvider;
import com.cyvirio.android.acetm.common.internal.PolicyHandler;

public abstract class SdkConfig {

    @NonNull
    public static final String userAgent = System.getProperty("http.agent", "");

    public boolean initialized;
    public boolean enabled;
    @NonNull
    public Application application;
    @NonNull
    public String sdkKey;
    public EventParamFormatter options;
    public PolicyHandler deviceInfo;

    public ExecutorProvider executor;

    public enum ResultCode {
        Success(200),
        AlreadyInitialized(1000),
        ExecutorNotInitAtPolicy(1001),
        ExecutorWasShutdownedAtPolicy(1002),
        ExecutorWasTerminatedAtPolicy(1003),
        OccurredExceptionAtPolicy(1004),
        FailAfterRequest(1005),
        DoNotImplement_to_IACEParameterUtil(1006),
        DoNotFindMethod(1007),
        DoNotGetSDKVersion(1008),
        NeedToCheckService(1009),
        NeedToCheckAceConfiguration(1010),
        DoNotImplement_to_IACECommonAPI(1011),
        DisableSDKOrDoNotImplementAPI(1012),
        GetQueueManagerFactoryIsNull(1013),
        DoNotFindKeyword(1014),
        ParamsIsNull(1015),
        ProductParamIsNull(1016),
        FailLogObjectIsNull(1017),
        NotContainParamsKey(1018),
        NotConnectToTheInternet(1019),
        URLParamIsNull(1020),
        ResponseParamIsNull(1021),
        FailResponseHeaderToMapType(1022),
        NeitherDeeplinkAndPush(1023);

        /**
         * Written into the JSON "code" field by JsonHelper's result and failure builders.
         */
        private int code;

        ResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
