// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

/** Describes an engine's model elements to the user; each engine's model has its own. */
public class DescriptionService {
}
