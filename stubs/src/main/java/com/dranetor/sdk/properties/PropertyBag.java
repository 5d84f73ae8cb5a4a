// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.properties;

import com.dranetor.sdk.occa.infostore.CePropertyID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's property bag: IProperty entries keyed by Integer id,
 * in the order they were added. A key may be given as a name (see
 * CePropertyID.nameToID) or as an id. A bag stored in another bag is itself
 * the property: its value is the bag.
 */
public class PropertyBag extends LinkedHashMap implements IProperties, IProperty {

    private Integer m_id;

    /**
     * @param key a name, a dotted name (read inside the bags it names) or an id
     * @return the property, or null
     */
    public IProperty getProperty(Object key) {
        IProperty prop = (IProperty) super.get(toID(key));
        int dot = (key instanceof String) ? ((String) key).indexOf('.') : -1;
        if (prop == null && dot > 0) {
            IProperty outer = getProperty(((String) key).substring(0, dot));
            if (outer instanceof IProperties) {
                prop = ((IProperties) outer).getProperty(((String) key).substring(dot + 1));
            }
        }
        return prop;
    }

    /**
     * @param key a name or an id
     * @param value the value; a PropertyBag is stored as that bag
     */
    public void setProperty(Object key, Object value) {
        Integer id = toID(key);
        Object prop = super.get(id);
        if (value instanceof PropertyBag) {
            ((PropertyBag) value).m_id = id;
            super.put(id, value);
        } else if (prop instanceof Property) {
            ((Property) prop).setValue(value);
        } else {
            super.put(id, new Property(id, value));
        }
    }

    /**
     * @param key a name or an id
     * @return the value of the property, or null
     */
    public Object get(Object key) {
        IProperty prop = getProperty(key);
        return (prop == null) ? null : prop.getValue();
    }

    /**
     * @param key a name or an id
     * @return the property removed, or null
     */
    public Object remove(Object key) {
        return super.remove(toID(key));
    }

    /**
     * @param name a property name
     * @return the bag stored under that name, added empty if there is none
     */
    public PropertyBag bag(String name) {
        Object prop = super.get(toID(name));
        if (!(prop instanceof PropertyBag)) {
            prop = new PropertyBag();
            setProperty(name, prop);
        }
        return (PropertyBag) prop;
    }

    /**
     * @return a deep copy of this bag
     */
    public PropertyBag copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (PropertyBag) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException("a property value cannot be copied", e);
        }
    }

    /**
     * @return this bag
     */
    public Object getValue() {
        return this;
    }

    /**
     * @param value a Map whose entries replace this bag's
     */
    public void setValue(Object value) {
        clear();
        putAll((Map) value);
    }

    public Integer getID() {
        return m_id;
    }

    public boolean isContainer() {
        return true;
    }

    private static Integer toID(Object key) {
        return (key instanceof Integer) ? (Integer) key : CePropertyID.nameToID((String) key);
    }

    /**
     * A property that holds a plain value.
     */
    private static class Property implements IProperty, Serializable {

        private Integer m_id;
        private Object m_value;

        Property(Integer id, Object value) {
            m_id = id;
            m_value = value;
        }

        public Object getValue() {
            return m_value;
        }

        public void setValue(Object value) {
            m_value = value;
        }

        public Integer getID() {
            return m_id;
        }

        public boolean isContainer() {
            return false;
        }
    }
}
