package com.intellij.database.dialects.base.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.DataType
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.openapi.util.text.StringUtil

/**
 * Writes the statements for one element of a model: its creation, change or removal. Statements are written with
 * [newCoding]; names are quoted as the engine's naming service quotes them.
 */
abstract class ElementProducer<T : BasicElement>(val context: ScriptingContext, val element: T) {
  val options: ScriptingOptions get() = context.options
  /**
   * The statement being written, or null outside newCoding. sqlClause relies on the null.
   */
  private var coding: ScriptingContext.NewCodingAdapter? = null

  /** Writes the statements of the element into the context. */
  abstract fun produce()

  /** The effect the producer's statements have on its element, for the order of a script's statements. */
  open val effect: EffectType get() = EffectType.Existent

  /** Takes its place among the operations of the generator's script; the operation, or null when it adds none. */
  open fun register(generator: BaseAlterGenerator, root: Operation): Operation? = generator.operation(root, this)

  /** Writes one statement: the words the block adds. */
  fun newCoding(block: ScriptingContext.NewCodingAdapter.() -> Unit) {
    // The outer statement is restored afterwards, so nested newCoding calls work. A nested
    // statement is added to the list before the outer one, which is only added once its block
    // returns.
    val outer = coding
    val statement = context.NewCodingAdapter()
    coding = statement
    try {
      statement.block()
    }
    finally {
      // Restored even when the block throws. The partial statement is then never added.
      coding = outer
    }
    val text = statement.toString()
    // A blank statement, such as one whose words were all null, is dropped.
    if (text.isNotBlank()) context.statements += text
  }

  /** Adds a clause to the statement being written, or writes it as a statement of its own when none is. */
  fun sqlClause(block: ScriptingContext.NewCodingAdapter.() -> Unit) {
    val current = coding
    if (current != null) current.block() else newCoding(block)
  }

  /** A name as it is to be written; null writes nothing. */
  fun name(name: String?): String? = name

  /** The value, or a note in the context's errors that the statement misses it. */
  fun orError(value: String?): String? {
    // Records the error but still returns null, so the word adds nothing and the statement is
    // written without it.
    if (value == null) context.errors += "${element.kind} ${element.name}: a name the statement needs is unknown"
    return value
  }

  /** The element's name as the engine writes it. */
  fun scr(e: BasicElement): String = context.naming.catToScript(e.name, e.kind)

  val String?.scr: String?
    get() = this?.let { context.naming.catToScript(it, null) }

  val List<String>.scr: String
    get() = joinToString(", ") { context.naming.catToScript(it, null) }

  fun nameScr(): String = scr(element)

  fun fqName(): String = fqName(element)

  /** The name qualified by the names of its parents from its schema on, e.g. `sales.orders`. */
  fun fqName(e: BasicElement): String {
    val names = ArrayList<String>()
    var o: BasicElement? = e
    // The database and the root are never part of the name.
    while (o != null && o.kind != ObjectKind.DATABASE && o.kind != ObjectKind.ROOT) {
      // Prepends, so the outermost name comes first: a table orders in schema sales gives
      // sales.orders.
      names.add(0, scr(o))
      // The schema is the last name taken, whatever is above it.
      if (o is BasicSchema) break
      o = (o as? BasicModElement)?.parent
    }
    return names.joinToString(".")
  }

  /** A data type as the engine writes it. */
  fun script(dataType: DataType): String = dataType.specification

  /** The word for the element's kind in statements: the helper's term for a table, `function` or `procedure` for a routine, else the kind's name. */
  fun term(e: BasicElement = element): String = when {
    // Views and materialized views are BasicLikeTable too, but they take their kind's name.
    e is BasicLikeTable && e.kind != ObjectKind.VIEW && e.kind != ObjectKind.MAT_VIEW -> context.helper.getTableTerm(e)
    e is DasRoutine && e.routineKind != DasRoutine.Kind.NONE -> StringUtil.toLowerCase(e.routineKind.name)
    else -> e.kind.name()
  }

  /** `cascade` when the options ask for it. */
  fun cascade(): String? = if (options[com.intellij.database.script.generator.ScriptingOptionStatic.CASCADE]) "cascade" else null
}

/** A property of the element read by its getter; null when the element has none of that name. */
@Suppress("UNCHECKED_CAST")
fun <V> BasicElement.property(name: String): V? = try {
  // Any failure other than IllegalArgumentException propagates.
  BasicMetaProperty.fake(name).getValue(this) as V?
}
catch (e: IllegalArgumentException) {
  null
}

/** The comment of the element, if it keeps one. */
fun commentOf(e: BasicElement): String? = e.property("Comment")

/** Whether the element's name is a real one, to be written in scripts: not one the model made up. */
fun useName(e: BasicElement, context: ScriptingContext): Boolean =
  e.name.isNotEmpty() && e.property<Boolean>("NameSurrogate") != true

/** A comment statement for the target of the change, with its comment or none. */
fun commentStatement(producer: AlterProducer<*>, term: String) =
  producer.commentStatement(term, commentOf(producer.to), producer.fqToName())
