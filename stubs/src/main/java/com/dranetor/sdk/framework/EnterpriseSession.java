// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.PropertyBag;

/**
 * A session on the stand-in server, logged in as the given user. Its system
 * information turns no capability (SI_CAN_*) on and names a product that is
 * not a CR Server; a caller may set its properties.
 */
public class EnterpriseSession implements IEnterpriseSession, IUserInfo {

    // the stand-in server is no CR Server (whose product id is 48150)
    private static final Integer PRODUCT_ID = Integer.valueOf(0);

    private int m_userID;
    private PropertyBag m_systemInfo = new PropertyBag();

    /**
     * @param userID the id of the user the session is logged in as
     */
    public EnterpriseSession(int userID) {
        m_userID = userID;
        m_systemInfo.setProperty(CePropertyID.SI_PRODUCT_DESCRIPTION, PRODUCT_ID);
    }

    public IProperties getSystemInfoProperties() {
        return m_systemInfo;
    }

    public IUserInfo getUserInfo() {
        return this;
    }

    public int getUserID() {
        return m_userID;
    }
}
