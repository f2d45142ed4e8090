/*
 * Checks that TypeScriptClassResolver finds classes by qualified name in PSI trees built by hand
 * with the JSTestTrees helpers and placed as files of a mock project in a temporary folder. One
 * test puts a class of the same name in a .ts and a .js file and expects only the TypeScript one;
 * the other builds a class expression from tokens and checks its name and lookup.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassExpressionImpl;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.mock.MockProject;
import com.intellij.psi.search.GlobalSearchScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static com.intellij.lang.javascript.JSTestTrees.*;
import static org.junit.jupiter.api.Assertions.*;

class TypeScriptClassResolverTest {
  @TempDir
  Path dir;

  @Test
  void aClassIsFoundByQualifiedNameInTypeScriptFilesOnly() throws Exception {
    PluginManagerCore.loadPlugins();
    MockProject project = new MockProject("p", dir.toString(), false);
    ES6ClassImpl tsClass = jsClass(false, false, "ResolvedWidget", null, null);
    // The built file is kept to check later that the class sits in it.
    JSFileImpl tsFile = file(project, dir, "src/widget.ts", tsClass);
    // Same class name in a .js file, which the lookup is expected to pass over.
    file(project, dir, "src/widget.js", jsClass(false, false, "ResolvedWidget", null, null));
    GlobalSearchScope scope = GlobalSearchScope.allScope(project);
    TypeScriptClassResolver resolver = TypeScriptClassResolver.getInstance();

    // assertSame: the result is the very PSI element of the .ts file.
    assertSame(tsClass, resolver.findAnyClassByQName("ResolvedWidget", scope));
    assertNull(resolver.findAnyClassByQName("MissingWidget", scope));
    // the class of a script (not a module) is global: found through the global index of its file's config scope
    assertEquals(List.of(tsClass), List.copyOf(resolver.findGlobalElementsByQName("ResolvedWidget", tsClass)));
    assertEquals(tsFile, tsClass.getContainingFile());
  }

  @Test
  void aClassExpressionHasAQualifiedNameItIsFoundBy() throws Exception {
    PluginManagerCore.loadPlugins();
    MockProject project = new MockProject("p", dir.toString(), false);
    // Tokens of "class Square {}", spaces included, under a CLASS_EXPRESSION node.
    ES6ClassExpressionImpl expression = node(ES6ElementTypes.CLASS_EXPRESSION, ES6ClassExpressionImpl::new, leaf(JSTokenTypes.CLASS_KEYWORD, "class"),
                                             space(), id("Square"), space(), leaf(JSTokenTypes.LBRACE, "{"), leaf(JSTokenTypes.RBRACE, "}"));

    assertEquals("Square", expression.getQualifiedName());
    file(project, dir, "src/square.ts", expression);
    // The expression, once placed in a .ts file, is found by that same name.
    assertSame(expression, TypeScriptClassResolver.getInstance().findAnyClassByQName("Square", GlobalSearchScope.allScope(project)));
  }
}
