package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFileImpl;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

class PhpAnnotatorTest {
  private static Annotator annotator;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
    // forLanguage gives a single annotator; the next line makes sure it is the PHP plugin's.
    annotator = new LanguageExtension<Annotator>("com.intellij.annotator").forLanguage(PhpLanguage.INSTANCE);
    assertInstanceOf(PhpAnnotator.class, annotator);
  }

  @Test
  void matchIsNoIdentifierFromPhp8() {
    MockProject project = new MockProject();
    LeafPsiElement match = leaf(PhpTokenTypes.IDENTIFIER, "match");
    file(project, leaf(PhpTokenTypes.PHP_OPENING_TAG, "<?php"), ws(), statement(match));

    List<Annotation> annotations = annotate(match);
    assertEquals(1, annotations.size());
    assertEquals(HighlightSeverity.ERROR, annotations.get(0).getSeverity());
    assertEquals("Cannot use match as identifier", annotations.get(0).getMessage());
    // "<?php" takes 0 to 5 and the whitespace one character, so match spans 6 to 11.
    assertEquals(6, annotations.get(0).getStartOffset());
    assertEquals(11, annotations.get(0).getEndOffset());

    // Before PHP 8, match is a name like any other.
    PhpProjectConfigurationFacade.getInstance(project).setLanguageLevel(PhpLanguageLevel.PHP740);
    // The same element is annotated again, and this time the new language level is read.
    assertEquals(List.of(), annotate(match));
  }

  @Test
  void codeTooComplexToParseIsAWeakWarning() {
    MockProject project = new MockProject();
    // The EMPTY_INPUT leaf inside the group is what marks a fragment too complex to parse.
    GroupStatementImpl group = node(GroupStatementImpl::new, PhpElementTypes.GROUP_STATEMENT, leaf(PhpElementTypes.EMPTY_INPUT, "{ ..."));
    file(project, group);

    List<Annotation> annotations = annotate(group);
    assertEquals(1, annotations.size());
    assertEquals(HighlightSeverity.WEAK_WARNING, annotations.get(0).getSeverity());
    assertTrue(annotations.get(0).getMessage().startsWith("Code fragment too complex to parse"), annotations.get(0).getMessage());
    // a group of statements gets nothing
    GroupStatementImpl plain = group(statement(variable("a")));
    file(project, plain);
    assertEquals(List.of(), annotate(plain));
  }

  @Test
  void finalAfterAbstractIsAnErrorAndItsFixDeletesIt() {
    MockProject project = new MockProject();
    Modifiers modifiers = modifiers(PhpTokenTypes.kwABSTRACT, "abstract", PhpTokenTypes.kwFINAL, "final");
    MethodImpl method = method(modifiers, "run", List.of(), null);
    PhpFileImpl file = file(project, phpClass("Job", method));
    // Checks that the built tree reads as the PHP it stands for before its offsets are used.
    assertEquals("abstract final function run();", method.getText());

    List<Annotation> annotations = annotate(modifiers);
    assertEquals(1, annotations.size(), annotations.toString());
    Annotation error = annotations.get(0);
    assertEquals(HighlightSeverity.ERROR, error.getSeverity());
    assertEquals("Final modifier is not allowed here", error.getMessage());
    // The error covers only the second modifier, not the whole list.
    assertEquals("final", file.getText().substring(error.getStartOffset(), error.getEndOffset()));

    IntentionAction fix = error.getQuickFixes().get(0);
    assertInstanceOf(PhpDeleteElementQuickFix.class, fix);
    assertEquals("Delete 'final'", fix.getText());
    // Applied with no editor; only the project and file are passed.
    fix.invoke(project, null, file);
    // Only the keyword is deleted, so both spaces around it remain.
    assertEquals("abstract  function run();", method.getText());
    // With "final" gone, the same modifier list gets no error.
    assertEquals(List.of(), annotate(modifiers));
  }

  @Test
  void aFieldCannotBeAbstract() {
    MockProject project = new MockProject();
    Modifiers modifiers = modifiers(PhpTokenTypes.kwPRIVATE, "private", PhpTokenTypes.kwABSTRACT, "abstract");
    PsiElement fields = field(modifiers, "count", number("1"));
    file(project, phpClass("Counter", fields));

    List<Annotation> annotations = annotate(fields);
    // Exactly one annotation, and only its message is checked.
    assertEquals(List.of("Fields cannot be declared abstract"), annotations.stream().map(Annotation::getMessage).toList());
  }

  private static List<Annotation> annotate(PsiElement element) {
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    annotator.annotate(element, holder);
    // The holder is itself the list of annotations it collected.
    return holder;
  }
}
