package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of MySQL and MariaDB models. */
public class MysqlBaseDescriptionService extends DescriptionService {
}
