/*
 * Builds four TypeScript declarations in one indexed file: an interface HShape, a class HBase that
 * implements it, and two classes that extend HBase. It then checks the supertype, subtype and
 * whole-type trees that the type hierarchy browser builds for them. Tree nodes are compared by
 * their string form.
 */
package com.intellij.lang.javascript.hierarchy.type.jsclass;

import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.mock.MockProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static com.intellij.lang.javascript.JSTestTrees.file;
import static com.intellij.lang.javascript.JSTestTrees.jsClass;
import static org.junit.jupiter.api.Assertions.*;

class JSTypeHierarchyBrowserTest {
  @TempDir
  Path dir;

  private static List<String> children(HierarchyTreeStructure structure, Object node) {
    // Children are turned into strings and sorted, so the checks do not depend on the order the
    // tree returns them in.
    return Arrays.stream(structure.getChildElements(node)).map(String::valueOf).sorted().toList();
  }

  @Test
  void superAndSubTypeTreesOfAClass() throws Exception {
    PluginManagerCore.loadPlugins();
    MockProject project = new MockProject("p", dir.toString(), false);
    ES6ClassImpl shape = jsClass(false, true, "HShape", null, null);
    ES6ClassImpl base = jsClass(false, false, "HBase", null, "HShape");
    ES6ClassImpl circle = jsClass(false, false, "HCircle", "HBase", null);
    ES6ClassImpl square = jsClass(false, false, "HSquare", "HBase", null);
    // The file is written and indexed so that subtype searches can find the classes.
    file(project, dir, "shapes.ts", shape, base, circle, square);

    JSTypeHierarchyBrowser browser = new JSTypeHierarchyBrowser(project, circle);
    // The browser offers three hierarchy types; they are sorted before comparing.
    assertEquals(List.of("Class", "Subtypes", "Supertypes"), browser.getHierarchyTypes().stream().sorted().toList());
    HierarchyTreeStructure supertypes = browser.getHierarchyTreeStructure(TypeHierarchyBrowserBase.getSupertypesHierarchyType());
    Object root = supertypes.getRootElement();
    assertEquals("HCircle", root.toString());
    assertEquals(List.of("HBase"), children(supertypes, root));
    // The supertype chain of HCircle goes through HBase, then through the implements clause to
    // HShape.
    assertEquals(List.of("HShape"), children(supertypes, supertypes.getChildElements(root)[0]));

    HierarchyTreeStructure subtypes = new JSTypeHierarchyBrowser(project, base).getHierarchyTreeStructure(TypeHierarchyBrowserBase.getSubtypesHierarchyType());
    // Both classes that extend HBase are its subtypes.
    assertEquals(List.of("HCircle", "HSquare"), children(subtypes, subtypes.getRootElement()));
    HierarchyTreeStructure implementations = new JSTypeHierarchyBrowser(project, shape).getHierarchyTreeStructure(TypeHierarchyBrowserBase.getSubtypesHierarchyType());
    // For the interface, the class that implements it appears as a subtype.
    assertEquals(List.of("HBase"), children(implementations, implementations.getRootElement()));

    // the whole hierarchy of the circle starts at its topmost super class and goes down through it
    HierarchyTreeStructure whole = browser.getHierarchyTreeStructure(TypeHierarchyBrowserBase.getTypeHierarchyType());
    // The root is HBase rather than the interface HShape.
    assertEquals("HBase", whole.getRootElement().toString());
    // Only HCircle is expected under the root, although HSquare also extends HBase.
    assertEquals(List.of("HCircle"), children(whole, whole.getRootElement()));
  }
}
