package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class PropertyValueResult extends ListResult<PropertyValue> {

    private static final long serialVersionUID = 1L;

    public PropertyValueResult() {
    }

    public PropertyValueResult(List<PropertyValue> res, long count) {
        super(res, count);
    }

    public PropertyValueResult(String message) {
        super(message);
    }
}
