/*
 * Element types of the MongoDB shell's JavaScript. Each one is tagged with
 * MongoJSLanguage.INSTANCE, so its nodes are known to belong to that language.
 */
package com.intellij.sql.dialects.mongo.js;

import com.intellij.database.script.MongoJSLanguage;
import com.intellij.psi.tree.IElementType;

/** Element types of the MongoDB shell's JavaScript. */
public interface JSElementTypes {
  /**
   * In each constant, the debug name given to the constructor matches the field name.
   */
  IElementType ARGUMENT_LIST = new IElementType("ARGUMENT_LIST", MongoJSLanguage.INSTANCE);
  IElementType OBJECT_LITERAL_EXPRESSION = new IElementType("OBJECT_LITERAL_EXPRESSION", MongoJSLanguage.INSTANCE);
  IElementType PROPERTY = new IElementType("PROPERTY", MongoJSLanguage.INSTANCE);
  IElementType PREFIX_EXPRESSION = new IElementType("PREFIX_EXPRESSION", MongoJSLanguage.INSTANCE);
  IElementType COLON = new IElementType("COLON", MongoJSLanguage.INSTANCE);
  IElementType COMMA = new IElementType("COMMA", MongoJSLanguage.INSTANCE);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", MongoJSLanguage.INSTANCE);
}
