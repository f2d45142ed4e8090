// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.refactoring.extractFunction;

/** How the dialect writes the routine that Extract Function introduces; the stand-in host has no refactorings. */
public abstract class SqlExtractFunctionHelper {
}
