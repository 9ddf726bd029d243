package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class TableResult extends ListResult<Table> {

    private static final long serialVersionUID = 1L;

    public TableResult() {
    }

    public TableResult(List<Table> res, long count) {
        super(res, count);
    }

    public TableResult(String message) {
        super(message);
    }
}
