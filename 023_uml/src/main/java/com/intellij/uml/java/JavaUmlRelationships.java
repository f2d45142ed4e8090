package com.intellij.uml.java;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;

/** The kinds of dependency edges between Java classes. */
public final class JavaUmlRelationships {
  /** The class creates instances of the other one. */
  public static final DiagramRelationshipInfo CREATE = new DiagramRelationshipInfoAdapter("CREATE");
  /** The class uses the other one. */
  public static final DiagramRelationshipInfo DEPENDENCY = new DiagramRelationshipInfoAdapter("DEPENDENCY");
  /** A field holds one instance of the other class. */
  public static final DiagramRelationshipInfo TO_ONE = new DiagramRelationshipInfoAdapter("TO_ONE");
  /** A field holds a collection or array of the other class. */
  public static final DiagramRelationshipInfo TO_MANY = new DiagramRelationshipInfoAdapter("TO_MANY");

  /** The class extends the other one. */
  public static final DiagramRelationshipInfo GENERALIZATION = new DiagramRelationshipInfoAdapter("GENERALIZATION");
  /** The class implements the other one. */
  public static final DiagramRelationshipInfo REALIZATION = new DiagramRelationshipInfoAdapter("REALIZATION");

  /**
   * Holds only the shared relationship constants, so it is never instantiated.
   */
  private JavaUmlRelationships() {
  }
}
