package com.intellij.database.dialects.mongo.model;

import com.intellij.database.model.DescriptionService;

/** Describes the elements of MongoDB models. */
public class MongoDescriptionService extends DescriptionService {
}
