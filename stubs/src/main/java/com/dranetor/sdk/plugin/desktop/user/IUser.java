// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.plugin.desktop.user;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/**
 * A user; its title is the user name.
 */
public interface IUser extends IInfoObject {

    /** @param fullName the user's full name */
    void setFullName(String fullName);

    /** @param password the user's new password */
    void setNewPassword(String password);

    /** @param mustChange whether the password must change at next logon */
    void setPasswordToChangeAtNextLogon(boolean mustChange);
}
