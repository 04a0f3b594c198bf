package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

/**
 * 替身：业务平台的查询条件。属性可经引用字段取路径（如 "main_task.id"），支持 =、!=、>、<=、in，and 连接的条件须同时满足。
 * ID、数字与日期按数值比较，无论保存为 String 还是 long；未设置的值不等于任何值。
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * Only and-joined conditions exist in this stub; the platform's QFilter also offers or.
     */
    public QFilter and(String property, String cp, Object value) {
        nests.add(new QFilter(property, cp, value));
        return this;
    }

    public boolean test(DynamicObject object) {
        Object actual = MemoryStore.resolve(object, property);
        boolean result;
        switch (cp) {
            case "=":
                result = equal(actual, value);
                break;
            case "!=":
                result = !equal(actual, value);
                break;
            case ">":
                result = actual != null && value != null && compare(actual, value) > 0;
                break;
            case "<=":
                result = actual != null && value != null && compare(actual, value) <= 0;
                break;
            case "in":
                result = ((Collection<?>) value).stream().anyMatch(item -> equal(actual, item));
                break;
            // Any other comparison, such as >=, <, like or is null, throws
            // IllegalArgumentException in this stub, whereas the platform's QFilter supports
            // those.
            default:
                throw new IllegalArgumentException("不支持的比较符：" + cp);
        }
        return result && nests.stream().allMatch(filter -> filter.test(object));
    }

    private static boolean equal(Object a, Object b) {
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    /** 两边都能读作数值（数字、数字字符串、日期）时按数值比较，否则按字符串比较 */
    public static int compare(Object a, Object b) {
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        return x != null && y != null ? x.compareTo(y) : a.toString().compareTo(b.toString());
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
