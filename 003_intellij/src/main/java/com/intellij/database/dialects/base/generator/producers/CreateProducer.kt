package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentOf
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability
import com.intellij.database.script.generator.ScriptingOptionStatic

/** Writes the statements that create an element: the create statement, then its comment when it has one. */
abstract class CreateProducer<T : BasicElement>(context: ScriptingContext, element: T) : ElementProducer<T>(context, element) {
  abstract fun produceCreate()

  override fun produce() {
    // The create comes first, since the comment statement names an element that exists only once
    // the create has run.
    produceCreate()
    val comment = commentOf(element)
    // A comment is written only when the element has one and the engine can write it; exists is
    // false because the script itself creates the element.
    if (comment != null && canComment().get(null)) produceComment(false, comment)
  }

  /** Whether the property is written only in some forms of the create statement. */
  open fun isConditional(id: BasicMetaProperty<*>): Boolean = false

  /** Whether the create statement can give the element the property. */
  open fun canCreateWith(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> = SUPPORTED

  open fun canComment(): VersionedCapability<Boolean> = SUPPORTED

  /** Writes the comment of the element; exists tells whether the element was there before the script. */
  open fun produceComment(exists: Boolean, comment: String?) {
    // By default this is `comment on <term> <name> is <comment>`.
    commentStatement(term(), comment)
  }
}

/** A comment statement for the producer's element (or the element of the qualified name), with the comment or none. */
fun ElementProducer<*>.commentStatement(term: String, comment: String?, name: String = fqName()) {
  newCoding {
    +"comment on" + term + name + "is" + (comment?.sqlString ?: "null")
  }
}

/**
 * Gives Java callers a plain static function for the extension.
 */
@JvmName("commentStatementOf")
fun commentStatement(producer: ElementProducer<*>, term: String, comment: String?) = producer.commentStatement(term, comment)

/** `if not exists`, when the options or the caller ask for it and the engine can say it for the kind. */
fun ifNotExists(producer: ElementProducer<*>, kind: ObjectKind, force: Boolean): String? =
  if ((force || producer.options[ScriptingOptionStatic.IF_NOT_EXISTS]) && kind in producer.context.helper.supportsCreateIfNotExists) "if not exists"
  else null
