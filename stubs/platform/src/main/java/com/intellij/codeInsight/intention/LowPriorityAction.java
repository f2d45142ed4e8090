// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.intention;

/** Marks an action shown below the others in the list of fixes. */
public interface LowPriorityAction {
}
