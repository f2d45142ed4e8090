/*
 * Tests the PHP annotator on hand-built trees. Each test builds a small file with PhpTrees in a
 * fresh MockProject, annotates one element and checks the severity, message and offsets of the
 * results; two tests then invoke the first quick fix and inspect the changed text. loadPlugins
 * must run first: it loads the plugins, asserts that the PHP plugin loaded without failures and
 * takes the annotator registered for PHP.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.mock.MockProject;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

class PhpAnnotatorTest {
  private static Annotator annotator;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    // The annotator comes from the extension point rather than a constructor, so the next
    // assertion also checks what the PHP plugin registers.
    annotator = new LanguageExtension<Annotator>("com.intellij.annotator").forLanguage(PhpLanguage.INSTANCE);
    assertInstanceOf(PhpAnnotator.class, annotator);
  }

  @Test
  void matchIsNoIdentifierFromPhp8() {
    MockProject project = new MockProject();
    LeafPsiElement match = leaf(PhpTokenTypes.IDENTIFIER, "match");
    // The file links match up to the project whose language level decides the result. Offsets:
    // "<?php" is 5 characters and one space follows, so match spans 6 to 11.
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), statement(match));

    List<Annotation> annotations = annotate(match);
    assertEquals(1, annotations.size());
    assertEquals(HighlightSeverity.ERROR, annotations.get(0).getSeverity());
    assertEquals("Cannot use match as identifier", annotations.get(0).getMessage());
    assertEquals(6, annotations.get(0).getStartOffset());
    assertEquals(11, annotations.get(0).getEndOffset());

    // Before PHP 8, match is a name like any other.
    PhpProjectConfigurationFacade.getInstance(project).setLanguageLevel(PhpLanguageLevel.PHP740);
    // The same leaf is annotated again after the level change, with no rebuild of the tree.
    assertEquals(List.of(), annotate(match));
  }

  @Test
  void codeTooComplexToParseIsAWeakWarning() {
    MockProject project = new MockProject();
    // A group whose only child is an EMPTY_INPUT leaf is what draws the weak warning.
    GroupStatementImpl group = node(GroupStatementImpl::new, PhpElementTypes.GROUP_STATEMENT, leaf(PhpElementTypes.EMPTY_INPUT, "{ ..."));
    file(project, group);

    List<Annotation> annotations = annotate(group);
    assertEquals(1, annotations.size());
    assertEquals(HighlightSeverity.WEAK_WARNING, annotations.get(0).getSeverity());
    assertTrue(annotations.get(0).getMessage().startsWith("Code fragment too complex to parse"), annotations.get(0).getMessage());
    // a group of statements gets nothing
    GroupStatementImpl plain = group(statement(variable("a")));
    file(project, plain);
    // An ordinary group, placed in its own file in the same project, gets no annotation.
    assertEquals(List.of(), annotate(plain));
  }

  @Test
  void finalAfterAbstractIsAnErrorAndItsFixDeletesIt() {
    MockProject project = new MockProject();
    Modifiers modifiers = modifiers(PhpTokenTypes.kwABSTRACT, "abstract", PhpTokenTypes.kwFINAL, "final");
    MethodImpl method = method(modifiers, "run", List.of(), null);
    PhpFileImpl file = file(project, phpClass("Job", method));
    // Confirms the built layout before the fix, including the single spaces between tokens.
    assertEquals("abstract final function run();", method.getText());

    List<Annotation> annotations = annotate(modifiers);
    assertEquals(1, annotations.size(), annotations.toString());
    Annotation error = annotations.get(0);
    assertEquals(HighlightSeverity.ERROR, error.getSeverity());
    assertEquals("Final modifier is not allowed here", error.getMessage());
    // Annotation offsets are file offsets, so a substring of the file text picks out exactly the
    // flagged token.
    assertEquals("final", file.getText().substring(error.getStartOffset(), error.getEndOffset()));

    IntentionAction fix = error.getQuickFixes().get(0);
    assertInstanceOf(PhpDeleteElementQuickFix.class, fix);
    assertEquals("Delete 'final'", fix.getText());
    // Only the "final" token is deleted, and the spaces on both sides of it remain, hence the
    // double space; annotating the same modifier list again then yields nothing.
    fix.invoke(project, null, file);
    assertEquals("abstract  function run();", method.getText());
    assertEquals(List.of(), annotate(modifiers));
  }

  @Test
  void aFieldCannotBeAbstract() {
    MockProject project = new MockProject();
    Modifiers modifiers = modifiers(PhpTokenTypes.kwPRIVATE, "private", PhpTokenTypes.kwABSTRACT, "abstract");
    PsiElement fields = field(modifiers, "count", number("1"));
    file(project, phpClass("Counter", fields));

    List<Annotation> annotations = annotate(fields);
    assertEquals(List.of("Fields cannot be declared abstract"), annotations.stream().map(Annotation::getMessage).toList());
  }

  @Test
  void theFixOfAnInsteadofMethodWithoutItsTraitNamesTheTraitItComesFrom() {
    MockProject project = new MockProject();
    // trait A { function foo() {} }  trait B { function foo() {} }  class C { use A, B { foo insteadof B; } }
    PhpClassImpl a = trait("A", method(null, "foo", List.of(), group()));
    PhpClassImpl b = trait("B", method(null, "foo", List.of(), group()));
    MethodReferenceImpl foo = node(MethodReferenceImpl::new, PhpElementTypes.METHOD_REFERENCE, leaf(PhpTokenTypes.IDENTIFIER, "foo"));
    TraitUseRule rule = node(TraitUseRule::new, PhpStubElementTypes.TRAIT_USE_RULE, foo, ws(), leaf(PhpTokenTypes.kwINSTEADOF, "insteadof"), ws(),
                             classReference("B"), leaf(PhpTokenTypes.opSEMICOLON, ";"));
    PhpUseListImpl uses = node(PhpUseListImpl::new, USE_LIST, leaf(PhpTokenTypes.kwUSE, "use"), ws(), use("A"), leaf(PhpTokenTypes.opCOMMA, ","),
                               ws(), use("B"), ws(), leaf(PhpTokenTypes.chLBRACE, "{"), ws(), rule, ws(), leaf(PhpTokenTypes.chRBRACE, "}"));
    PhpFileImpl file = file(project, a, ws(), b, ws(), phpClass("C", uses));
    // The fix resolves each use's class reference to a trait, so both traits are added to the
    // project's index.
    PhpIndex.getInstance(project).addClass(a);
    PhpIndex.getInstance(project).addClass(b);
    // The fix builds the new reference from PHP text; there is no PHP parser here, so the text it asks for is kept
    // and the tree of A::foo is built by hand.
    List<String> texts = new ArrayList<>();
    project.registerService(PsiFileFactory.class, new PsiFileFactory(project) {
      @Override
      public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long stamp, boolean eventSystemEnabled) {
        // Records the exact text the fix passes to the factory, which is checked below as the
        // opening tag, a newline and "A::foo;".
        texts.add(text.toString());
        return file(project, statement(node(MethodReferenceImpl::new, PhpElementTypes.METHOD_REFERENCE, classReference("A"),
                                            leaf(PhpTokenTypes.SCOPE_RESOLUTION, "::"), leaf(PhpTokenTypes.IDENTIFIER, "foo"))));
      }
    });

    // annotate(rule) can return several annotations; only the insteadof one is wanted, and
    // orElseThrow fails the test when it is absent.
    Annotation error = annotate(rule).stream()
      .filter(annotation -> "Absolute method reference should be specified for insteadof trait use rule".equals(annotation.getMessage()))
      .findFirst().orElseThrow();
    IntentionAction fix = error.getQuickFixes().get(0);
    assertInstanceOf(PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction.class, fix);
    fix.invoke(project, null, file);
    assertEquals(List.of("<?php\nA::foo;"), texts);
    // The bare foo in the rule has been replaced by the A::foo reference taken from the factory's
    // file.
    assertEquals("A::foo insteadof B;", rule.getText());
  }

  private static List<Annotation> annotate(PsiElement element) {
    // A new holder on every call keeps annotations from earlier calls out of the result; the
    // holder itself is the returned list.
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    annotator.annotate(element, holder);
    return holder;
  }

  /**
   * Element types made here for the use list and its entries, which the test builds by hand.
   */
  private static final IElementType USE_LIST = new IElementType("USE_LIST", PhpLanguage.INSTANCE);
  private static final IElementType USE = new IElementType("USE", PhpLanguage.INSTANCE);

  /** A trait a class uses, in its {@code use} list. */
  private static PhpUseImpl use(String trait) {
    return node(PhpUseImpl::new, USE, classReference(trait));
  }

  /**
   * Implementing PhpTraitUseRule is what lets the fix's getParentOfType find the rule starting
   * from the method reference inside it.
   */
  private static final class TraitUseRule extends PhpPsiElementImpl<StubElement> implements PhpTraitUseRule {
    TraitUseRule(ASTNode node) {
      super(node);
    }
  }
}
