package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ModelHelper;

/** What MySQL and MariaDB models need beside their generated code; the host's plain model helper serves them. */
public class MysqlBaseModelHelper extends ModelHelper {
}
