package kd.bos.algo;

import java.util.Map;

/**
 * 替身：数据集中的一行，按查询时选择的属性路径取值。
 */
public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Only getString is offered here; the platform's Row also has typed getters such as getLong
     * and getDate.
     */
    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }
}
