package com.taltarex.generatorapp.shared.model;

// Stored and sent by ordinal: keep the order.
public enum DatabaseTypesObject {
    MYSQL,
    H2,
    SQLite
}
