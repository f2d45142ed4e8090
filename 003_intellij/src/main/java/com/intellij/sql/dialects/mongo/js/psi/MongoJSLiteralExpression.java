package com.intellij.sql.dialects.mongo.js.psi;

import com.intellij.psi.PsiElement;

/** A literal of the MongoDB shell's JavaScript: a number, string, boolean or null. */
public interface MongoJSLiteralExpression extends PsiElement {
}
