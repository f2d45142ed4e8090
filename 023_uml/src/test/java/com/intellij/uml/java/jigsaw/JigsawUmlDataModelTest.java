/*
 * Builds a small graph of Java modules from hand-written module stubs and registers them in the
 * module name index of a mock project. It then opens the module diagram for one module and checks
 * which nodes and edges the data model holds. The nested Module class answers getRequires with the
 * statements its requires builder creates, and each statement resolves to its target module or to
 * null. The test shows that modules not reached from the opened module are absent and that an
 * unresolved require adds no node or edge. It also shows that each edge's relationship name
 * follows the require's modifier.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaModule;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiRequiresStatement;
import com.intellij.psi.impl.java.stubs.index.JavaModuleNameIndex;
import com.intellij.uml.Diagrams;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class JigsawUmlDataModelTest {
  /**
   * A module stub that keeps its requires statements in the list the builder fills, in the order
   * they were added.
   */
  public static final class Module implements PsiJavaModule {
    final String name;
    final List<PsiRequiresStatement> requires = new ArrayList<>();

    public Module(String name) { this.name = name; }

    /** Adds "requires [modifiers] target"; a null target is a module that is not found. */
    public Module requires(Module target, String... modifiers) {
      // Each statement captures its target and modifiers. For a null target, getModuleName gives
      // "missing" and resolve gives null. getParent points back to the enclosing module.
      requires.add(new PsiRequiresStatement() {
        @Override public String getModuleName() { return target == null ? "missing" : target.name; }
        @Override public PsiJavaModule resolve() { return target; }
        @Override public boolean hasModifierProperty(String modifier) { return Arrays.asList(modifiers).contains(modifier); }
        @Override public ASTNode getNode() { return null; }
        @Override public String getText() { return "requires " + getModuleName(); }
        @Override public PsiElement getParent() { return Module.this; }
      });
      return this;
    }

    @Override public Iterable<PsiRequiresStatement> getRequires() { return requires; }
    @Override public String getName() { return name; }
    @Override public boolean hasModifierProperty(String modifier) { return false; }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return "module " + name; }
    @Override public PsiElement getParent() { return null; }
  }

  @Test
  void theDiagramOfAModuleWalksItsRequires() {
    MockProject project = new MockProject();
    Module base = new Module("java.base");
    Module util = new Module("util").requires(base, PsiModifier.STATIC);
    // app requires util transitively, java.base plainly and one unresolved module. The module
    // named unused requires app, but nothing requires it.
    Module app = new Module("app").requires(util, PsiModifier.TRANSITIVE).requires(base).requires(null);
    Module unused = new Module("unused").requires(app);
    // All four stubs go into the module name index of the mock project before the diagram is
    // opened.
    for (Module module : List.of(base, util, app, unused)) JavaModuleNameIndex.getInstance().add(project, module);

    DiagramDataModel<PsiJavaModule> model = Diagrams.show(project, "JAVA_MODULES/app").getDataModel();
    // app reaches util directly and java.base both directly and through util. The module named
    // unused only points at app, so it is not among the nodes.
    assertEquals(Set.of("app", "util", "java.base"), model.getNodes().stream().map(model::getNodeName).collect(Collectors.toSet()));
    Set<String> edges = new HashSet<>();
    for (DiagramEdge<PsiJavaModule> edge : model.getEdges()) {
      // Each edge becomes the text "source relationship target", so the edges can be compared as a
      // set whatever their order.
      edges.add(edge.getSource().getIdentifyingElement().getName() + " " + edge.getRelationship() + " " + edge.getTarget().getIdentifyingElement().getName());
    }
    // an edge runs from the required module to the module requiring it
    assertEquals(Set.of("util REQUIRES_TRANSITIVE app", "java.base REQUIRES app", "java.base REQUIRES_STATIC util"), edges);
  }
}
