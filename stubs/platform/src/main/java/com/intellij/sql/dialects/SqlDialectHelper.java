// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor's helpers of one SQL dialect: Enter handling, data flow, refactorings, date-time literals and the checks
 * of names. Registered per dialect: {@code <sql.dialectHelper language="<dialect id>" implementationClass="…"/>}.
 */
public abstract class SqlDialectHelper {
  public static final LanguageExtension<SqlDialectHelper> EP = new LanguageExtension<>("com.intellij.sql.dialectHelper");

  private final SqlLanguageDialectEx myDialect;

  protected SqlDialectHelper(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialectEx getDialect() {
    return myDialect;
  }

  public @NotNull DFABuildingVisitor createDFAVisitor() {
    return new DFABuildingVisitor(myDialect);
  }

  public @Nullable SqlExtractVariableHelper getExtractVariableHelper() {
    return null;
  }

  public @Nullable SqlExtractFunctionHelper getExtractFunctionHelper() {
    return null;
  }

  public @Nullable EnterHandlerDelegate getEnterHandler() {
    return null;
  }

  public @NotNull SqlDateTimeLanguageHelper getDateTimeHelper() {
    return SqlDateTimeLanguageHelper.INSTANCE;
  }

  public @NotNull SqlErrorSpecHelper getErrorSpecHelper() {
    return SqlErrorSpecHelper.INSTANCE;
  }

  /** The problem with a name as written, null when it is fine: by default, a reserved keyword used as a name. */
  public @Nullable ProblemDescriptor checkIdentifierText(SqlIdentifier o, InspectionManager manager, boolean onTheFly) {
    return checkIdentifierIsKeyword(o, manager, onTheFly, false);
  }

  /**
   * A keyword written as a name without quotes: a problem when the dialect reserves it, or in procedural code
   * ({@code pl}) when it is any keyword of the dialect.
   */
  protected @Nullable ProblemDescriptor checkIdentifierIsKeyword(SqlIdentifier id, InspectionManager manager, boolean onTheFly, boolean pl) {
    IElementType token = PsiUtilCore.getElementType(id.getFirstChild());
    if (!(token instanceof SqlKeywordTokenType)) return null;
    boolean keyword = pl ? myDialect.getKeywords().contains(token.toString()) : myDialect.isReservedKeyword(token);
    if (!keyword) return null;
    return problem(id, manager, onTheFly, "'" + id.getText() + "' is a " + (pl ? "keyword" : "reserved keyword") + " and cannot be used as a name without quotes");
  }

  /** A name without quotes must start with a letter. */
  protected @Nullable ProblemDescriptor checkIdentifierStartsWithLetter(SqlIdentifier id, InspectionManager manager, boolean onTheFly) {
    String text = id.getText();
    if (text == null || text.isEmpty() || text.charAt(0) == '"' || Character.isLetter(text.charAt(0))) return null;
    return problem(id, manager, onTheFly, "A name without quotes must start with a letter: '" + text + "'");
  }

  private static ProblemDescriptor problem(PsiElement element, InspectionManager manager, boolean onTheFly, String text) {
    return manager.createProblemDescriptor(element, text, onTheFly, LocalQuickFix.EMPTY_ARRAY, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }
}
