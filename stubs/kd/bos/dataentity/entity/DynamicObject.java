// Stand-in for the host platform's DynamicObject: one row of a DynamicObjectType, its values by property name.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements Serializable {

    private final DynamicObjectType dynamicObjectType;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }
}
