package com.intellij.database.dialects.base.generator

import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement

/** What an operation leaves of its element: the element exists (made or changed), or it is gone. */
enum class EffectType { Existent, Dropped }

/** A step of a script: the statements of one producer (or of a block), and the steps that must come before it. */
class Operation internal constructor(val element: BasicElement?, val effect: EffectType, internal val produce: () -> Unit) {
  internal val requirements = ArrayList<Requirement>()
  val children = ArrayList<Operation>()

  override fun toString(): String = "$effect ${element?.kind} ${element?.name}"
}

/** The steps a step waits for: those with the effect on the element or on anything under it. */
class Requirement internal constructor(val effect: EffectType, val element: BasicElement?) {
  internal fun matches(op: Operation): Boolean {
    // A requirement without an element matches no operation, so it adds no order.
    if (op.effect != effect || element == null) return false
    var e: BasicElement? = op.element
    while (e != null) {
      if (e === element) return true
      // Climbs the parents, so a requirement on a table also finds operations on its columns. The
      // climb stops at an element that is not a BasicModElement.
      e = (e as? BasicModElement)?.parent
    }
    return false
  }
}

object ScenarioOperations {
  /** Makes the operation come after the operations the requirement finds. */
  fun requires(operation: Operation, requirement: Requirement) {
    operation.requirements += requirement
  }

  /** The operations with the effect on the element or its children. */
  fun children(effect: EffectType, element: BasicElement?): Requirement = Requirement(effect, element)
}

/**
 * Writes the script that turns elements of a model into others: a creation for an element that is new, a removal
 * for one that goes, a change for one that is altered. Each producer registers its operation; the operations are
 * written in the order they were registered, each after those it requires.
 */
open class BaseAlterGenerator(val context: ScriptingContext) {
  /**
   * The root writes nothing. It only holds the top operations, and collect never adds it to the
   * list.
   */
  val root: Operation = Operation(null, EffectType.Existent) {}
  val creator: Creator = Creator()

  /** Makes operations of blocks that write statements by themselves. */
  inner class Creator {
    fun operation(parent: Operation, element: BasicElement, produce: (ScriptingContext) -> Unit): Operation =
      Operation(element, EffectType.Existent) { produce(context) }.also { parent.children += it }
  }

  /** The operation of a producer, under the parent. */
  fun operation(parent: Operation, producer: ElementProducer<*>): Operation =
    Operation(producer.element, producer.effect) { producer.produce() }.also { parent.children += it }

  fun create(element: BasicElement) {
    context.helper.createProducer(context, element).register(this, root)
  }

  fun alter(alteration: ElementAlteration<*>) {
    context.helper.createAlterProducer(context, alteration).register(this, root)
  }

  fun drop(element: BasicElement) {
    context.helper.createDropProducer(context, element).register(this, root)
  }

  /** Writes the operations into the context and gives the script. */
  fun generate(): String {
    val all = ArrayList<Operation>()
    collect(root, all)
    val done = HashSet<Operation>()
    val visiting = HashSet<Operation>()
    fun visit(op: Operation) {
      // An operation reached again while its own requirements are being visited is skipped. On a
      // cycle, one step is written before a step it requires, so the walk always ends.
      if (op in done || !visiting.add(op)) return
      for (requirement in op.requirements) {
        // Every operation is matched against every requirement, so the cost grows with the square
        // of the count.
        for (other in all) if (other !== op && requirement.matches(other)) visit(other)
      }
      visiting -= op
      done += op
      // Produced only after all it requires, so those statements come first.
      op.produce()
    }
    all.forEach(::visit)
    return context.script()
  }

  private fun collect(op: Operation, into: MutableList<Operation>) {
    // Pre-order: a parent comes before its children, which fixes the order among steps with no
    // requirements.
    for (child in op.children) {
      into += child
      collect(child, into)
    }
  }
}
