/*
 * Implements UserProfile for the login screen with fixed placeholder answers: unknown marital
 * status and gender, age 0, params type Login, and the Korean screen title as event name.
 * getContext hands back the login activity itself. getUserId returns whatever pageName the
 * constructor received, so the caller decides what is reported as the user id.
 */
package app.ui;

import android.content.Context;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEMaritalStatus;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEParamsType;
import com.fenletia.officealive.LoginActivity;

import app.policy.UserProfile;

public final class AceLoginConfig implements UserProfile {
    public final LoginActivity activity;
    public final String pageName;
    public final String title = "로그인 화면";
    public AceLoginConfig(LoginActivity activity, String pageName) {
        this.activity = activity;
        this.pageName = pageName;
    }
    @Override public Context getContext() { return activity; }
    /**
     * Always Unknown, just as getUserGender is, so no real profile data leaves this class.
     */
    @Override public ACEPublicStaticConfig$ACEMaritalStatus getUserMaritalStatus() {
        return ACEPublicStaticConfig$ACEMaritalStatus.Unknown;
    }
    @Override public Integer getUserAge() { return 0; }
    @Override public ACEPublicStaticConfig$ACEGender getUserGender() {
        return ACEPublicStaticConfig$ACEGender.Unknown;
    }
    /**
     * getUserId returns the id passed in, and getEventName returns the fixed screen title.
     * Neither is order data.
     */
    @Override public String getUserId() { return pageName; }
    /**
     * The Login params type ties every value here to the login screen, whichever pageName was
     * passed in.
     */
    @Override public ACEPublicStaticConfig$ACEParamsType getType() {
        return ACEPublicStaticConfig$ACEParamsType.Login;
    }
    @Override public String getEventName() { return title; }
}
