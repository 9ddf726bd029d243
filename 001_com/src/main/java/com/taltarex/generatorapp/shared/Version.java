package com.taltarex.generatorapp.shared;

public enum Version {
    FREE
}
