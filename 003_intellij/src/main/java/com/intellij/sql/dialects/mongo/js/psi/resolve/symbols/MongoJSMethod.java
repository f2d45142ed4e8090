package com.intellij.sql.dialects.mongo.js.psi.resolve.symbols;

/** A method of the MongoDB shell, such as {@code insertOne} of a collection. */
public interface MongoJSMethod extends MongoJSSymbol {
}
