// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.refactoring;

/** How the dialect declares the variable that Extract Variable introduces; the stand-in host has no refactorings. */
public abstract class SqlExtractVariableHelper {
}
