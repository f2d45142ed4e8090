package com.intellij.database.dialects.mongo.model;

import com.intellij.database.model.basic.BasicModModel;

/** A schema model of a data source of MongoDB. */
public interface MongoModel extends BasicModModel {
}
