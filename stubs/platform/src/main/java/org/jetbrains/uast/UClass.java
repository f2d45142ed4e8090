// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

/** A class declaration. */
public interface UClass extends UElement {
  String getQualifiedName();
}
