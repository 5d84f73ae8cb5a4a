// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.PropertyBag;

import java.io.File;

/**
 * The stand-in server's views of an object's bags: what a view sets is in
 * the object's properties, and stored with it on commit.
 */
class InfoViews {

    private InfoViews() {
    }

    /**
     * Scheduling info over SI_SCHEDULEINFO (flags SI_SCHEDULE_FLAGS,
     * destinations SI_DESTINATIONS); also processing info over SI_PROCESSINFO.
     */
    static class SchedulingInfo implements ISchedulingInfo, IProcessingInfo {

        private PropertyBag m_bag;

        SchedulingInfo(PropertyBag bag) {
            m_bag = bag;
        }

        public void setFlags(int flags) {
            m_bag.setProperty("SI_SCHEDULE_FLAGS", Integer.valueOf(flags));
        }

        public IDestinations getDestinations() {
            return new Destinations(m_bag.bag("SI_DESTINATIONS"));
        }

        public IProperties properties() {
            return m_bag;
        }
    }

    /**
     * Destinations over SI_DESTINATIONS: SI_TOTAL of them, SI_DESTINATION1 on, and SI_CLEANUP.
     */
    static class Destinations implements IDestinations {

        private PropertyBag m_bag;

        Destinations(PropertyBag bag) {
            m_bag = bag;
        }

        public IDestination add(String progID) {
            Integer total = (Integer) m_bag.get("SI_TOTAL");
            int n = (total == null) ? 1 : total.intValue() + 1;
            m_bag.setProperty("SI_TOTAL", Integer.valueOf(n));
            PropertyBag destination = m_bag.bag("SI_DESTINATION" + n);
            destination.setProperty(CePropertyID.SI_PROGID, progID);
            destination.bag("SI_DEST_SCHEDULEOPTIONS");
            return new Destination(destination);
        }

        public IDestination get(int index) {
            return new Destination(m_bag.bag("SI_DESTINATION" + (index + 1)));
        }

        public void setCleanup(boolean cleanup) {
            m_bag.setProperty("SI_CLEANUP", Boolean.valueOf(cleanup));
        }
    }

    /**
     * A destination: its options are its SI_DEST_SCHEDULEOPTIONS bag.
     */
    static class Destination implements IDestination {

        private PropertyBag m_bag;

        Destination(PropertyBag bag) {
            m_bag = bag;
        }

        public void copyToPlugin(IDestinationPlugin plugin) {
            plugin.properties().setProperty("SI_DEST_SCHEDULEOPTIONS", m_bag.bag("SI_DEST_SCHEDULEOPTIONS").copy());
        }

        public void setFromPlugin(IDestinationPlugin plugin) {
            PropertyBag options = ((PropertyBag) plugin.properties()).bag("SI_DEST_SCHEDULEOPTIONS");
            m_bag.setProperty("SI_DEST_SCHEDULEOPTIONS", options.copy());
        }
    }

    /**
     * The managed destination's options: SI_CREATE_NEW_OBJECT, SI_INSTANCE_AS_PARENT.
     */
    static class ManagedOptions implements IManagedOptions {

        private PropertyBag m_bag;

        ManagedOptions(PropertyBag bag) {
            m_bag = bag;
        }

        public void setCreateNewObject(boolean createNew) {
            m_bag.setProperty("SI_CREATE_NEW_OBJECT", Boolean.valueOf(createNew));
        }

        public void setInstanceAsParent(boolean instanceAsParent) {
            m_bag.setProperty("SI_INSTANCE_AS_PARENT", Boolean.valueOf(instanceAsParent));
        }
    }

    /**
     * Security over SI_SECURITYINFO: right r of principal p is granted when
     * SI_PRINCIPAL<p>.SI_RIGHT<r> is true. One class serves the info, the
     * principal, its rights and one right.
     */
    static class Security implements ISecurityInfo, ISecurityPrincipal, ISecurityRights, ISecurityRight {

        private PropertyBag m_bag;
        private int m_principalID;
        private int m_rightID;

        Security(PropertyBag bag, int principalID, int rightID) {
            m_bag = bag;
            m_principalID = principalID;
            m_rightID = rightID;
        }

        public ISecurityPrincipal getAnyPrincipal(int principalID) {
            return new Security(m_bag, principalID, 0);
        }

        public ISecurityRights getRights() {
            return this;
        }

        public ISecurityRight get(int rightID) {
            return new Security(m_bag, m_principalID, rightID);
        }

        public boolean isGranted() {
            return Boolean.TRUE.equals(m_bag.get("SI_PRINCIPAL" + m_principalID + ".SI_RIGHT" + m_rightID));
        }
    }

    /**
     * Files over SI_FILES: each file's bytes under its name.
     */
    static class Files implements IFiles {

        private PropertyBag m_bag;

        Files(PropertyBag bag) {
            m_bag = bag;
        }

        public void addFile(String localFileName, String mimeType, String encoding, String destFileName,
                            Object attributes, boolean compress) throws SDKException {
            try {
                m_bag.setProperty(destFileName, java.nio.file.Files.readAllBytes(new File(localFileName).toPath()));
            } catch (Exception e) {
                throw new SDKException.Unexpected(e);
            }
        }
    }
}
