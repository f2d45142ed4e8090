package com.intellij.database.dialects.mongo.model;

import com.intellij.database.model.ModelHelper;

/** What MongoDB models need beside their generated code; the host's plain model helper serves them. */
public class MongoModelHelper extends ModelHelper {
}
