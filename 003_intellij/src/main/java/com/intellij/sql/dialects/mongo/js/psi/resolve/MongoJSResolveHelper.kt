package com.intellij.sql.dialects.mongo.js.psi.resolve

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.sql.dialects.mongo.js.psi.resolve.symbols.MongoJSSymbol
import com.intellij.sql.dialects.mongo.js.psi.resolve.types.MongoJSType

/** Tells what the names of a MongoDB shell script stand for; the Mongo-JS language serves it as a project service. */
interface MongoJSResolveHelper {
  /** Whether the element is the called name of a call, such as {@code insertOne} in {@code db.c.insertOne(…)}. */
  fun isCalleeReference(element: PsiElement): Boolean

  /**
   * This is never null; UNKNOWN is returned where the kind is not told.
   */
  fun getMongoType(element: PsiElement): MongoJSType

  /** The shell's symbol a reference resolved to, or null. */
  fun getSymbol(result: ResolveResult): MongoJSSymbol?

  companion object Companion_2 {
    /** The helper of the element's project, or null where the Mongo-JS language is not loaded. */
    @JvmStatic
    fun getInstance(element: PsiElement): MongoJSResolveHelper? = element.project?.getService(MongoJSResolveHelper::class.java)
  }
}
