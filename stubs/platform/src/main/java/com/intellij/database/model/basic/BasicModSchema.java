// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A modifiable schema. */
public interface BasicModSchema extends BasicSchema, BasicModNamedElement {
}
