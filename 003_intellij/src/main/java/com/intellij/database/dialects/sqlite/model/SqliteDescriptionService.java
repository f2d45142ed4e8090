package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of SQLite models. */
public class SqliteDescriptionService extends DescriptionService {
}
