// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A modifiable element with an object id of the server. */
public interface BasicModIdentifiedElement extends BasicIdentifiedElement {
}
