package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of Cassandra models. */
public class CassDescriptionService extends DescriptionService {
}
