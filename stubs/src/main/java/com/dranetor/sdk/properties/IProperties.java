// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.properties;

import java.util.Map;

/**
 * A property bag: IProperty entries keyed by Integer property id. Every
 * member that takes a key takes a property name or its id; get gives the
 * property's value.
 */
public interface IProperties extends Map {

    /**
     * @param key a property name (a dotted name reads inside bags) or id
     * @return the property, or null if the bag has none
     */
    IProperty getProperty(Object key);

    /**
     * Sets a property, adding it if the bag has none.
     *
     * @param key a property name or id
     * @param value its value; a bag is stored as that bag
     */
    void setProperty(Object key, Object value);
}
