package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModSchema;

/** An Oracle schema. */
public interface OraSchema extends BasicModSchema {
}
