package com.intellij.sql.dialects.mongo.js.psi.resolve.types;

/** What an expression of the MongoDB shell stands for. */
public enum MongoJSType { DATABASE, COLLECTION, CURSOR, UNKNOWN }
