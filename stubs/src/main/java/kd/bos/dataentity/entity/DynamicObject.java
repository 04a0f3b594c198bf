package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.MemoryStore;

/**
 * 替身：业务平台的动态实体对象，即某个实体的一条记录。
 * 引用字段保存被引用记录的ID（String 或 long），按实体元数据读取被引用的记录；分录字段是一组行。
 */
public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this(entityName, MemoryStore.metadata(entityName));
    }

    DynamicObject(String entityName, Map<String, Object> type) {
        this.entityName = entityName;
        this.type = type;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value == null || "".equals(value) ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        Object value = values.get(name);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    /** 按元数据读取引用字段指向的记录，未设置或不存在时为 null */
    public DynamicObject getDynamicObject(String name) {
        // Each call looks up the referenced record by its stored ID and returns a new copy from
        // MemoryStore, so edits to the returned object are lost; the platform's DynamicObject
        // returns the referenced object it holds.
        return MemoryStore.find((String) type.get(name), values.get(name));
    }

    /** 分录：首次读取时建立空集合 */
    @SuppressWarnings("unchecked")
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection((Map<String, Object>) type.get(name));
            set(name, rows);
        }
        return rows;
    }

    /** 替身存储用：深拷贝一份（分录行一并拷贝） */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName, type);
        values.forEach((name, value) -> copy.values.put(name,
                value instanceof DynamicObjectCollection ? ((DynamicObjectCollection) value).copy() : value));
        return copy;
    }
}
