// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A modifiable Check element of a schema model. */
public interface BasicModCheck extends BasicCheck, BasicModElement {
}
