package com.taltarex.generatorapp.shared.model;

import java.util.List;

public class ReferenceResult extends ListResult<Reference> {

    private static final long serialVersionUID = 1L;

    public ReferenceResult() {
    }

    public ReferenceResult(List<Reference> res, long count) {
        super(res, count);
    }

    public ReferenceResult(String message) {
        super(message);
    }
}
