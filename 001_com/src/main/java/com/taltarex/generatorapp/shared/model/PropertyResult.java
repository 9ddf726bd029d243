package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class PropertyResult extends ListResult<Property> {

    private static final long serialVersionUID = 1L;

    public PropertyResult() {
    }

    public PropertyResult(List<Property> res, long count) {
        super(res, count);
    }

    public PropertyResult(String message) {
        super(message);
    }
}
