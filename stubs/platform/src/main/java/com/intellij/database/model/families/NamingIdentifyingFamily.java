// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;

/** A naming family whose elements are also found by their object id. */
public interface NamingIdentifyingFamily<E extends BasicElement> extends NamingFamily<E> {
}
