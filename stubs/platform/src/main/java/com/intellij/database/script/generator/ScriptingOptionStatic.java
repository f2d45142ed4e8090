// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

import com.intellij.sql.formatter.settings.SqlCodeStyleSettings;

/** The options every engine's script generator knows. */
public final class ScriptingOptionStatic {
  /** Empty tables with delete instead of truncate. */
  public static final ScriptingOption<Boolean> USE_DELETE = new ScriptingOption<>("USE_DELETE", false);
  /** Drop or truncate what depends on the object too. */
  public static final ScriptingOption<Boolean> CASCADE = new ScriptingOption<>("CASCADE", false);
  /** Write "if exists" in drop statements. */
  public static final ScriptingOption<Boolean> IF_EXISTS = new ScriptingOption<>("IF_EXISTS", false);
  /** Write "if not exists" in create statements, where the engine has it. */
  public static final ScriptingOption<Boolean> IF_NOT_EXISTS = new ScriptingOption<>("IF_NOT_EXISTS", false);
  /** How names and keywords are written. */
  public static final ScriptingOption<SqlCodeStyleSettings> CODE_STYLE = new ScriptingOption<>("CODE_STYLE", new SqlCodeStyleSettings());

  private ScriptingOptionStatic() {
  }
}
