// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** The root of a modifiable schema model. */
public interface BasicModRoot extends BasicRoot, BasicModElement {
}
