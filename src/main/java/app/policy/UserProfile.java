package app.policy;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEMaritalStatus;

public interface UserProfile extends BaseParams {

    /**
     * Return the user's age.
     */
    Integer getUserAge();

    /**
     * Return user's gender
     */
    ACEPublicStaticConfig$ACEGender getUserGender();

    /**
     * Return user's marital status
     */
    ACEPublicStaticConfig$ACEMaritalStatus getUserMaritalStatus();
}
