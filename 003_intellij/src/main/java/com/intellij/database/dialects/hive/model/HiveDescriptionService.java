package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of Apache Hive models. */
public class HiveDescriptionService extends DescriptionService {
}
