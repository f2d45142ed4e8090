/*
 * Checks how PhpUmlCategoryManager sorts PHP members into diagram categories. categoriesOf asks
 * the manager about every content category and collects the names of those that accept the
 * element. member builds field and method objects as dynamic proxies that answer only questions
 * about their name and whether they are constant.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramCategory;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The content manager is made by the PHP diagram provider, which is not in the part: it is made here. */
class PhpUmlCategoryManagerTest {
  private final PhpUmlCategoryManager myManager = new PhpUmlCategoryManager();

  @Test
  void eachMemberIsInOneCategory() {
    assertEquals(List.of("Fields"), categoriesOf(member(Field.class, "$name", false)));
    assertEquals(List.of("Constants"), categoriesOf(member(Field.class, "LIMIT", true)));
    // "__CONSTRUCT" in upper case still lands in Constructors, and an object that is no member
    // lands in no category.
    assertEquals(List.of("Constructors"), categoriesOf(member(Method.class, "__CONSTRUCT", false)));
    assertEquals(List.of("Methods"), categoriesOf(member(Method.class, "run", false)));
    assertEquals(List.of(), categoriesOf("not a member"));
  }

  private List<String> categoriesOf(Object element) {
    // Names come out in the order getContentCategories lists them, so a member accepted by two
    // categories would show both.
    return Arrays.stream(myManager.getContentCategories())
      .filter(category -> myManager.isInCategory(element, category))
      .map(DiagramCategory::getName)
      .collect(Collectors.toList());
  }

  /** A hand-built field or method: only its name and whether it is a constant. */
  private static <T> T member(Class<T> type, String name, boolean constant) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      switch (method.getName()) {
        case "getName": return name;
        case "isConstant": return constant;
        // Equality and hash are by identity, so each proxy equals only itself.
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        // Any other call throws, so the test fails if the manager asks a member for more than its
        // name or constant flag.
        default: throw new UnsupportedOperationException(method.getName());
      }
    }));
  }
}
