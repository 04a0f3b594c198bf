package kd.bos.orm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 替身：业务平台的数据库。所有实体的记录保存在内存中，启动时从 stubs/data 下的 JSON 数据文件装入；
 * 实体之间的引用与分录取自主工程的实体元数据 entity-metadata.json。
 */
public final class MemoryStore {
    private static final Map<String, Object> METADATA = readMetadata();
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long lastId;

    private MemoryStore() {
    }

    private static Map<String, Object> readMetadata() {
        try (InputStream in = MemoryStore.class.getResourceAsStream("/entity-metadata.json")) {
            return in == null ? new HashMap<>() : JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 实体的字段元数据：字段名 -> 引用的实体名，或分录行的字段元数据 */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> metadata(String entityName) {
        return (Map<String, Object>) METADATA.getOrDefault(entityName, Collections.emptyMap());
    }

    /** 清空并从数据文件装入：{实体名: [记录, ...]} */
    public static synchronized void fill(String dataFile) {
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TABLES.clear();
        lastId = 0;
        data.forEach((entityName, records) -> {
            for (Object record : (JSONArray) records) {
                DynamicObject object = new DynamicObject(entityName);
                ((JSONObject) record).forEach(object::set);
                Long id = toId(object.get("id"));
                lastId = Math.max(lastId, id == null ? 0 : id);
                save(object);
            }
        });
    }

    /** 按ID取一条记录的拷贝；ID 为空、非数字或记录不存在时为 null */
    public static synchronized DynamicObject find(String entityName, Object id) {
        Long key = toId(id);
        DynamicObject object = entityName == null || key == null ? null : table(entityName).get(key);
        return object == null ? null : object.copy();
    }

    /** 按条件（全部满足）查询记录的拷贝，orderBy 形如 "a desc, b"，top 小于等于 0 表示不限 */
    public static synchronized List<DynamicObject> query(String entityName, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = table(entityName).values().stream()
                .filter(object -> matches(object, filters))
                .map(DynamicObject::copy)
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(object -> resolve(object, parts[0]),
                        Comparator.nullsFirst(QFilter::compare));
                next = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            result.sort(order);
        }
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** 新记录分配ID；以对象的全部字段写入整条记录，如同平台保存一条记录 */
    public static synchronized void save(DynamicObject object) {
        Long id = toId(object.get("id"));
        if (id == null) {
            id = ++lastId;
            object.set("id", id);
        }
        table(object.getEntityName()).put(id, object.copy());
    }

    public static synchronized void delete(String entityName, QFilter[] filters) {
        table(entityName).values().removeIf(object -> matches(object, filters));
    }

    /** 读取属性路径的值，如 "main_task.id"、"skill.type"：逐段经引用字段找到被引用的记录 */
    public static Object resolve(DynamicObject object, String path) {
        String[] parts = path.trim().split("\\.");
        for (int i = 0; i < parts.length - 1 && object != null; i++) {
            object = object.getDynamicObject(parts[i]);
        }
        return object == null ? null : object.get(parts[parts.length - 1]);
    }

    private static boolean matches(DynamicObject object, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(object));
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    private static Long toId(Object id) {
        try {
            return id == null ? null : Long.valueOf(id.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
