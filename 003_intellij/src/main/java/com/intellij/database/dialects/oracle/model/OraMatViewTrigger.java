package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModNamedElement;

/** A trigger on an Oracle materialized view. */
public interface OraMatViewTrigger extends OraTrigger, BasicModNamedElement {
}
