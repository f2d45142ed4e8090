/*
 * Loads the plugins once, in the static initializer, and fails the class's initialization if the
 * dialects plugin reports any failure. It then offers small builders for PSI trees, since there is
 * no SQL parser here. node appends children to a composite element and returns it, leaf and ws
 * make leaves, ident wraps one token in an identifier node, and file roots a tree in a mock file
 * of a given language. editorAtEnd opens an editor over that file's text.
 */
package com.intellij.sql.dialects;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlIdentifierImpl;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The part loaded as the host loads it, and SQL trees built by hand (there is no SQL parser here). */
public final class SqlTrees {
  /**
   * This one mock project backs every file built here and the inspection manager in
   * SqlDialectsTest.
   */
  static final MockProject PROJECT = new MockProject();

  static {
    PluginManagerCore.loadPlugins();
    // The failure list must be empty; otherwise the assertion error ends class initialization, and
    // every test that uses these builders fails.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.database.dialects").getFailures());
  }

  private SqlTrees() {
  }

  /** The helper the part registers for the dialect. */
  static SqlDialectHelper helper(SqlLanguageDialect dialect) {
    return SqlDialectHelper.EP.forLanguage(dialect);
  }

  /**
   * Returns the node as its own type, so callers can keep the concrete class. Children are added
   * in the order given.
   */
  public static <T extends CompositePsiElement> T node(T node, PsiElement... children) {
    node.addChildren(children);
    return node;
  }

  public static LeafPsiElement leaf(IElementType type, String text) {
    return new LeafPsiElement(type, text);
  }

  public static PsiWhiteSpaceImpl ws(String text) {
    return new PsiWhiteSpaceImpl(text);
  }

  static SqlIdentifierImpl ident(IElementType token, String text) {
    // The token type is taken from the caller, so a keyword token can stand inside an identifier
    // node, which is how the keyword-as-name tests are built.
    return node(new SqlIdentifierImpl(com.intellij.sql.psi.SqlCompositeElementTypes.SQL_IDENTIFIER), leaf(token, text));
  }

  static MockPsiFile file(Language language, PsiElement... children) {
    return node(new MockPsiFile("test.sql", language, PROJECT), children);
  }

  /** An editor of the file's text with the caret at its end. */
  static EditorImpl editorAtEnd(MockPsiFile file) {
    // The document's text comes from the file's text, meaning all its leaves joined in order. The
    // caret goes to the file's text length, after the last character.
    EditorImpl editor = new EditorImpl(new DocumentImpl(file.getText()));
    editor.getCaretModel().moveToOffset(file.getTextLength());
    return editor;
  }
}
