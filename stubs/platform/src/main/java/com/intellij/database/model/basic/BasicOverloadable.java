// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** An element that may share its name with others of its kind (a routine). */
public interface BasicOverloadable extends BasicModElement {
}
