package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.tree.IElementType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Builds JavaScript PSI by hand (there is no parser): tokens, nodes made into PSI, files on disk that the stub index has read. */
public final class JSTestTrees {
  private JSTestTrees() {
  }

  /**
   * A tree's text is the concatenation of its leaves, so every space must be added as its own
   * leaf.
   */
  public static LeafPsiElement leaf(IElementType type, String text) {
    return new LeafPsiElement(type, text);
  }

  public static LeafPsiElement id(String name) {
    return leaf(JSTokenTypes.IDENTIFIER, name);
  }

  public static LeafPsiElement space() {
    return leaf(JSTokenTypes.WHITE_SPACE, " ");
  }

  /** The PSI the factory makes of a node of the type with the children. */
  public static <T extends PsiElement> T node(IElementType type, Function<ASTNode, T> psi, PsiElement... children) {
    // The children go into a plain composite. The caller gets whatever the factory makes of its
    // AST node, not the composite itself.
    CompositePsiElement composite = new CompositePsiElement(type);
    composite.addChildren(children);
    return psi.apply(composite.getNode());
  }

  /**
   * For nodes that need no PSI class of their own, such as the braces of named imports.
   */
  public static CompositePsiElement node(IElementType type, PsiElement... children) {
    return new CompositePsiElement(type).addChildren(children);
  }

  /** {@code [export] class|interface Name [extends A] [implements B] {}} */
  public static ES6ClassImpl jsClass(boolean exported, boolean isInterface, String name, String extendsName, String implementsName) {
    List<PsiElement> children = new ArrayList<>();
    if (exported) children.addAll(List.of(leaf(JSTokenTypes.EXPORT_KEYWORD, "export"), space()));
    children.add(isInterface ? leaf(JSTokenTypes.INTERFACE_KEYWORD, "interface") : leaf(JSTokenTypes.CLASS_KEYWORD, "class"));
    children.addAll(List.of(space(), id(name)));
    // A null name leaves the clause out. Each list starts with its own space: "HCircle extends
    // HBase".
    if (extendsName != null) {
      children.add(node(ES6ElementTypes.EXTENDS_LIST, ES6ReferenceListImpl::new, space(), leaf(JSTokenTypes.EXTENDS_KEYWORD, "extends"), space(), id(extendsName)));
    }
    if (implementsName != null) {
      children.add(node(ES6ElementTypes.IMPLEMENTS_LIST, ES6ReferenceListImpl::new, space(), leaf(JSTokenTypes.IMPLEMENTS_KEYWORD, "implements"), space(), id(implementsName)));
    }
    // The body is always empty: " {}".
    children.addAll(List.of(space(), leaf(JSTokenTypes.LBRACE, "{"), leaf(JSTokenTypes.RBRACE, "}")));
    return node(ES6ElementTypes.CLASS, ES6ClassImpl::new, children.toArray(PsiElement[]::new));
  }

  /** A file of the elements at the path under the folder, its text written to disk, read by the stub index. */
  public static JSFileImpl file(Project project, Path dir, String relativePath, PsiElement... elements) throws Exception {
    Path path = dir.resolve(relativePath);
    // Relative paths may be nested, such as node_modules/x/index.js.
    Files.createDirectories(path.getParent());
    // The file must exist on disk before the file system can find it for the PSI file.
    Files.writeString(path, "");
    JSFileImpl file = new JSFileImpl(LocalFileSystem.getInstance().findFileByNioFile(path), project);
    file.addChildren(elements);
    // The text is written only once the children are in, so the disk copy matches the tree.
    Files.writeString(path, file.getText());
    // Lookups through the index see only files that went through here.
    StubIndex.getInstance().indexFile(file);
    return file;
  }
}
