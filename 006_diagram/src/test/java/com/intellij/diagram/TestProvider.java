/*
 * Supplies what a diagram asks a provider for, over string elements: data models seeded with one
 * element, a relationship rule that links single letters in alphabetical sequence, node items
 * derived from the element name, and fixed scope, visibility and settings choices. Tests use the
 * public constants to refer to its categories, relationships and scopes, and registered() to get
 * the instance that the ID lookup finds.
 */
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.settings.DiagramConfigElement;
import com.intellij.diagram.settings.DiagramConfigGroup;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.scope.packageSet.NamedScope;

/**
 * A provider of string elements named by themselves, with two content categories and one extra option,
 * two scopes and edges drawn between any two elements. The tests' plugin.xml registers it.
 */
public class TestProvider extends DiagramProvider<String> {
  public static final DiagramCategory FIELDS = new DiagramCategory("Fields", null);
  public static final DiagramCategory METHODS = new DiagramCategory("Methods", null);
  public static final DiagramRelationshipInfo USES = new DiagramRelationshipInfoAdapter("USES");
  public static final DiagramRelationshipInfo DRAWN = new DiagramRelationshipInfoAdapter("DRAWN");
  /**
   * The two extra flags are passed as given, and isInCategory never places an item in this
   * category.
   */
  public static final DiagramCategory INNER = new DiagramCategory("Inner", null, false, true);
  public static final NamedScope TESTS = new NamedScope("Tests");
  public static final NamedScope PRODUCTION = new NamedScope("Production");

  /** The provider that the plug-ins on the class path register. */
  public static TestProvider registered() {
    // Loading plug-ins first lets the lookup find the registered extension. The cast fails if the
    // provider with ID TEST is of another class, and null is returned if none is registered.
    PluginManagerCore.loadPlugins();
    return (TestProvider)DiagramProvider.<String>findByID("TEST");
  }

  @Override public String getID() { return "TEST"; }
  @Override public String getPresentableName() { return "Test"; }
  @Override public DiagramDataModel<String> createDataModel(Project p, String e, VirtualFile f, DiagramPresentationModel m) {
    // Each call makes a new model that starts with only the given element; a null element leaves
    // the model empty.
    TestDiagramBuilder.Model model = new TestDiagramBuilder.Model(p, this);
    model.addElement(e);
    return model;
  }
  @Override public DiagramScopeManager<String> createScopeManager(Project project) {
    return new DiagramScopeManager<>() {
      // A new array on each call, with tests listed first.
      @Override public NamedScope[] getScopes() { return new NamedScope[]{TESTS, PRODUCTION}; }
    };
  }
  @Override public DiagramEdgeCreationPolicy<String> getEdgeCreationPolicy() {
    return new DiagramEdgeCreationPolicy<>() {
      // Any node may start or end an edge.
      @Override public boolean acceptSource(DiagramNode<String> source) { return true; }
      @Override public boolean acceptTarget(DiagramNode<String> target) { return true; }
    };
  }
  @Override public DiagramVisibilityManager createVisibilityManager() {
    VisibilityLevel[] levels = {new VisibilityLevel("public"), new VisibilityLevel("private")};
    return new DiagramVisibilityManager() {
      // Each manager starts at private and keeps its own current level, which is the value
      // DiagramStateBuilderTest expects in snapshots.
      VisibilityLevel current = levels[1];
      @Override public VisibilityLevel[] getVisibilityLevels() { return levels; }
      @Override public VisibilityLevel getCurrentVisibilityLevel() { return current; }
      @Override public void setCurrentVisibilityLevel(VisibilityLevel level) { current = level; }
    };
  }
  @Override public DiagramElementManager<String> getElementManager() {
    return new DiagramElementManager<>() {
      @Override public String findInDataContext(com.intellij.openapi.actionSystem.DataContext context) { return null; }
      @Override public boolean isAcceptableAsNode(Object element) { return element instanceof String; }
      @Override public String getElementTitle(String element) { return element; }
      // Each element has two items; for example, a gives a.field and a.method(), which the content
      // categories below tell apart.
      @Override public Object[] getNodeItems(String parent) { return new Object[]{parent + ".field", parent + ".method()"}; }
    };
  }
  /** An element uses each element whose name sorts right after its own. */
  @Override public DiagramRelationshipManager<String> getRelationshipManager() {
    // Only one-letter names relate: (a, b) gives USES because 'b' is 'a' + 1, while (b, a), (a, a)
    // and (ab, b) give null.
    return (s, t) -> t.length() == 1 && s.length() == 1 && t.charAt(0) == s.charAt(0) + 1 ? USES : null;
  }
  @Override public DiagramVfsResolver<String> getVfsResolver() {
    return new DiagramVfsResolver<>() {
      @Override public String getQualifiedName(String element) { return element; }
      // An empty name resolves to null, and any other name resolves to itself.
      @Override public String resolveElementByFQN(String fqn, Project project) { return fqn.isEmpty() ? null : fqn; }
    };
  }
  @Override public DiagramNodeContentManager createNodeContentManager() {
    return new AbstractDiagramNodeContentManager() {
      @Override public DiagramCategory[] getContentCategories() { return new DiagramCategory[]{FIELDS, METHODS, INNER}; }
      @Override public boolean isInCategory(Object element, DiagramCategory category) {
        // FIELDS takes items ending in .field and METHODS takes items ending in ). Any other
        // category, INNER included, gets no items.
        return category == FIELDS ? element.toString().endsWith(".field") : category == METHODS && element.toString().endsWith(")");
      }
    };
  }
  @Override public DiagramExtras<String> getExtras() {
    return new DiagramExtras<>() {
      @Override public DiagramConfigGroup[] getAdditionalDiagramSettings() {
        // A new group on each call, holding one option that is checked by default.
        DiagramConfigGroup group = new DiagramConfigGroup("Dependencies");
        group.addElement(new DiagramConfigElement("Usages", true));
        return new DiagramConfigGroup[]{group};
      }
    };
  }
}
