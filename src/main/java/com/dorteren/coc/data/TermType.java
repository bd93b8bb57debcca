package com.dorteren.coc.data;

/**
 * Terminal types, each with the first library version that serves it.
 */
public enum TermType {
    CAR("1.0"), PND("1.5"), PHONE("2.0");

    public final String since;

    TermType(String since) {
        this.since = since;
    }
}
