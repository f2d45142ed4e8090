/*
 * Hand-made PSI fixtures for Java diagrams, with tests of the element manager and the category
 * manager that fill a class node. Cls, Method, Field and Param implement just enough of the PSI
 * interfaces to model a class with members, and other test classes reuse Cls and Method. The tests
 * read node items through the registered JavaUmlProvider and check which category each item falls
 * in. In a shown diagram they also toggle the Properties action and check that the edge action
 * stays disabled.
 */
package com.intellij.uml.java;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.components.DiagramNodeBodyComponent;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.*;
import com.intellij.uml.Diagrams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.intellij.uml.java.JavaUmlCategoryManager.*;
import static org.junit.jupiter.api.Assertions.*;

public class JavaUmlElementManagerTest {
  /** A hand-made class of package demo, or of the package its dotted name gives; its members are its children. */
  public static final class Cls implements PsiClass {
    final String name;
    final boolean isInterface;
    final List<PsiElement> members = new ArrayList<>();
    public final List<PsiClass> interfaces = new ArrayList<>();
    public PsiElement parent;

    public Cls(String name, boolean isInterface) { this.name = name; this.isInterface = isInterface; }

    /**
     * Returns its argument so a test keeps a typed handle; a nested Cls also gets this class as
     * its parent.
     */
    public <T extends PsiElement> T member(T member) {
      members.add(member);
      if (member instanceof Cls) ((Cls)member).parent = this;
      return member;
    }

    @Override public boolean isInterface() { return isInterface; }
    @Override public PsiElement[] getChildren() { return members.toArray(PsiElement.EMPTY_ARRAY); }
    @Override public PsiClass[] getInterfaces() { return interfaces.toArray(PsiClass.EMPTY_ARRAY); }
    /**
     * The simple name is the text after the last dot, so "java.util.List" gives "List"; a name
     * with no dot is returned whole.
     */
    @Override public String getName() { return name.substring(name.lastIndexOf('.') + 1); }
    /**
     * A dotted name counts as already qualified; otherwise the class goes in package demo, so
     * "Shape" gives "demo.Shape".
     */
    @Override public String getQualifiedName() { return name.contains(".") ? name : "demo." + name; }
    /**
     * Only public is reported, whatever modifier is asked for.
     */
    @Override public boolean hasModifierProperty(String name) { return PsiModifier.PUBLIC.equals(name); }
    @Override public ASTNode getNode() { return null; }
    /**
     * A class A with a method run reads "A[run]".
     */
    @Override public String getText() { return name + members.stream().map(PsiElement::getText).toList(); }
    @Override public PsiElement getParent() { return parent; }
  }

  record Param(String name, PsiType type, boolean nullable, PsiElement getParent) implements PsiParameter {
    @Override public String getName() { return name; }
    @Override public PsiType getType() { return type; }
    /**
     * Only the Nullable annotation of org.jetbrains.annotations counts, and only for a nullable
     * parameter.
     */
    @Override public boolean hasAnnotation(String fqn) { return nullable && fqn.equals("org.jetbrains.annotations.Nullable"); }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
  }

  record Method(String name, PsiType getReturnType, Cls getParent, String... params) implements PsiMethod {
    /** A parameter "name:Type", nullable when the type ends with '?'. */
    @Override public PsiParameterList getParameterList() {
      // Each spec must contain ':'. For example, "name:String?" gives the name "name", the type
      // text "String" and a nullable parameter, while "size:int" maps to PsiType.INT.
      return PsiParameterList.of(this, Arrays.stream(params).map(p -> {
        String type = p.substring(p.indexOf(':') + 1).replace("?", "");
        return new Param(p.substring(0, p.indexOf(':')), type("int".equals(type) ? PsiType.INT : null, type), p.endsWith("?"), this);
      }).toArray(PsiParameter[]::new));
    }
    @Override public String getName() { return name; }
    @Override public boolean hasModifierProperty(String modifier) { return PsiModifier.PUBLIC.equals(modifier); }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
  }

  record Field(String name, PsiType getType, Cls getParent) implements PsiField {
    @Override public String getName() { return name; }
    /**
     * Fields report only private, and methods only public.
     */
    @Override public boolean hasModifierProperty(String modifier) { return PsiModifier.PRIVATE.equals(modifier); }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
  }

  static PsiType type(PsiType known, String text) {
    // A known type is returned as it is; otherwise the result is a type that has only presentable
    // text.
    return known != null ? known : new PsiType() {
      @Override public String getPresentableText() { return text; }
    };
  }

  private static String itemName(Object item) {
    if (item instanceof PsiMethod) return JavaUmlElementManager.getMethodSignature((PsiMethod)item);
    // Any item that is neither a method nor a field is treated as a property and printed through
    // its toString.
    return item instanceof PsiField ? ((PsiField)item).getName() : "property " + item;
  }

  /** The registered provider of Java class diagrams. */
  static JavaUmlProvider provider() {
    PluginManagerCore.loadPlugins();
    // findFirstSafe returns the first registered provider that passes the test.
    return (JavaUmlProvider)DiagramProvider.DIAGRAM_PROVIDER.findFirstSafe(it -> it instanceof JavaUmlProvider);
  }

  @Test
  void nodeItemsOfAClassAndTheirCategories() {
    Cls shape = new Cls("Shape", false);
    Field size = shape.member(new Field("size", PsiType.INT, shape));
    Method getSize = shape.member(new Method("getSize", PsiType.INT, shape));
    shape.member(new Method("setSize", PsiType.VOID, shape, "size:int"));
    Method rename = shape.member(new Method("rename", PsiType.VOID, shape, "name:String?", "force:int"));

    Object[] items = provider().getElementManager().getNodeItems(shape);
    // fields, methods by signature with the implicit constructor, then properties
    assertEquals(List.of("size", "Shape()", "getSize()", "rename(String?, int)", "setSize(int)", "property size"),
                 Arrays.stream(items).map(JavaUmlElementManagerTest::itemName).toList());

    JavaUmlCategoryManager categories = new JavaUmlCategoryManager();
    // Index 1 is the implicit constructor after the single field, and index 5 is the property
    // built from size, getSize and setSize.
    assertTrue(categories.isInCategory(items[1], CONSTRUCTORS));
    assertTrue(categories.isInCategory(rename, METHODS));
    assertTrue(categories.isInCategory(items[5], PROPERTIES));
    // while properties are shown, the field and accessors of a property are shown only as the property
    assertFalse(categories.isInCategory(size, FIELDS));
    assertFalse(categories.isInCategory(getSize, METHODS));
    // Turning the category off returns the field and the getter to their own categories.
    categories.setCategoryEnabled(PROPERTIES, false);
    assertTrue(categories.isInCategory(size, FIELDS));
    assertTrue(categories.isInCategory(getSize, METHODS));
  }

  @Test
  void interfacesGetNoImplicitConstructorAndOtherElementsNoItems() {
    Cls shape = new Cls("Shape", true);
    shape.member(new Method("area", PsiType.INT, shape));
    JavaUmlElementManager manager = provider().getElementManager();
    // An interface gets no constructor item, only its method.
    assertEquals(List.of("area()"), Arrays.stream(manager.getNodeItems(shape)).map(JavaUmlElementManagerTest::itemName).toList());
    // A field is not a class, so it has no node items.
    assertEquals(0, manager.getNodeItems(new Field("f", PsiType.INT, shape)).length);
  }

  @Test
  void aNodeShowsAPropertyInsteadOfItsFieldAndAccessorsWhilePropertiesAreShown() {
    MockProject project = new MockProject();
    Cls shape = new Cls("Square", false);
    shape.member(new Field("size", PsiType.INT, shape));
    shape.member(new Method("getSize", PsiType.INT, shape));
    shape.member(new Method("setSize", PsiType.VOID, shape, "size:int"));
    shape.member(new Method("rename", PsiType.VOID, shape, "name:String?"));
    Cls point = new Cls("Corner", false);
    // Registering the class lets the address "JAVA/demo.Square" resolve to it.
    JavaPsiFacade.getInstance(project).addClass(shape);
    DiagramBuilder builder = Diagrams.show(project, "JAVA/demo.Square");
    AnActionEvent e = Diagrams.event(builder);
    // rename has no field to pair with, so it stays a method, while size, getSize and setSize show
    // as one property.
    assertEquals(List.of("Square()", "rename(String?)", "property size"),
                 Arrays.stream(DiagramNodeBodyComponent.getNodeItems(shape, builder)).map(JavaUmlElementManagerTest::itemName).toList());

    // Turning Properties off brings back the field and both accessors, with the methods in
    // signature order.
    Diagrams.action(builder.getPresentationModel().getPaperActionGroup(), "Properties").actionPerformed(e);
    assertEquals(List.of("size", "Square()", "getSize()", "rename(String?)", "setSize(int)"),
                 Arrays.stream(DiagramNodeBodyComponent.getNodeItems(shape, builder)).map(JavaUmlElementManagerTest::itemName).toList());

    // a Java diagram draws no edges by hand: the edge action stays off
    builder.getDataModel().addElement(point);
    // After the update Corner is on the diagram, so the selected node has another class an edge
    // could reach.
    builder.update(true, false);
    DiagramNode<?> node = Diagrams.node(builder, shape);
    builder.setSelected(node, true);
    AnAction edgeAction = Diagrams.action(builder.getPresentationModel().getNodeActionGroup(node), "Create Edge");
    edgeAction.update(e);
    assertFalse(e.getPresentation().isEnabled());
  }
}
