package com.taltarex.generatorapp.shared.model;

// Stored and sent by ordinal, and the generators switch on the ordinal: keep the order.
public enum PropertyTypeObject {
    Bool,
    Int,
    Long,
    Double,
    String,
    Char,
    Text,
    Date,
    Image,
    File,
    ENUM,
    Time,
    DateTime,
    GPS_Location,
    HTML,
    URL,
    Binary,
    Document,
    Other;

    // Maps a java.sql.Types code; null when the type is not handled.
    public static PropertyTypeObject parse(int sqlType) {
        switch (sqlType) {
            case -7: // BIT
            case 16: // BOOLEAN
                return Bool;
            case -6: // TINYINT
            case 5: // SMALLINT
            case 4: // INTEGER
                return Int;
            case -5: // BIGINT
                return Long;
            case 2: // NUMERIC
            case 3: // DECIMAL
            case 6: // FLOAT
            case 7: // REAL
            case 8: // DOUBLE
                return Double;
            case 1: // CHAR
            case -15: // NCHAR
                return Char;
            case 12: // VARCHAR
            case -9: // NVARCHAR
                return String;
            case -1: // LONGVARCHAR
            case -16: // LONGNVARCHAR
            case 2005: // CLOB
            case 2011: // NCLOB
                return Text;
            case 91: // DATE
                return Date;
            case 92: // TIME
            case 2013: // TIME_WITH_TIMEZONE
                return Time;
            case 93: // TIMESTAMP
            case 2014: // TIMESTAMP_WITH_TIMEZONE
                return DateTime;
            case -2: // BINARY
            case -3: // VARBINARY
            case -4: // LONGVARBINARY
            case 2004: // BLOB
                return File;
            default:
                return null;
        }
    }

    public boolean is(PropertyTypeObject... types) {
        for (PropertyTypeObject t : types) {
            if (t == this) {
                return true;
            }
        }
        return false;
    }
}
