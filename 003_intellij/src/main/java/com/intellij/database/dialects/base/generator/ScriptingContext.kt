package com.intellij.database.dialects.base.generator

import com.intellij.database.script.generator.NamingService
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.NamingServices

/** A capability the engine has, or has not, whatever the server's version. */
val SUPPORTED: VersionedCapability<Boolean> = VersionedCapability(true)
val UNSUPPORTED: VersionedCapability<Boolean> = VersionedCapability(false)

/** The values a task gives the scripting options; an option it does not give has its default. */
class ScriptingOptions(private val values: Map<ScriptingOption<*>, Any?> = emptyMap()) {
  // The "in" check tells a value given as null apart from a missing one. A given null is returned
  // as is, not replaced by the default.
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(option: ScriptingOption<T>): T = if (option in values) values[option] as T else option.default
}

/**
 * Where a script is written: the engine's helper, which picks the producer of each element, the engine's naming
 * service, the options, the statements written so far and what could not be written.
 */
class ScriptingContext(val helper: BaseScriptGeneratorHelper, val options: ScriptingOptions = ScriptingOptions()) {
  /**
   * Chosen once per context from the helper's engine.
   */
  val naming: NamingService = NamingServices.getNamingService(helper.dbms)
  val statements: MutableList<String> = mutableListOf()
  val errors: MutableList<String> = mutableListOf()

  /** The script: each statement on its own line, ended by a semicolon. */
  fun script(): String = statements.joinToString("") { "$it;\n" }

  /** The words of a statement: `+word` and `a + word` add a word after a space, `a - word` adds it without one. */
  inner class NewCodingAdapter {
    private val text = StringBuilder()

    /** Adds the word (a text, a name, a value as it is written) after a space; null adds nothing. */
    operator fun plus(word: Any?): NewCodingAdapter {
      val text = word?.toString()
      // An empty or null word adds neither text nor a space.
      if (!text.isNullOrEmpty()) {
        // No space before the first word: +"alter" + "table" + "t" gives "alter table t".
        if (this.text.isNotEmpty()) this.text.append(' ')
        this.text.append(text)
      }
      return this
    }

    /** Adds the word right after what is written; null adds nothing. */
    operator fun minus(word: Any?): NewCodingAdapter {
      // Only null is skipped here. Writing "f" - "(" gives "f(".
      if (word != null) text.append(word.toString())
      return this
    }

    /**
     * Lets a block start with +"word".
     */
    operator fun Any?.unaryPlus(): NewCodingAdapter = this@NewCodingAdapter + this

    override fun toString(): String = text.toString()
  }
}
