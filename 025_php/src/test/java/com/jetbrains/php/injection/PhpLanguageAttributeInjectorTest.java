/*
 * Builds PHP files that declare a function whose `$query` parameter may carry an attribute and
 * call it with a string literal, then lists what every registered multi-host injector puts into
 * that literal. `function` builds the declaration, `string` builds the literal, and `injected`
 * drives the injectors through a registrar that records each place as text. The nested classes
 * give the hand-built nodes the PSI interfaces the injection code works with. One test expects SQL
 * for the `\JetBrains\PhpStorm\Language` attribute. The other expects nothing when there is no
 * attribute, when the language id is unknown, or when an attribute with the same short name sits
 * in another namespace.
 */
package com.jetbrains.php.injection;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpTrees;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The registered injector puts the language a parameter's #[Language] attribute names into the string passed to it. */
class PhpLanguageAttributeInjectorTest {
  /**
   * Created when the class loads, so a language with id "SQL" exists by the time the attribute's
   * argument is looked up.
   */
  private static final Language SQL = new Language("SQL") {
  };
  /**
   * Element types for the hand-built attribute nodes, both tied to the PHP language.
   */
  private static final IElementType ATTRIBUTES = new IElementType("ATTRIBUTES_LIST", PhpLanguage.INSTANCE);
  private static final IElementType ATTRIBUTE = new IElementType("ATTRIBUTE", PhpLanguage.INSTANCE);

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
  }

  /** {@code 'text'} */
  static StringLiteral string(String text) {
    // The literal is three leaves: the opening quote, the text, and the closing quote.
    return node(StringLiteral::new, PhpElementTypes.STRING, leaf(PhpTokenTypes.chLSINGLE_QUOTE, "'"),
                leaf(PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, text), leaf(PhpTokenTypes.chRSINGLE_QUOTE, "'"));
  }

  /** {@code function name([#[attribute(argument)]] $query) {}} */
  static FunctionImpl function(String name, String attribute, String argument) {
    // When `attribute` is null the parameter holds only the variable, which gives the undecorated
    // case.
    List<PsiElement> parameter = new ArrayList<>();
    if (attribute != null) {
      // The attribute is a class reference with the full name, for example
      // \JetBrains\PhpStorm\Language, followed by a single string argument in parentheses.
      Attribute attr = node(Attribute::new, ATTRIBUTE, classReference(attribute), leaf(PhpTokenTypes.chLPAREN, "("),
                            parameterList(List.of(string(argument))), leaf(PhpTokenTypes.chRPAREN, ")"));
      // The list wraps the attribute between "#[" and "]", and whitespace separates it from the
      // variable.
      parameter.addAll(List.of(node(AttributesList::new, ATTRIBUTES, leaf(PhpTokenTypes.IDENTIFIER, "#["), attr, leaf(PhpTokenTypes.chRBRACKET, "]")), ws()));
    }
    parameter.add(leaf(PhpTokenTypes.VARIABLE, "$query"));
    return PhpTrees.function(name, List.of(node(ParameterImpl::new, PhpStubElementTypes.NOT_PROMOTED_PARAMETER, parameter.toArray(PsiElement.EMPTY_ARRAY))));
  }

  /** What the registered injectors inject into the literal, as "language: prefix[text]suffix" per place. */
  static List<String> injected(MockProject project, StringLiteral literal) {
    List<String> places = new ArrayList<>();
    MultiHostRegistrar registrar = new MultiHostRegistrar() {
      // Set by `startInjecting` and read by every later `addPlace`, so an injector has to start
      // before it adds places.
      private Language myLanguage;

      @Override
      public MultiHostRegistrar startInjecting(Language language) {
        myLanguage = language;
        return this;
      }

      @Override
      public MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange range) {
        // With an empty prefix and suffix and a range covering the text inside the quotes, 'SELECT
        // * FROM users' is recorded as "SQL: [SELECT * FROM users]".
        places.add(myLanguage.getID() + ": " + prefix + "[" + range.substring(host.getText()) + "]" + suffix);
        return this;
      }

      @Override
      public void doneInjecting() {
      }
    };
    // Every injector registered for the project is considered, but an injector is only asked if
    // one of the classes it declares matches the literal.
    for (MultiHostInjector injector : MultiHostInjector.MULTIHOST_INJECTOR_EP_NAME.getExtensions(project)) {
      if (injector.elementsToInjectIn().stream().anyMatch(aClass -> aClass.isInstance(literal))) {
        injector.getLanguagesToInject(registrar, literal);
      }
    }
    return places;
  }

  @Test
  void theStringPassedToALanguageParameterGetsThatLanguage() {
    MockProject project = new MockProject();
    StringLiteral literal = string("SELECT * FROM users");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), function("query", "\\JetBrains\\PhpStorm\\Language", "SQL"), ws(),
         statement(call("query", literal)));
    // Checks that the PHP attribute injector is among those registered, so the expected place
    // comes from it.
    assertTrue(MultiHostInjector.MULTIHOST_INJECTOR_EP_NAME.getExtensions(project).stream().anyMatch(PhpLanguageAttributeInjector.class::isInstance));
    assertEquals(List.of("SQL: [SELECT * FROM users]"), injected(project, literal));
  }

  @Test
  void noLanguageWithoutTheAttributeOrForAnUnknownIdOrAnotherAttribute() {
    MockProject project = new MockProject();
    StringLiteral plain = string("SELECT 1");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), function("query", null, null), ws(), statement(call("query", plain)));
    // A parameter without an attribute gives the literal no language.
    assertEquals(List.of(), injected(project, plain));

    StringLiteral unknown = string("x");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), function("query", "\\JetBrains\\PhpStorm\\Language", "NoSuchLanguage"),
         ws(), statement(call("query", unknown)));
    // "NoSuchLanguage" names no language, so nothing is injected.
    assertEquals(List.of(), injected(project, unknown));

    StringLiteral otherAttribute = string("SELECT 1");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), function("query", "\\App\\Language", "SQL"), ws(),
         statement(call("query", otherAttribute)));
    // \App\Language has the same short name but a different full name, and yields nothing.
    assertEquals(List.of(), injected(project, otherAttribute));
  }

  public static final class StringLiteral extends PhpPsiElementImpl<StubElement> implements StringLiteralExpression {
    public StringLiteral(ASTNode node) {
      super(node);
    }

    @Override
    public String getContents() {
      // The contents come from cutting the element's text by `getValueRange`.
      return getValueRange().substring(getText());
    }
  }

  public static final class AttributesList extends PhpPsiElementImpl<StubElement> implements PhpAttributesList {
    public AttributesList(ASTNode node) {
      super(node);
    }
  }

  public static final class Attribute extends PhpPsiElementImpl<StubElement> implements PhpAttribute {
    public Attribute(ASTNode node) {
      super(node);
    }

    @Override
    public String getFQN() {
      // The FQN is the class reference text exactly as written, so the namespace alone separates
      // \App\Language from the PhpStorm attribute.
      return getClassReference().getText();
    }

    @Override
    public PsiElement[] getParameters() {
      ParameterList list = getParameterList();
      // An attribute with no parameter list yields an empty array rather than null.
      return list == null ? PsiElement.EMPTY_ARRAY : list.getParameters();
    }
  }
}
