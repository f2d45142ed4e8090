// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.io;

/** Externalizer of map keys; keys compare by equals/hashCode. */
public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
