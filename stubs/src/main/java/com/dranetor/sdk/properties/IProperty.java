// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.properties;

/**
 * One property of a bag.
 */
public interface IProperty {

    /**
     * @return the value; for a container, the bag itself
     */
    Object getValue();

    /**
     * @param value the new value
     */
    void setValue(Object value);

    /**
     * @return the property id
     */
    Integer getID();

    /**
     * @return whether the property is a bag (and so an IProperties)
     */
    boolean isContainer();
}
