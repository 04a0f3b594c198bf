package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 替身：业务平台的分录集合，一条记录下的多行。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final Map<String, Object> rowType;

    public DynamicObjectCollection(Map<String, Object> rowType) {
        this.rowType = rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null, rowType);
        add(row);
        return row;
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(rowType);
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
