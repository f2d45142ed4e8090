package com.intellij.database.dialects.base.generator.producers

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentOf
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.property
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

/** The changed properties of an alteration, in the order they were found; a property is known by its name. */
class Flags {
  class Entry(val id: BasicMetaProperty<*>, val v: Boolean)

  /**
   * Keyed by name, so adding a property again replaces its value but keeps its first position,
   * because a LinkedHashMap keeps insertion order on replace.
   */
  private val myEntries = LinkedHashMap<String, Entry>()

  fun add(id: BasicMetaProperty<*>, changed: Boolean) {
    myEntries[id.name] = Entry(id, changed)
  }

  /**
   * An unknown property counts as unchanged.
   */
  operator fun get(id: BasicMetaProperty<*>): Boolean = myEntries[id.name]?.v == true

  val entries: Collection<Entry> get() = myEntries.values
}

/**
 * Writes the statements that turn the element (the source) into the target [to]: one for each changed property,
 * in the order the flags were found; a change the engine cannot make is made by dropping and creating the element.
 */
open class AlterProducer<T : BasicElement>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  ElementProducer<T>(context, elements.sourceElement) {
  val to: T = elements.targetElement
  val flags: Flags = Flags()
  private var recreated = false

  init {
    // Added first, so a rename is always the first statement.
    flags.add(BasicModNamedElement.NAME, element.name != to.name)
  }

  /** Flags the property when the source and the target have different values of it. */
  fun computeFlag(prop: BasicMetaProperty<*>) {
    // Compared with equals. A property missing on both sides gives null on both and is not
    // flagged.
    flags.add(prop, element.property<Any>(prop.name) != to.property<Any>(prop.name))
  }

  /** Flags a password when the target has one that the source has not: a password is read only when it is set. */
  fun computePasswordFlag(prop: BasicMetaProperty<*>) {
    val target = to.property<OneTimeString>(prop.name)?.toString(false)
    // Only a new or different target password is flagged; a password removed from the target is
    // not.
    flags.add(prop, target != null && target != element.property<OneTimeString>(prop.name)?.toString(false))
  }

  /** Folds the flags, in their order. */
  fun <A> foldFlags(initial: A, f: (A, Flags.Entry) -> A): A = flags.entries.fold(initial, f)

  fun isAnyRename(): Boolean = flags[BasicModNamedElement.NAME]

  fun fqToName(): String = fqName(to)

  fun toNameScr(): String = scr(to)

  fun fromNameScr(): String = scr(element)

  override fun produce() {
    // A subclass may have flagged the comment already. Otherwise it is added last, after every
    // other flag.
    if (!flags.entries.any { it.id.name == BasicModNamedElement.COMMENT.name }) {
      flags.add(BasicModNamedElement.COMMENT, commentOf(element) != commentOf(to))
    }
    produceAlter()
  }

  /** Writes a statement for each changed property that no earlier statement wrote; a change the engine cannot make recreates the element. */
  open fun produceAlter() {
    // One change the engine cannot make turns the whole alteration into a drop and a create; no
    // partial alter is written.
    if (flags.entries.any { it.v && !canMake(it.id) }) return produceDropCreate()
    val produced = LinkedHashSet<BasicMetaProperty<*>>()
    // Iterates over a copy, so produceFlag may add flags without breaking the loop; a flag added
    // during the loop is not visited.
    for (entry in flags.entries.toList()) {
      // After a recreation the target is complete, so the remaining flags are skipped.
      if (recreated) return
      // Matched by name. produceFlag may add ids to produced to mark properties it already wrote.
      if (!entry.v || produced.any { it.name == entry.id.name }) continue
      produced += entry.id
      produceFlag(entry.id, produced)
    }
  }

  private fun canMake(id: BasicMetaProperty<*>): Boolean = when (id.name) {
    // get(null) asks without a server version.
    BasicModNamedElement.NAME.name -> canRename().get(null)
    BasicModNamedElement.COMMENT.name -> true
    else -> canAlter(id).get(null)
  }

  open fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id.name) {
      BasicModNamedElement.NAME.name -> produceRename()
      // canMake always accepts the comment, so an engine that cannot change comments leaves the
      // comment unwritten instead of recreating the element.
      BasicModNamedElement.COMMENT.name -> if (canAlterComment().get(null)) produceAlterComment()
      else -> if (!canAlter(id).get(null)) produceDropCreate()
    }
  }

  open fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> = SUPPORTED

  open fun canAlterComment(): VersionedCapability<Boolean> = SUPPORTED

  open fun canRename(): VersionedCapability<Boolean> = SUPPORTED

  open fun produceRename() {
    newCoding {
      +"alter" + term() + fqName() + "rename to" + toNameScr()
    }
  }

  open fun produceAlterComment() {
    commentStatement(this, term())
  }

  /** Makes the change by dropping the element and creating the target; nothing is written after it. */
  fun produceDropCreate() {
    // Recreates at most once per producer.
    if (recreated) return
    recreated = true
    // Both producers are made and run in place, not registered, so their statements come right
    // here.
    context.helper.createDropProducer(context, element).produce()
    context.helper.createProducer(context, to).produce()
  }
}

/** The alteration as one of elements of the element's type. */
@Suppress("UNCHECKED_CAST")
fun <T : BasicElement> ElementAlteration<*>.cast(element: T): ElementAlteration<out T> = this as ElementAlteration<out T>
