package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelHelper;

/** What Cassandra models need beside their generated code; the host's plain model helper serves them. */
public class CassModelHelper extends ModelHelper {
}
