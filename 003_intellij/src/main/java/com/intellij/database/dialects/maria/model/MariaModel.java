package com.intellij.database.dialects.maria.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of MariaDB. */
public interface MariaModel extends BasicModModel {
}
