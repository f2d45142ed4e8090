package com.intellij.sql.dialects.mongo.js.psi.resolve.symbols;

import org.jetbrains.annotations.NotNull;

/** A name the MongoDB shell knows: a method or property of the database, a collection or a cursor. */
public interface MongoJSSymbol {
  /**
   * The name as written in shell code, such as insertOne.
   */
  @NotNull String getName();
}
