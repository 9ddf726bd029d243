package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class PropertyValueGroupResult extends ListResult<PropertyValueGroup> {

    private static final long serialVersionUID = 1L;

    public PropertyValueGroupResult() {
    }

    public PropertyValueGroupResult(List<PropertyValueGroup> res, long count) {
        super(res, count);
    }

    public PropertyValueGroupResult(String message) {
        super(message);
    }
}
