/*
 * Tests DQL lexing and class-name completion. The lexer test prints each token as type and text,
 * showing that keywords are matched regardless of case while other words, strings, numbers and
 * characters keep their kinds. complete builds a small DQL tree by hand: FROM, then whitespace,
 * then a fully qualified name with an optional namespace and a class name holding the caret. It
 * puts three classes into PhpIndex and collects what the first DQL completion contributor offers
 * for the typed prefix.
 */
package com.jetbrains.php.dql;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.ide.plugins.PluginManagerCore;
import org.junit.jupiter.api.BeforeAll;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.dql.lexer.DqlLexer;
import com.jetbrains.php.dql.psi.impl.DqlFullyQualifiedNameImpl;
import com.jetbrains.php.dql.psi.impl.DqlNamespaceReferenceExpressionImpl;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DqlTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void lexerTurnsKeywordIdentifiersIntoKeywordTokensIgnoringCase() {
    DqlLexer lexer = new DqlLexer();
    lexer.start("Select u FROM Users u  wHere concat(u.name) = 'order' AND u.selected = 1.5");
    List<String> tokens = new ArrayList<>();
    // getTokenType is null once the text is used up, which ends the loop; the type and text read
    // on each pass are those of the current token.
    for (; lexer.getTokenType() != null; lexer.advance()) {
      tokens.add(lexer.getTokenType() + ":" + lexer.getTokenText());
    }
    // "Users" and "selected" stay identifiers, the two spaces before "wHere" form one whitespace
    // token, and "1.5" is a single float.
    assertEquals(List.of("SELECT:Select", "WHITE_SPACE: ", "id:u", "WHITE_SPACE: ", "FROM:FROM", "WHITE_SPACE: ",
                         "id:Users", "WHITE_SPACE: ", "id:u", "WHITE_SPACE:  ", "WHERE:wHere", "WHITE_SPACE: ",
                         "CONCAT:concat", "char:(", "id:u", "char:.", "id:name", "char:)", "WHITE_SPACE: ", "char:=",
                         "WHITE_SPACE: ", "string:'order'", "WHITE_SPACE: ", "AND:AND", "WHITE_SPACE: ", "id:u",
                         "char:.", "id:selected", "WHITE_SPACE: ", "char:=", "WHITE_SPACE: ", "float:1.5"), tokens);
  }

  @Test
  void classNameCompletionOffersTheClassesOfTheTypedNamespace() {
    // Only User is offered, since neither Post nor Uploader starts with "Us", and the offered name
    // is the short one.
    assertEquals(List.of("User"), complete("App\\Entity", "Us"));
    // Without a namespace the fully qualified names are matched and inserted.
    assertEquals(List.of("App\\Entity\\User", "App\\Entity\\Post"), complete(null, "App\\Ent"));
  }

  private static List<String> complete(String namespace, String typed) {
    MockProject project = new MockProject();
    PhpIndex index = PhpIndex.getInstance(project);
    // Names are stored with a leading backslash that the offered names lack, so "\App\Entity\User"
    // is offered as "App\Entity\User", and "App\Other\Uploader" does not start with "App\Ent".
    for (String fqn : List.of("\\App\\Entity\\User", "\\App\\Entity\\Post", "\\App\\Other\\Uploader")) {
      index.addClass(new TestClass(fqn));
    }
    // The caret leaf is a DQL identifier holding exactly the typed text.
    LeafPsiElement caret = new LeafPsiElement(DqlLexer.DQL_ID, typed);
    CompositePsiElement fqn = new DqlFullyQualifiedNameImpl(new IElementType("FULLY_QUALIFIED_NAME", DqlLanguage.INSTANCE));
    if (namespace != null) {
      // With a namespace the name reads namespace, backslash, class name, e.g. App\Entity\Us.
      fqn.addChildren(new DqlNamespaceReferenceExpressionImpl(new IElementType("NAMESPACE", DqlLanguage.INSTANCE))
                        .addChildren(new LeafPsiElement(DqlLexer.DQL_ID, namespace)),
                      new LeafPsiElement(DqlTypes.DQL_CHAR, "\\"));
    }
    // The class-name node is added last in either case, so the caret leaf ends the file.
    fqn.addChildren(new CompositePsiElement(new IElementType("CLASS_NAME", DqlLanguage.INSTANCE)).addChildren(caret));
    MockPsiFile file = new MockPsiFile("query.dql", DqlLanguage.INSTANCE, project);
    file.addChildren(new LeafPsiElement(DqlTypes.DQL_FROM, "FROM"), new LeafPsiElement(TokenType.WHITE_SPACE, " "), fqn);

    // The prefix matcher gets the typed text, so the contributor's variants are filtered by it.
    CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(typed));
    // The completion offset is the file's text length, i.e. right after the typed text.
    CompletionContributor.forLanguage(DqlLanguage.INSTANCE).get(0).fillCompletionVariants(
      new CompletionParameters(caret, file, CompletionType.BASIC, file.getTextLength(), 1), result);
    // Lookup strings in the order the result set holds them.
    return result.getElements().stream().map(LookupElement::getLookupString).toList();
  }

  private static final class TestClass extends CompositePsiElement implements PhpClass {
    private final String myFqn;

    TestClass(String fqn) {
      super(new IElementType("CLASS", null));
      myFqn = fqn;
    }

    @Override
    public String getName() {
      // The short name is whatever follows the last backslash: "\App\Entity\User" gives "User".
      return myFqn.substring(myFqn.lastIndexOf('\\') + 1);
    }

    @Override
    public String getFQN() {
      return myFqn;
    }
  }
}
