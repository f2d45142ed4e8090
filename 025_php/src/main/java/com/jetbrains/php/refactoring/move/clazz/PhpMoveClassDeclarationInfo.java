/*
 * Moves a PHP class declaration into another namespace in one of three ways: by inserting a
 * namespace statement into the class's own file, by writing the class into a newly created file,
 * or by renaming or removing the namespace that already holds it. secondStepProcess drives the
 * work. It first collects the references used inside the class, then calls the subclass's
 * moveClass, which returns the new scope holder (a namespace or a file). It then finds the class
 * by name again in that holder's file, imports the collected references there, optionally
 * relocates the file, and navigates to the class. Text edits go through the Document and are
 * committed before the PSI is queried again.
 */
package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.refactoring.PhpFileCreator;
import com.jetbrains.php.refactoring.PhpNamespaceBraceConverter;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <tt>PhpMoveClassDeclarationInfo</tt> is the base class for moving class declarations to another namespace.
 *
 * The processing is done in these steps: <br/>
 * <ul>
 * <br><li>1. collect all references inside the class;</li>
 * <br><li>2. move element to the another place;</li>
 * <br><li>3. import collected references inside new location.</li>
 * </ul>
 *
 */
public abstract class PhpMoveClassDeclarationInfo extends PhpMoveClassUsageInfo {

  private static final Logger LOG = Logger.getInstance(PhpMoveClassDeclarationInfo.class);

  /**
   * Both this field and myFilePath are null when the one-argument constructor is used;
   * secondStepProcess relocates the file only when both are non-null.
   */
  protected final PsiDirectory myBaseDirectory;
  protected final String myFilePath;

  /**
   * Constructs {@link PhpMoveClassDeclarationInfo} for different PSI elements which
   * holds class declaration.
   *
   * @param element     PSI element which is the class scope holder
   * @param baseDirectory target directory relative to which appropriate index should be built
   * @param filePath    location path (relative {@code baseDirectory}) where file should be created
   */
  public PhpMoveClassDeclarationInfo(@NotNull PsiElement element, @Nullable String filePath, @Nullable PsiDirectory baseDirectory) {
    super(element);
    myBaseDirectory = baseDirectory;
    myFilePath = filePath;
  }

  /**
   * Constructs {@link PhpMoveClassDeclarationInfo} for different PSI elements which
   * holds class declaration.
   *
   * @param element     PSI element which is the class scope holder
   */
  public PhpMoveClassDeclarationInfo(@NotNull PsiElement element) {
    super(element);
    myBaseDirectory = null;
    myFilePath = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PsiFile secondStepProcess(@NotNull Project project, @NotNull String newNamespaceName, @NotNull PhpClass clazz)
  throws IncorrectOperationException {
    // References are collected from the class before moveClass runs, because moving it rewrites or
    // deletes the class's PSI.
    final PhpClassReferenceResolver referenceResolver = new PhpReferenceResolver(project);
    referenceResolver.setProcessKwParent(false);
    referenceResolver.processElement(clazz);

    final PsiElement scopeHolder = moveClass(project, newNamespaceName, clazz);
    if (scopeHolder != null) {
      PsiFile file = scopeHolder.getContainingFile();

      // The class is looked up again by name in the holder's file, so the resolver imports into
      // the class as it exists after the move rather than the pre-move element.
      PhpClass newClass = getClassByName(file, clazz.getNameCS());

      // These failures are only logged; the method still relocates the file and navigates, just
      // without importing references.
      if (newClass == null) {
        LOG.error("Can not find class '" + clazz.getNameCS() + "'" + " to import internal references");
      }
      else if (!(scopeHolder instanceof PhpPsiElement)) {
        LOG.error("Can not find scope for class '" + clazz.getNameCS() + "'" + " to import internal references");
      }
      else {
        referenceResolver.importReferences((PhpPsiElement)scopeHolder, newClass);
      }
      // The platform separator is normalized before splitting, so on Windows "src\Model" becomes
      // the segments ["src", "Model"], which are resolved under myBaseDirectory to get the target
      // directory.
      if (myBaseDirectory != null && myFilePath != null) {
        final List<String> path = StringUtil.split(myFilePath.replace(File.separator, "/"), "/");
        final PsiDirectory parentDir = PhpFileCreator.createDirectory(path, myBaseDirectory);

        MoveFilesOrDirectoriesUtil.doMoveFile(file, parentDir);
        // Pending background tasks queued by the move are completed before the moved file is
        // looked up by name in its new directory.
        DumbService.getInstance(project).completeJustSubmittedTasks();
        file = parentDir.findFile(file.getName());

        PhpCodeUtil.openRelatedFile(project, scopeHolder);
      }
      navigateToClassByName(file, clazz.getNameCS());
      return file;
    }
    return null;
  }

  /**
   * Subclasses return the element that should receive imports, a PhpNamespace or a PhpFile, or
   * null on failure, in which case secondStepProcess returns null without importing, relocating or
   * navigating.
   */
  @Nullable
  protected abstract PsiElement moveClass(@NotNull Project project, @NotNull String newNamespaceName, @NotNull PhpClass clazz);

  /**
   * When the class has no doc comment, or the comment shares the class's parent, one range
   * deletion removes the comment, the class and anything between them; otherwise each is deleted
   * from its own parent.
   */
  protected static void deleteClassWithPhpDoc(@NotNull PhpClass clazz) {
    final PsiElement parent = PsiTreeUtil.getStubOrPsiParent(clazz);
    assert parent != null;
    PhpDocComment comment = clazz.getDocComment();
    PsiElement commentParent = comment == null ? null : comment.getParent();
    if (comment == null || commentParent == parent) {
      parent.deleteChildRange(comment == null ? clazz : comment, clazz);
    }
    else {
      parent.deleteChildRange(clazz, clazz);
      commentParent.deleteChildRange(comment, comment);
    }
  }

  /**
   * The name is normalized with toFQN and compared against each namespace in the file, and the
   * first match is returned; a miss is logged at debug level and yields null.
   */
  @Nullable
  public static PhpNamespace getNamespaceByFqn(@NotNull PsiFile file, @NotNull String name) {
    String fqn = PhpLangUtil.toFQN(name);
    for (PhpNamespace namespace : PhpCodeInsightUtil.collectNamespaces(file)) {
      if (PhpLangUtil.equalsNamespaceNames(fqn, namespace.getFQN())) {
        return namespace;
      }
    }
    LOG.debug("Can not find created namespace in " + file.getVirtualFile().getPath());
    return null;
  }

  protected static void navigateToClassByName(@NotNull PsiFile file, @NotNull CharSequence className) {
    PhpClass clazz = getClassByName(file, className);
    if (clazz != null) {
      clazz.navigate(true);
    }
  }

  /**
   * Returns the first class in a PHP file whose name matches according to equalsClassNames;
   * non-PHP files and misses are logged as warnings and give null.
   */
  @Nullable
  private static PhpClass getClassByName(@NotNull PsiFile file, @NotNull CharSequence className) {
    if (file instanceof PhpFile) {
      final PhpClass clazz = PhpPsiUtil.findClass((PhpFile)file, phpClass -> PhpLangUtil.equalsClassNames(phpClass.getNameCS(), className));
      if (clazz == null) {
        LOG.warn("Can not find class with specified name inside file: " + file.getName());
      }
      return clazz;
    }
    else {
      LOG.warn("Can not find class inside not php file: " + file.getName());
      return null;
    }
  }

  /**
   * <tt>FileScopeHolderUsage</tt> is the declaration info for the files.
   */
  public static class FileScopeHolderUsage extends PhpMoveClassDeclarationInfo {

    /**
     * Constructs {@link FileScopeHolderUsage} for file scope holder PSI element that holds class declaration.
     *
     * @param element PSI element which is the class scope holder inside same file
     * @param baseDirectory target directory relative to which appropriate index should be built
     * @param filePath location path (relative {@code baseDirectory}) where file should be created
     */
    public FileScopeHolderUsage(@NotNull PsiElement element, @Nullable String filePath, @Nullable PsiDirectory baseDirectory) {
      super(element, filePath, baseDirectory);
    }

    /**
     * Inserts the namespace declaration into the same file.
     */
    @Override
    protected PsiElement moveClass(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
      // With an empty target name there is nothing to insert, so null is returned and
      // secondStepProcess stops.
      if (StringUtil.isEmpty(namespaceName)) {
        return null;
      }
      PsiFile file = clazz.getContainingFile();
      final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
      if (document != null) {
        // Pending PSI-driven operations are flushed and the document unblocked so the direct text
        // insertion below is allowed after earlier PSI changes.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
        int startOffset = findOffsetForNamespace(file, clazz);
        if (startOffset == -1) {
          return null;
        }
        // For the name App\Model this inserts "namespace App\Model;\n" at the start of the chosen
        // anchor, so the anchor and everything after it fall under the new namespace.
        document.insertString(startOffset, "namespace " + namespaceName + ";\n");

        commitAndReformat(project, file, document);
        // The inserted statement precedes the class, so the first namespace collected after the
        // commit is taken as the new scope holder.
        List<PhpNamespace> namespaces = PhpCodeInsightUtil.collectNamespaces(file);
        if (namespaces.isEmpty()) {
          LOG.debug("Can not find created namespace in " + file.getVirtualFile().getPath());
          return null;
        }
        return namespaces.get(0);
      }
      return null;
    }

    /**
     * Starts from the first PSI child of the file's first group statement and returns the start
     * offset of the first element that may follow a namespace statement, or -1 when there is no
     * group statement or no such element.
     */
    private static int findOffsetForNamespace(@NotNull PsiFile file, @NotNull PhpClass clazz) {
      final List<GroupStatement> groupStatements = PhpPsiUtil.getChildren(file, GroupStatement.INSTANCEOF);
      if (groupStatements.isEmpty()) {
        return -1;
      }
      PhpPsiElement firstChild = groupStatements.get(0).getFirstPsiChild();
      PhpPsiElement anchor = findAnchorToInsertNamespace(clazz, firstChild);
      return anchor == null ? -1 : anchor.getTextRange().getStartOffset();
    }
  }

  /**
   * <tt>NewFileScopeHolderUsage</tt> is the declaration info for new files.
   *
   */
  public static class NewFileScopeHolderUsage extends PhpMoveClassDeclarationInfo {

    /**
     * Constructs {@link NewFileScopeHolderUsage} for file scope holder PSI element that holds class declaration.
     * This info will create new file under specified location and move the class there.
     *
     * @param element PSI element which is the class scope holder inside same file
     * @param baseDirectory target directory relative to which appropriate index should be built
     * @param filePath location path (relative {@code baseDirectory}) where file should be created
     */
    public NewFileScopeHolderUsage(@NotNull PsiElement element, @NotNull PsiDirectory baseDirectory, @NotNull String filePath) {
      super(element, filePath, baseDirectory);
    }

    /**
     * Creates file with specified namespace at the specified location.
     */
    @Override
    protected PsiElement moveClass(@NotNull Project project, @NotNull String namespaceName, @NotNull PhpClass clazz) {
      // The content is built unbraced with no trailing newline; for the global namespace it has no
      // namespace line and carries a placeholder doc comment if the class had none.
      String content = createNamespaceContent(namespaceName, clazz, false, false);
      if (myBaseDirectory != null && myFilePath != null) {
        PsiFile file = PhpFileCreator.createPhpFile(project, myBaseDirectory, myFilePath, content);
        if (file == null) {
          LOG.error("Failed to create file for " + clazz.getPresentableFQN() + " class");
        }
        else {
          // The original class is deleted only after the new file was created, so a failed
          // creation leaves the source untouched.
          deleteClassWithPhpDoc(clazz);
          final PhpFile phpFile = (PhpFile)file;
          reformatFile(project, phpFile);

          PhpCodeUtil.openRelatedFile(project, getFirstClassInFile(phpFile));
          // The global namespace produces no namespace element, so the file itself is the scope
          // holder.
          if (PhpLangUtil.isGlobalNamespaceName(namespaceName)) {
            return phpFile;
          }
          else {
            List<PhpNamespace> namespaces = PhpCodeInsightUtil.collectNamespaces(file);
            return namespaces.isEmpty() ? null : namespaces.get(0);
          }
        }
      }
      else {
        LOG.error("Can't create new file: invalid path to file");
      }
      return null;
    }

    /**
     * Unlike the base version, this does not relocate via myFilePath, because moveClass already
     * created the file at that path; it also removes the placeholder doc comment and opens the
     * related file after navigating.
     */
    @Override
    public PsiFile secondStepProcess(@NotNull Project project, @NotNull String newNamespaceName, @NotNull PhpClass clazz)
    throws IncorrectOperationException {
      final PhpClassReferenceResolver referenceResolver = new PhpReferenceResolver(project);
      referenceResolver.setProcessKwParent(false);
      referenceResolver.processElement(clazz);

      final PsiElement scopeHolder = moveClass(project, newNamespaceName, clazz);
      if (scopeHolder != null) {
        PhpClass newClass = getClassByName(scopeHolder.getContainingFile(), clazz.getNameCS());

        if (newClass == null) {
          LOG.error("Can not find class '" + clazz.getNameCS() + "'" + " to import internal references");
        }
        else if (!(scopeHolder instanceof PhpPsiElement)) {
          LOG.error("Can not find scope for class '" + clazz.getNameCS() + "'" + " to import internal references");
        }
        else {
          referenceResolver.importReferences((PhpPsiElement)scopeHolder, newClass);
        }
        // drop the placeholder doc comment added for a class that had none
        if (scopeHolder instanceof PhpFile && clazz.getDocComment() == null) {
          Collection<PhpClass> classes = PhpPsiUtil.findAllClasses((PhpFile)scopeHolder);
          // The new file's content holds only the moved class, so exactly one class is expected.
          assert classes.size() == 1;
          PhpClass phpClass = classes.iterator().next();
          PhpDocComment comment = phpClass.getDocComment();
          if (comment != null) {
            comment.delete();
          }
        }
        PsiFile file = scopeHolder.getContainingFile();
        navigateToClassByName(file, clazz.getNameCS());
        PhpCodeUtil.openRelatedFile(project, scopeHolder);
        return file;
      }
      return null;
    }

    /**
     * Falls back to the file's first child when no class is found, so openRelatedFile always
     * receives an element.
     */
    @NotNull
    private static PsiElement getFirstClassInFile(@NotNull PhpFile file) {
      Collection<PhpClass> classes = PhpPsiUtil.findAllClasses(file);
      PsiElement element = classes.isEmpty() ? file.getFirstChild() : classes.iterator().next();
      return element;
    }
  }

  /**
   * <tt>NamespaceScopeHolderUsage</tt> represents the namespace object to process.
   *
   */
  public static class NamespaceScopeHolderUsage extends PhpMoveClassDeclarationInfo {

    /**
     * Constructs {@link NamespaceScopeHolderUsage} for namespaces that holds class declaration.
     * This info will rename the namespace to the new one.
     *
     * @param namespace Namespace that contains class definitions
     * @param baseDirectory target directory relative to which appropriate index should be built
     * @param filePath location path (relative {@code baseDirectory}) where file should be created
     */
    public NamespaceScopeHolderUsage(@NotNull PhpNamespace namespace, @Nullable String filePath, @Nullable PsiDirectory baseDirectory) {
      super(namespace, filePath, baseDirectory);
    }

    /**
     * The element passed to the constructor is a PhpNamespace; the assert checks that before the
     * cast.
     */
    @NotNull
    private PhpNamespace getNamespaceElement() {
      PsiElement element = getElement();
      assert element instanceof PhpNamespace;
      PhpNamespace namespace = (PhpNamespace)element;
      return namespace;
    }

    @Override
    protected PsiElement moveClass(@NotNull Project project, @NotNull String newNamespaceName, @NotNull PhpClass clazz) {
      PhpNamespace namespace = getNamespaceElement();
      PsiFile file = namespace.getContainingFile();
      final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
      if (document == null) {
        return null;
      }
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
      // Moving an unbraced namespace to the global one: if it is the file's only namespace, its
      // declaration is simply deleted; otherwise every namespace in the file is converted to
      // braced form, so the code below can rename this one to a braced global block.
      if (StringUtil.isEmpty(newNamespaceName) && !namespace.isBraced()) {
        boolean multipleNamespaces = PhpCodeInsightUtil.collectNamespaces(namespace.getContainingFile()).size() > 1;
        if (!multipleNamespaces) {
          return deleteNamespaceDeclaration(project, namespace, file, document);
        }
        String oldFqn = StringUtil.notNullize(namespace.getFQN());
        PhpNamespaceBraceConverter.braceAllInFile(project, file);
        // Brace conversion replaces the namespace PSI, so the namespace is found again by its old
        // FQN.
        PhpNamespace updatedNamespace = getNamespaceByFqn(file, oldFqn);
        if (updatedNamespace == null) {
          return null;
        }
        namespace = updatedNamespace;
      }

      PsiElement oldIdentifier = PhpPsiUtil.getChildOfType(namespace, PhpTokenTypes.IDENTIFIER);
      PsiElement oldReference = PhpPsiUtil.getChildOfType(namespace, PhpElementTypes.NS_REFERENCE);
      // A namespace with no identifier, as in "namespace {", gets the new name inserted right
      // after the keyword, giving "namespace App {".
      if (oldIdentifier == null) {
        PsiElement keywordNamespace = PhpPsiUtil.getChildOfType(namespace, PhpTokenTypes.kwNAMESPACE);
        if (keywordNamespace == null) {
          return null;
        }
        int startOffset = keywordNamespace.getTextRange().getEndOffset();
        document.insertString(startOffset, " " + newNamespaceName);
        PsiDocumentManager.getInstance(project).commitDocument(document);
        return getNamespaceByFqn(file, newNamespaceName);
      }
      else {
        // The replaced range runs from the start of the reference part, when there is one, to the
        // end of the identifier, so the whole qualified name is replaced, e.g. A\B becomes X\Y.
        int startOffset = oldReference == null ? oldIdentifier.getTextRange().getStartOffset() :
                          oldReference.getTextRange().getStartOffset();
        int endOffset = oldIdentifier.getTextRange().getEndOffset();

        // When clearing the name, the following whitespace is removed too, so "namespace A {"
        // becomes "namespace {" rather than keeping a double space.
        if (StringUtil.isEmpty(newNamespaceName) && oldIdentifier.getNextSibling() instanceof PsiWhiteSpace) {
          endOffset = oldIdentifier.getNextSibling().getTextRange().getEndOffset();
        }
        // The range is checked against the document before replacing, and an inconsistent range
        // aborts with null.
        if (startOffset < 0 || endOffset > document.getTextLength() || endOffset < startOffset) {
          LOG.error("Invalid namespace identifier was found at [" + startOffset + ", " + endOffset + "]");
          return null;
        }
        document.replaceString(startOffset, endOffset, newNamespaceName);
        PsiDocumentManager.getInstance(project).commitDocument(document);
        return getNamespaceByFqn(file, newNamespaceName);
      }
    }

    /**
     * Removes the text from the namespace keyword through its semicolon, plus the line break when
     * the semicolon ends its line, and returns the file as the holder because its classes are now
     * in the global scope; null if either token is missing.
     */
    @Nullable
    private static PsiElement deleteNamespaceDeclaration(@NotNull Project project,
                                                         PhpNamespace namespace,
                                                         PsiFile file,
                                                         Document document) {
      PsiElement keyword = PhpPsiUtil.getChildOfType(namespace, PhpTokenTypes.kwNAMESPACE);
      PsiElement semicolon = PhpPsiUtil.getChildOfType(namespace, PhpTokenTypes.opSEMICOLON);
      if (keyword == null || semicolon == null) {
        return null;
      }
      int startOffset = keyword.getTextRange().getStartOffset();
      int endOffset = semicolon.getTextRange().getEndOffset();
      endOffset = expandEndOffset(document, endOffset);
      document.deleteString(startOffset, endOffset);
      PsiDocumentManager.getInstance(project).commitDocument(document);
      return file;
    }

    /**
     * The end offset moves past the line separator only when the offset is at the end of its line
     * and text remains beyond the separator. Example: the semicolon ends at 12, the line ends at
     * 12, the separator length is 1 and the document length is 20, so 20 > 13 and the result is
     * 13; with a document length of 13 the offset stays 12.
     */
    private static int expandEndOffset(@NotNull Document document, int endOffset) {
      int endLine = document.getLineNumber(endOffset);
      if (endOffset == document.getLineEndOffset(endLine)) {
        int separatorLength = document.getLineSeparatorLength(endLine);
        if (document.getTextLength() > endOffset + separatorLength) {
          endOffset += separatorLength;
        }
      }
      return endOffset;
    }
  }

    /**
     * A doc comment is a valid anchor only if it belongs to the given class (or no class is
     * given), so a file-level docblock stays above the namespace; a declare carrying strict_types
     * is never an anchor because PHP requires that directive to be the first statement.
     */
    public static boolean canInsertNamespaceBefore(PsiElement anchor, @Nullable PhpClass clazz) {
      if (anchor instanceof PhpDocComment) {
        if (clazz != null && anchor != clazz.getDocComment()) {
          return false;
        }
      }
      return !(anchor instanceof Declare && DeclareImpl.getStrictTypesDirective(((Declare)anchor)) != null);
    }

  @NotNull
  protected static String createNamespaceContent(@NotNull String namespaceName,
                                                 @NotNull PhpClass clazz,
                                                 boolean isBraced,
                                                 boolean addSpaceAfterNamespace) {
    StringBuilder text = new StringBuilder();
    boolean globalNamespace = PhpLangUtil.isGlobalNamespaceName(namespaceName);
    if (!globalNamespace || isBraced) {
      text.append("namespace ").append(namespaceName);
      if (isBraced) {
        text.append(" {\n");
      }
      else {
        text.append(";\n");
      }
    }
    text.append("\n");
    PhpDocComment docComment = clazz.getDocComment();
    if (docComment != null) {
      text.append(docComment.getText()).append("\n");
    }
    else if (globalNamespace && !isBraced) {
      text.append("/** empty */\n");
    }
    text.append(clazz.getText());
    if (isBraced) {
      text.append("\n}");
    }
    if (addSpaceAfterNamespace) {
      text.append("\n");
    }
    return text.toString();
  }

  /**
   * Walks forward from firstChild through its PSI siblings and returns the first one before which
   * a namespace may be inserted, or null if none qualifies or firstChild is null.
   */
  @Nullable
  private static PhpPsiElement findAnchorToInsertNamespace(@NotNull PhpClass clazz, PhpPsiElement firstChild) {
    while (true) {
      if (firstChild == null || canInsertNamespaceBefore(firstChild, clazz)) break;
      firstChild = firstChild.getNextPsiSibling();
    }
    return firstChild;
  }
}
