// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.debugger;

/** Drives one debugging session of SQL code on a server; the stand-in host starts none. */
public abstract class SqlDebugController {
}
