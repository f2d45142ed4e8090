/*
 * Builds ES6 import declarations by hand with the JSTestTrees helpers, puts them in a file on
 * disk, and then edits them through the import-specifier PSI. It checks that deleting a specifier
 * also removes a comma, that deleting the last one removes the braces or the whole declaration,
 * that a rename changes only the name, and that an aliased specifier declares its alias.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.intellij.lang.javascript.JSTestTrees.*;
import static org.junit.jupiter.api.Assertions.*;

class ES6ImportSpecifierImplTest {
  @TempDir
  Path dir;

  /** {@code import [binding, ]{specifiers} from "m"}; a specifier {@code "a as b"} has an alias */
  private ES6ImportDeclarationImpl declaration(String binding, String... specifiers) {
    // The named-imports list opens with a brace token; specifiers and separators are appended
    // after it.
    List<PsiElement> named = new ArrayList<>(List.of(leaf(JSTokenTypes.LBRACE, "{")));
    for (int i = 0; i < specifiers.length; i++) {
      // Every specifier after the first is preceded by a comma and one space, giving text such as
      // "{a, b, c}".
      if (i > 0) named.addAll(List.of(leaf(JSTokenTypes.COMMA, ","), space()));
      // "Square as Box" splits into ["Square", "Box"]; a plain "Circle" gives one element and so
      // no alias.
      String[] names = specifiers[i].split(" as ");
      List<PsiElement> specifier = new ArrayList<>(List.of(id(names[0])));
      if (names.length > 1) {
        // The second name is wrapped in an alias node after the "as" keyword.
        specifier.addAll(List.of(space(), leaf(JSTokenTypes.AS_KEYWORD, "as"), space(),
                                 node(ES6ElementTypes.IMPORT_SPECIFIER_ALIAS, ES6ImportSpecifierAliasImpl::new, id(names[1]))));
      }
      named.add(node(ES6ElementTypes.IMPORT_SPECIFIER, ES6ImportSpecifierImpl::new, specifier.toArray(PsiElement[]::new)));
    }
    named.add(leaf(JSTokenTypes.RBRACE, "}"));
    List<PsiElement> children = new ArrayList<>(List.of(leaf(JSTokenTypes.IMPORT_KEYWORD, "import"), space()));
    if (binding != null) {
      // A default binding comes before the braces and is followed by ", ".
      children.addAll(List.of(node(ES6ElementTypes.IMPORTED_BINDING, ES6ImportedBindingImpl::new, id(binding)), leaf(JSTokenTypes.COMMA, ","), space()));
    }
    children.addAll(List.of(node(ES6ElementTypes.NAMED_IMPORTS, named.toArray(PsiElement[]::new)), space(),
                            node(ES6ElementTypes.FROM_CLAUSE, ES6FromClauseImpl::new, leaf(JSTokenTypes.FROM_KEYWORD, "from"), space(),
                                 leaf(JSTokenTypes.STRING_LITERAL, "\"m\""))));
    return node(ES6ElementTypes.IMPORT_DECLARATION, ES6ImportDeclarationImpl::new, children.toArray(PsiElement[]::new));
  }

  @Test
  void aDeletedSpecifierTakesItsCommaAndTheLastOneItsBraces() throws Exception {
    PluginManagerCore.loadPlugins();
    MockProject project = new MockProject("p", dir.toString(), false);
    ES6ImportDeclarationImpl three = declaration(null, "a", "b", "c");
    ES6ImportDeclarationImpl withBinding = declaration("d", "e");
    // The declarations are placed in a file so that deletions can reach their parents, and so that
    // the file text can be checked at the end.
    PsiElement file = file(project, dir, "main.ts", three, withBinding);

    // Deleting b from {a, b, c} takes one comma with it and leaves "{a, c}".
    three.getImportSpecifiers()[1].delete();
    assertEquals("import {a, c} from \"m\"", three.getText());
    // Index 1 is now c; deleting it leaves only a, with no stray comma.
    three.getImportSpecifiers()[1].delete();
    assertEquals("import {a} from \"m\"", three.getText());
    assertEquals("a", three.getImportSpecifiers()[0].getName());
    // A rename of the remaining specifier is expected to change only the identifier and keep the
    // braces and source.
    three.getImportSpecifiers()[0].setName("z");
    assertEquals("import {z} from \"m\"", three.getText(), "a rename replaces the name only");
    // the last specifier with a default binding: the braces go with the comma before them
    withBinding.getImportSpecifiers()[0].delete();
    // The braces go together with the comma and space that joined them to the default binding d.
    assertEquals("import d from \"m\"", withBinding.getText());
    // the last specifier without one: the whole declaration goes
    three.getImportSpecifiers()[0].delete();
    // Once the first declaration is gone, the file text is only the second one, because the helper
    // adds no separator between declarations.
    assertEquals("import d from \"m\"", file.getText());
  }

  @Test
  void anAliasedSpecifierDeclaresItsAlias() throws Exception {
    PluginManagerCore.loadPlugins();
    ES6ImportDeclarationImpl declaration = declaration(null, "Square as Box", "Circle");
    file(new MockProject("p", dir.toString(), false), dir, "main.ts", declaration);
    ES6ImportSpecifier aliased = declaration.getImportSpecifiers()[0];

    // An aliased specifier reports no name of its own, because the alias holds the local name.
    assertNull(aliased.getName(), "the alias holds the local name");
    assertEquals("Box", aliased.getAlias().getName());
    List<PsiElement> declared = new ArrayList<>();
    // The processor collects every element that processDeclarations reports for the specifier.
    aliased.processDeclarations((element, state) -> declared.add(element), ResolveState.initial(), null, declaration);
    assertEquals(List.of(aliased.getAlias()), declared);
    // Deleting the first specifier takes the comma after it, so Circle is left alone in the
    // braces.
    aliased.delete();
    assertEquals("import {Circle} from \"m\"", declaration.getText());
  }
}
