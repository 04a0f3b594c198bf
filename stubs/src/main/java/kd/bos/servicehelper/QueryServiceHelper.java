package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * 替身：业务平台的查询服务，按选择的属性路径（如 "skill.id, skill.type"）从内存数据库取出行。
 */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        List<Row> rows = MemoryStore.query(entityName, filters, orderBy, 0).stream()
                .map(object -> {
                    Map<String, Object> values = new HashMap<>();
                    // Aliases like "path as name", which platform queries accept, are not split
                    // here and read as null.
                    Arrays.stream(selectFields.split(","))
                            .forEach(field -> values.put(field.trim(), MemoryStore.resolve(object, field)));
                    return new Row(values);
                })
                .collect(Collectors.toList());
        return new DataSet(rows);
    }
}
