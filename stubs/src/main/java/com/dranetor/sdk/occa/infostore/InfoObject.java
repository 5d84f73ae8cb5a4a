// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.businessobjects.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;
import com.dranetor.sdk.plugin.desktop.shortcut.IShortcut;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.PropertyBag;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * An object of the stand-in server: its accessors read and write its
 * properties. Its class, chosen by its SI_PROGID, carries the interface of
 * its kind; documents and other content take categories.
 */
public class InfoObject implements IInfoObject {

    private static final List PLAIN_KINDS = Arrays.asList(new String[] {
        "CrystalEnterprise.Folder", "CrystalEnterprise.FavoritesFolder", "CrystalEnterprise.Category",
        "CrystalEnterprise.PersonalCategory", "CrystalEnterprise.System"});

    private PropertyBag m_properties;

    // the object of the kind that the properties' SI_PROGID names
    static InfoObject create(PropertyBag properties) {
        Object kind = properties.get(CePropertyID.SI_PROGID);
        InfoObject object;
        if ("CrystalEnterprise.Hyperlink".equals(kind)) {
            object = new Hyperlink();
        } else if ("CrystalEnterprise.Publication".equals(kind)) {
            object = new Publication();
        } else if ("CrystalEnterprise.Shortcut".equals(kind)) {
            object = new Shortcut();
        } else if ("CrystalEnterprise.User".equals(kind)) {
            object = new User();
        } else if ("CrystalEnterprise.Managed".equals(kind)) {
            object = new DestinationPlugin();
        } else if (PLAIN_KINDS.contains(kind)) {
            object = new InfoObject();
        } else {
            object = new Document();
        }
        object.m_properties = properties;
        return object;
    }

    public int getID() {
        return intValue(CePropertyID.SI_ID);
    }

    public String getTitle() {
        return (String) m_properties.get(CePropertyID.SI_NAME);
    }

    public void setTitle(String title) {
        m_properties.setProperty(CePropertyID.SI_NAME, title);
    }

    public String getDescription() {
        String description = (String) m_properties.get("SI_DESCRIPTION");
        return (description == null) ? "" : description;
    }

    public void setDescription(String description) {
        m_properties.setProperty("SI_DESCRIPTION", description);
    }

    public void setKeyword(String keyword) {
        m_properties.setProperty("SI_KEYWORD", keyword);
    }

    public int getParentID() {
        return intValue(CePropertyID.SI_PARENTID);
    }

    public void setParentID(int parentID) {
        m_properties.setProperty(CePropertyID.SI_PARENTID, Integer.valueOf(parentID));
    }

    public String getProgID() {
        return (String) m_properties.get(CePropertyID.SI_PROGID);
    }

    public String getCUID() {
        return (String) m_properties.get(CePropertyID.SI_CUID);
    }

    public IProperties properties() {
        return m_properties;
    }

    public ISchedulingInfo getSchedulingInfo() {
        return new InfoViews.SchedulingInfo(m_properties.bag("SI_SCHEDULEINFO"));
    }

    public IProcessingInfo getProcessingInfo() {
        return new InfoViews.SchedulingInfo(m_properties.bag("SI_PROCESSINFO"));
    }

    public ISecurityInfo getSecurityInfo() {
        return new InfoViews.Security(m_properties.bag("SI_SECURITYINFO"), 0, 0);
    }

    public IFiles getFiles() {
        return new InfoViews.Files(m_properties.bag("SI_FILES"));
    }

    int intValue(Object key) {
        Integer value = (Integer) m_properties.get(key);
        return (value == null) ? 0 : value.intValue();
    }

    // the live Set of category ids stored under the name
    Set categories(String name) {
        Set ids = (Set) m_properties.get(name);
        if (ids == null) {
            ids = new TreeSet();
            m_properties.setProperty(name, ids);
        }
        return ids;
    }

    /**
     * A document or other content, which takes categories.
     */
    static class Document extends InfoObject implements ICategoryContent {

        public Set getCorporateCategories() {
            return categories("SI_CORPORATE_CATEGORIES");
        }

        public Set getPersonalCategories() {
            return categories("SI_PERSONAL_CATEGORIES");
        }
    }

    /**
     * A hyperlink: its URL is SI_URL.
     */
    static class Hyperlink extends Document implements IHyperlink {

        public void setHyperlink(String url) {
            properties().setProperty("SI_URL", url);
        }
    }

    /**
     * A publication: its output format is SI_OUTPUT_FORMAT.
     */
    static class Publication extends Document implements IPublication {

        public void setOutputFormat(int format) {
            properties().setProperty("SI_OUTPUT_FORMAT", Integer.valueOf(format));
        }
    }

    /**
     * A shortcut: its target is SI_ALIAS_TARGETID.
     */
    static class Shortcut extends InfoObject implements IShortcut {

        public int getTargetID() {
            return intValue("SI_ALIAS_TARGETID");
        }

        public void setTargetID(int targetID) {
            properties().setProperty("SI_ALIAS_TARGETID", Integer.valueOf(targetID));
        }
    }

    /**
     * A user: SI_USERFULLNAME, SI_NEW_PASSWORD and SI_FORCE_PASSWORD_CHANGE.
     */
    static class User extends InfoObject implements IUser {

        public void setFullName(String fullName) {
            properties().setProperty("SI_USERFULLNAME", fullName);
        }

        public void setNewPassword(String password) {
            properties().setProperty("SI_NEW_PASSWORD", password);
        }

        public void setPasswordToChangeAtNextLogon(boolean mustChange) {
            properties().setProperty("SI_FORCE_PASSWORD_CHANGE", Boolean.valueOf(mustChange));
        }
    }

    /**
     * A destination plug-in: its schedule options are its SI_DEST_SCHEDULEOPTIONS bag.
     */
    static class DestinationPlugin extends InfoObject implements IDestinationPlugin {

        public Object getScheduleOptions() {
            return new InfoViews.ManagedOptions(((PropertyBag) properties()).bag("SI_DEST_SCHEDULEOPTIONS"));
        }
    }
}
