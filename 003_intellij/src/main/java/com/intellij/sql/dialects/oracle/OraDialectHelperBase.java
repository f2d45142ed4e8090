/*
 * Plugs Oracle-specific services into the generic SQL dialect machinery by overriding
 * SqlDialectHelper hooks. Identifier checks first require a leading letter and then test for
 * keyword clashes, passing a flag that tells whether the identifier sits inside a routine,
 * package, object type or body definition. Enter handling uses one static handler built at class
 * load, which inserts closing text after BEGIN blocks, the three loop forms and IF statements. The
 * other hooks hand back Oracle singletons, except the extract-variable helper and the data-flow
 * visitor, which are created on each call.
 */
package com.intellij.sql.dialects.oracle;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.SqlDialectHelper;
import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.dialects.oracle.dataFlow.OraDFABuildingVisitor;
import com.intellij.sql.dialects.oracle.dataFlow.OraErrorSpecHelper;
import com.intellij.sql.dialects.oracle.refactoring.OraExtractFunctionHelper;
import com.intellij.sql.dialects.oracle.refactoring.OraExtractVariableHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessor;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract so that a concrete subclass chooses the OraDialect passed up to the SqlDialectHelper
 * constructor.
 */
public abstract class OraDialectHelperBase extends SqlDialectHelper {

  protected OraDialectHelperBase(OraDialect dialect) {
    super(dialect);
  }


  @Override
  public @Nullable ProblemDescriptor checkIdentifierText(SqlIdentifier o, InspectionManager manager, boolean onTheFly) {
    // The letter check runs first and short-circuits, so an identifier that fails it reports only
    // that problem and is never checked against keywords.
    ProblemDescriptor result = checkIdentifierStartsWithLetter(o, manager, onTheFly);
    if (result != null) return result;
    // Takes the outermost enclosing statement rather than the nearest one, so an identifier deep
    // inside a nested block still sees the whole routine; tryCast yields null when there is no
    // such statement or it is not a definition.
    SqlDefinition def = ObjectUtils.tryCast(PsiTreeUtil.getTopmostParentOfType(o, SqlStatement.class), SqlDefinition.class);

    boolean isPl = false;
    // Identifiers inside the definition's own name element keep isPl false, so a procedure's name
    // is checked like plain SQL while identifiers in its body can get the PL flag.
    if (def != null && !PsiTreeUtil.isContextAncestor(def.getNameElement(), o, false)) {
      ObjectKind kind = def.getKind();
      // Only these four kinds count as PL code; any other definition kind, such as a table, leaves
      // the flag false.
      isPl = kind == ObjectKind.ROUTINE || kind == ObjectKind.PACKAGE || kind == ObjectKind.OBJECT_TYPE || kind == ObjectKind.BODY;
    }
    return checkIdentifierIsKeyword(o, manager, onTheFly, isPl);
  }

  @Override
  public @Nullable SqlExtractVariableHelper getExtractVariableHelper() {
    // A new instance on each call, unlike the extract-function helper below, which is a shared
    // singleton.
    return new OraExtractVariableHelper();
  }

  @Override
  public @Nullable SqlExtractFunctionHelper getExtractFunctionHelper() {
    return OraExtractFunctionHelper.INSTANCE;
  }

  @Override
  public @Nullable EnterHandlerDelegate getEnterHandler() {
    // The same static handler is returned on every call and for every Oracle helper, so any state
    // it holds is shared across all of them.
    return ENTER_HANDLER;
  }

  /**
   * Each descriptor gives the opening keyword followed by its enclosing element types, an empty
   * prefix, the closing text to insert, a number that is one less than the length of its type
   * array in every entry here, and the tail token sequence that marks an already closed block. The
   * masks mark END, plus LOOP or IF, as true and the label back-reference and semicolon as false.
   * Plain, WHILE and FOR loops each need their own entry because they are distinct statement
   * types, even though their text and tail are identical.
   */
  private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(new SqlCloseBlockProcessor[]{
    new SqlCloseBlockProcessorImpl(
      new SqlCloseBlockProcessorImpl.SubstitutionDescriptor[]{new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "", "end;", 1,
                                                                                             new SubstitutionDescriptorImpl.TailCheck[]{
                                                                                               SubstitutionDescriptorImpl.TailCheck
                                                                                                 .tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON})
                                                                                                 .mask(new boolean[]{true, false, false})}),
                                                              new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LOOP_STATEMENT}, "", "end loop;", 1,
                                                                                             new SubstitutionDescriptorImpl.TailCheck[]{
                                                                                               SubstitutionDescriptorImpl.TailCheck
                                                                                                 .tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON})
                                                                                                 .mask(new boolean[]{true, true, false, false})}),
                                                              new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_WHILE_LOOP_STATEMENT}, "", "end loop;", 1,
                                                                                             new SubstitutionDescriptorImpl.TailCheck[]{
                                                                                               SubstitutionDescriptorImpl.TailCheck
                                                                                                 .tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON})
                                                                                                 .mask(new boolean[]{true, true, false, false})}),
                                                              new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_FOR_LOOP_STATEMENT}, "", "end loop;", 1,
                                                                                             new SubstitutionDescriptorImpl.TailCheck[]{
                                                                                               SubstitutionDescriptorImpl.TailCheck
                                                                                                 .tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON})
                                                                                                 .mask(new boolean[]{true, true, false, false})}),
                                                              new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_THEN, SqlCompositeElementTypes.SQL_THEN_CLAUSE, SqlCompositeElementTypes.SQL_IF_STATEMENT}, "", "end if;", 2,
                                                                                             new SubstitutionDescriptorImpl.TailCheck[]{
                                                                                               SubstitutionDescriptorImpl.TailCheck
                                                                                                 .tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_IF, SqlCommonTokens.SQL_SEMICOLON})
                                                                                                 .mask(new boolean[]{true, true, false})})})});

  @Override
  public @NotNull SqlErrorSpecHelper getErrorSpecHelper() {
    // One shared error-spec helper serves every Oracle helper instance.
    return OraErrorSpecHelper.INSTANCE;
  }

  @Override
  public @NotNull DFABuildingVisitor createDFAVisitor() {
    // A fresh visitor on each call, built for the dialect that the subclass passed to the
    // constructor.
    return new OraDFABuildingVisitor(getDialect());
  }

  @Override
  public @NotNull SqlDateTimeLanguageHelper getDateTimeHelper() {
    // Date and time language support comes from the Oracle singleton in this package.
    return OraDateTimeLanguageHelper.INSTANCE;
  }
}
