/*
 * Builds H2 DDL for a routine as a "create force alias" statement that either binds to a Java
 * method through a "for" clause or carries inline source between $$ delimiters. A non-null Java
 * class picks the Java form. canCreateWith applies the same test, so source is creatable only
 * without a class and the Java method only with one. isConditional marks both properties as
 * conditional.
 */
package com.intellij.database.dialects.h2.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.h2.model.H2Routine
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.text.nullize

class H2CreateRoutine(context: ScriptingContext, element: H2Routine) :
  CreateRoutine<H2Routine>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"create force alias" + fqName()
      if (element.javaClass != null) {
        // Example: class "org.Fns" and method "sq" give "org.Fns.sq", which is then quoted with
        // double quotes as a method name; nullize turns an empty result into null.
        val methodFqName = StringUtil.getQualifiedName(element.javaClass, element.javaMethod ?: "").nullize()
        +"for" + name(methodFqName?.let { context.naming.enquote(it, ObjectKind.METHOD, "\"") })
      }
      else{
        +"as \$\$" - (element.source ?: "") - "\$\$"
      }
    }
  }
  override fun isConditional(id: BasicMetaProperty<*>): Boolean {
    return if (id == H2Routine.SOURCE || id == H2Routine.JAVA_METHOD) {
        true
    } else super.isConditional(id)
}
  override fun canCreateWith(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> {
    return if (prop == H2Routine.SOURCE) {
        if (element.javaClass == null) SUPPORTED else UNSUPPORTED
    } else if (prop == H2Routine.JAVA_METHOD) {
        if (element.javaClass != null) SUPPORTED else UNSUPPORTED
    } else super.canCreateWith(prop)
  }

  /**
   * The exists flag is ignored, and the comment statement always targets the alias.
   */
  override fun produceComment(exists: Boolean, comment: String?) {
    commentStatement("alias", comment)
  }
}
