package app.policy;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig$ACEMaritalStatus;

public interface UserProfile extends BaseParams {

    /**
     * Return the user's age.
     */
    Integer getAge();

    /**
     * Return user's gender
     */
    ACEPublicStaticConfig$ACEGender getGender();

    /**
     * Return user's marital status
     */
    ACEPublicStaticConfig$ACEMaritalStatus getMaritalStatus();
}
