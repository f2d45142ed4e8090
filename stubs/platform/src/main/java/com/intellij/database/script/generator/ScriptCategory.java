// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

/** What a script does to the objects it is made for. */
public enum ScriptCategory {
  CREATE, ALTER, DROP, TRUNCATE
}
