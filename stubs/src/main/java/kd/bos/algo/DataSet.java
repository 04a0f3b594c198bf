package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

/**
 * 替身：业务平台查询得到的数据集，可逐行遍历。
 */
public class DataSet implements Iterable<Row> {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call gives a fresh iterator, so the rows can be walked repeatedly here; the
        // platform's DataSet can be iterated only once.
        return rows.iterator();
    }

    public void close() {
        rows.clear();
    }
}
