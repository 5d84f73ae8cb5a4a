// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

/**
 * An object of the server; its accessors read and write its properties.
 */
public interface IInfoObject {

    /** @return SI_ID */
    int getID();

    /** @return SI_NAME */
    String getTitle();

    /** @param title the new SI_NAME */
    void setTitle(String title);

    /** @return SI_DESCRIPTION, empty when the object has none */
    String getDescription();

    /** @param description the new SI_DESCRIPTION */
    void setDescription(String description);

    /** @param keyword the new SI_KEYWORD */
    void setKeyword(String keyword);

    /** @return SI_PARENTID */
    int getParentID();

    /** @param parentID the new SI_PARENTID */
    void setParentID(int parentID);

    /** @return SI_PROGID, the kind of object */
    String getProgID() throws SDKException;

    /** @return SI_CUID */
    String getCUID();

    /** @return all the object's properties */
    IProperties properties();

    /** @return a view of the SI_SCHEDULEINFO bag */
    ISchedulingInfo getSchedulingInfo();

    /** @return a view of the SI_PROCESSINFO bag */
    IProcessingInfo getProcessingInfo();

    /** @return the rights of principals on the object */
    ISecurityInfo getSecurityInfo();

    /** @return the files kept with the object */
    IFiles getFiles();
}
