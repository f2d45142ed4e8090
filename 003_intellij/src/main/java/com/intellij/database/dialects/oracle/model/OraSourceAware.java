package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicSourceAware;

/** An Oracle object with PL/SQL source of its own. */
public interface OraSourceAware extends BasicSourceAware {
}
