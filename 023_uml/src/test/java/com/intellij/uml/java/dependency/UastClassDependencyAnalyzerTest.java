/*
 * Tests how UastClassDependencyAnalyzer turns a class's fields and "new" expressions into
 * dependency relationships, and how the show-dependencies action draws them. Field and New are PSI
 * elements that also act as their own UAST views, so one object gives both the field type or
 * created class and its source. The type helper builds a class type with type arguments. The last
 * test shows a diagram and checks that it has no edges until the action runs.
 */
package com.intellij.uml.java.dependency;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.psi.*;
import com.intellij.uml.Diagrams;
import com.intellij.uml.java.JavaUmlElementManagerTest;
import com.intellij.uml.java.JavaUmlElementManagerTest.Cls;
import com.intellij.uml.java.JavaUmlRelationships;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.uast.UCallExpression;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.UReferenceExpression;
import org.jetbrains.uast.UTypeReferenceExpression;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UastClassDependencyAnalyzerTest {
  static {
    PluginManagerCore.loadPlugins();
  }

  static PsiClassType type(PsiClass aClass, PsiType... arguments) {
    return new PsiClassType() {
      // The type resolves to the given class and keeps its arguments as written; for example,
      // type(list, type(point)) stands for List<Point>.
      @Override public PsiClass resolve() { return aClass; }
      @Override public PsiType[] getParameters() { return arguments; }
      @Override public String getPresentableText() { return aClass.getName(); }
    };
  }

  /** A field of the class with the written type; it is its own UAST view. */
  record Field(String name, PsiType type, Cls getParent) implements PsiField, UField {
    /**
     * The reference's UAST parent is this field, kept in field because inside the anonymous class
     * "this" would be the reference.
     */
    @Override public UTypeReferenceExpression getTypeReference() {
      Field field = this;
      return new UTypeReferenceExpression() {
        @Override public PsiType getType() { return type; }
        @Override public PsiElement getSourcePsi() { return null; }
        @Override public org.jetbrains.uast.UElement getUastParent() { return field; }
      };
    }
    @Override public PsiType getType() { return type; }
    /**
     * getSourcePsi returns the record itself, so the PSI side and the UAST side are one object.
     */
    @Override public PsiElement getSourcePsi() { return this; }
    @Override public String getName() { return name; }
    @Override public boolean hasModifierProperty(String modifier) { return false; }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
  }

  /** "new created()" in the class. */
  record New(PsiClass created, Cls getParent) implements PsiElement, UCallExpression {
    @Override public UReferenceExpression getClassReference() {
      return new UReferenceExpression() {
        // The class reference resolves to the created class, while resolve() on the call gives no
        // constructor method.
        @Override public PsiElement resolve() { return created; }
        @Override public PsiElement getSourcePsi() { return null; }
      };
    }
    @Override public PsiMethod resolve() { return null; }
    @Override public PsiElement getSourcePsi() { return this; }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return "new " + created.getName() + "()"; }
  }

  @Test
  void fieldsGiveOneOrManyEdgesAndNewExpressionsCreateEdges() {
    Cls iterable = new Cls("java.lang.Iterable", true);
    Cls list = new Cls("java.util.List", true);
    list.interfaces.add(iterable);
    Cls shape = new Cls("Shape", false);
    Cls point = new Cls("Point", false);
    Cls scene = new Cls("Scene", false);
    scene.member(new Field("main", type(shape), scene));
    scene.member(new Field("points", type(list, type(point)), scene));
    scene.member(new New(point, scene));

    // Each relationship is printed as its info plus the target's simple name; the set ignores
    // order and duplicates.
    Set<String> found = new UastClassDependencyAnalyzer().compute(scene).stream()
      .map(r -> r.getRelationshipInfo() + " " + r.getTarget().getName()).collect(Collectors.toSet());
    // With Iterable as List's interface, List<Point> gives TO_ONE List and TO_MANY Point. Point
    // also appears as CREATE through the new expression.
    assertEquals(Set.of(JavaUmlRelationships.TO_ONE + " Shape", JavaUmlRelationships.TO_ONE + " List",
                        JavaUmlRelationships.TO_MANY + " Point", JavaUmlRelationships.CREATE + " Point"), found);
  }

  @Test
  void theElementClassOfANestedCollectionIsToMany() {
    Cls iterable = new Cls("java.lang.Iterable", true);
    Cls list = new Cls("java.util.List", true);
    list.interfaces.add(iterable);
    Cls cell = new Cls("Cell", false);
    Cls grid = new Cls("Grid", false);
    // List<List<Cell>> still makes Cell TO_MANY two levels down; the other results are not
    // checked.
    grid.member(new Field("rows", type(list, type(list, type(cell))), grid));

    Set<String> found = new UastClassDependencyAnalyzer().compute(grid).stream()
      .map(r -> r.getRelationshipInfo() + " " + r.getTarget().getName()).collect(Collectors.toSet());
    assertTrue(found.contains(JavaUmlRelationships.TO_MANY + " Cell"), found.toString());
  }

  @Test
  void showingDependenciesDrawsTheirEdgesBetweenTheClassesOfTheDiagram() {
    MockProject project = new MockProject();
    Cls shape = new Cls("Outline", false);
    Cls scene = new Cls("Stage", false);
    scene.member(new Field("main", type(shape), scene));
    MockPsiFile file = new MockPsiFile("Stage.java", JavaLanguage.INSTANCE, project);
    file.addChildren(scene);
    scene.parent = file;
    // Registering with the facade lets "JAVA/demo.Stage" resolve, and the file gives the class a
    // Java parent.
    JavaPsiFacade.getInstance(project).addClass(scene);
    DiagramBuilder builder = Diagrams.show(project, "JAVA/demo.Stage");
    // Outline is added by hand so both ends of the field dependency are on the diagram.
    builder.getDataModel().addElement(shape);
    builder.update(true, false);
    // The field alone draws no edge; only the action adds one.
    assertEquals(List.of(), edges(builder));

    ActionManager.getInstance().getAction("Uml.ShowDependencies").actionPerformed(Diagrams.event(builder));
    assertEquals(List.of("Stage " + JavaUmlRelationships.TO_ONE + " Outline"), edges(builder));
  }

  private static List<String> edges(DiagramBuilder builder) {
    // Both ends are cast to PsiClass, and the list keeps the builder's order.
    return builder.getEdgeObjects().stream()
      .map(e -> ((PsiClass)e.getSource().getIdentifyingElement()).getName() + " " + e.getRelationship() + " " + ((PsiClass)e.getTarget().getIdentifyingElement()).getName())
      .toList();
  }
}
