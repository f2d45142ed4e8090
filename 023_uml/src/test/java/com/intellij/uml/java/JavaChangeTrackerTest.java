/*
 * Checks how JavaChangeTracker reads two versions of a Java file. Classes become nodes with a
 * status, changed members become node content, and supertypes and nesting become relationships
 * between qualified names. The files are MockPsiFiles that hold the hand-made Cls and Method
 * fixtures of JavaUmlElementManagerTest, and Ref with extendsList supplies an "extends" clause.
 */
package com.intellij.uml.java;

import com.intellij.diagram.ChangeTracker;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.psi.*;
import com.intellij.uml.java.JavaUmlElementManagerTest.Cls;
import com.intellij.uml.java.JavaUmlElementManagerTest.Method;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JavaChangeTrackerTest {
  static {
    PluginManagerCore.loadPlugins();
  }

  private final MockProject myProject = new MockProject();

  /**
   * The record components also serve as the getQualifiedName and getParent methods that the
   * interface requires.
   */
  record Ref(String getQualifiedName, PsiElement getParent) implements PsiJavaCodeReferenceElement {
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return getQualifiedName; }
  }

  /** "extends name" of the class. */
  static PsiReferenceList extendsList(Cls aClass, String name) {
    return new PsiReferenceList() {
      // Here "this" is the reference list, so the reference's parent is the list and the list's
      // parent is the class.
      final PsiElement[] children = {new Ref(name, this)};
      @Override public Role getRole() { return Role.EXTENDS_LIST; }
      @Override public PsiElement[] getChildren() { return children; }
      @Override public ASTNode getNode() { return null; }
      @Override public String getText() { return "extends " + name; }
      @Override public PsiElement getParent() { return aClass; }
    };
  }

  private PsiFile file(Cls... classes) {
    MockPsiFile file = new MockPsiFile("Shapes.java", com.intellij.lang.java.JavaLanguage.INSTANCE, myProject);
    file.addChildren(classes);
    // Cls.member links only nested classes to their parent, so top-level classes are linked to the
    // file here.
    for (Cls aClass : classes) aClass.parent = file;
    return file;
  }

  @Test
  void classesAreNodesMembersAreContentAndSupertypesAndNestingAreEdges() {
    Cls oldA = new Cls("A", false);
    oldA.member(new Method("run", PsiType.VOID, oldA));
    Cls a = new Cls("A", false);
    a.member(new Method("run", PsiType.VOID, a));
    Method stop = a.member(new Method("stop", PsiType.VOID, a));
    Cls b = new Cls("B", false);
    b.member(extendsList(b, "demo.A"));
    // C is nested in B, yet Cls gives it the qualified name demo.C, which the INNER edge below
    // uses.
    b.member(new Cls("C", false));
    JavaChangeTracker tracker = new JavaChangeTracker(myProject, file(oldA), file(a, b));

    Map<String, FileStatus> nodes = new HashMap<>();
    tracker.getNodeElements().forEach((aClass, status) -> nodes.put(aClass.getName(), status));
    assertEquals(Map.of("A", FileStatus.MODIFIED, "B", FileStatus.ADDED, "C", FileStatus.ADDED), nodes);
    // run is in both versions and is left out; only stop, new in A, is listed as added.
    assertEquals(Map.of(stop, FileStatus.ADDED), tracker.getNodeContent(a));
    assertEquals("stop()", tracker.getPresentableName(stop));

    Set<String> edges = Arrays.stream(tracker.getRelationships())
      .map(r -> r.fromFQN + " " + r.type + " " + r.toFQN).collect(Collectors.toSet());
    assertEquals(Set.of("demo.B " + ChangeTracker.EdgeType.EXTENDS + " demo.A", "demo.C INNER demo.B"), edges);
  }
}
