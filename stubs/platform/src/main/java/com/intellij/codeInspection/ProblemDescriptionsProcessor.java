// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

/** Takes the problems a batch inspection reports. */
public interface ProblemDescriptionsProcessor {
}
