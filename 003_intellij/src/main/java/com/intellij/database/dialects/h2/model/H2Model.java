package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of an H2 data source. */
public interface H2Model extends BasicModModel {
}
