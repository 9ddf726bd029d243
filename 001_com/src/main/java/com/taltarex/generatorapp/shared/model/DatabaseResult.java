package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class DatabaseResult extends ListResult<Database> {

    private static final long serialVersionUID = 1L;

    public DatabaseResult() {
    }

    public DatabaseResult(List<Database> res, long count) {
        super(res, count);
    }

    public DatabaseResult(String message) {
        super(message);
    }
}
