package com.taltarex.generatorapp.server.obf.jdbc;

import java.util.List;

/**
 * One page of rows that a DAO read, with the count of all rows that match.
 */
public class QueryResult<T> {
    private final List<T> list;
    private final long count;

    public QueryResult(final List<T> list, final long count) {
        this.list = list;
        this.count = count;
    }

    public List<T> getList() {
        return list;
    }

    public long getCount() {
        return count;
    }
}
