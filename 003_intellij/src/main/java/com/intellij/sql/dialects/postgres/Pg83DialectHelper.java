/*
 * Supplies the Pg83 dialect's editor, refactoring and analysis helpers, either as shared objects
 * or as fresh objects tied to the dialect. The Enter handler is built once as a static constant
 * from block-closing descriptors, so every helper instance returns the same object. The data-flow
 * visitor is created on each call from getDialect(), and the extract-function and error-spec
 * helpers are shared INSTANCE objects.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.postgres.dataFlow.PgDFABuildingVisitor;
import com.intellij.sql.dialects.postgres.dataFlow.PgErrorSpecHelper;
import com.intellij.sql.dialects.postgres.refactoring.PgExtractFunctionHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Pg83DialectHelper extends PgDialectHelperBase {
  protected Pg83DialectHelper(final Pg83Dialect dialect) {
    super(dialect);
  }

  @Nullable
  @Override
  public SqlExtractFunctionHelper getExtractFunctionHelper() {
    // Returns the PostgreSQL extraction helper even though the declared return type allows null,
    // so extract-function is offered for this dialect.
    return PgExtractFunctionHelper.INSTANCE;
  }

  @Nullable
  @Override
  public EnterHandlerDelegate getEnterHandler() {
    // Returns the static ENTER_HANDLER shared by all instances; it is initialised when the class
    // loads, before any instance can call this.
    return ENTER_HANDLER;
  }

  /**
   * Holds one descriptor per opening construct, pairing its keyword and PSI element types with the
   * closing text: a BEGIN block gets "end;", plain, WHILE and FOR loops get "end loop;", and THEN
   * inside an IF gets "end if;". Each descriptor also lists the tail tokens of an existing
   * terminator, with one mask flag per token; END and the keyword after it are flagged true, while
   * the label back-reference and semicolon are false.
   */
  private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(
    new SqlCloseBlockProcessorImpl(
      new SubstitutionDescriptorImpl(
        new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "", "end;", 1, new SubstitutionDescriptorImpl.TailCheck[]{
        SubstitutionDescriptorImpl.TailCheck.tail(
          SqlCommonKeywords.SQL_END,
          SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE,
          SqlCommonTokens.SQL_SEMICOLON)
          .mask(true, false, false)
      }),
      new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LOOP_STATEMENT},
                                     "", "end loop;", 1, new SubstitutionDescriptorImpl.TailCheck[]{
        SubstitutionDescriptorImpl.TailCheck.tail(
          SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON)
          .mask(true, true, false, false)
      }),
      new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_WHILE_LOOP_STATEMENT},
                                     "", "end loop;", 1, new SubstitutionDescriptorImpl.TailCheck[]{
        SubstitutionDescriptorImpl.TailCheck.tail(
          SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON)
          .mask(true, true, false, false)
      }),
      new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_FOR_LOOP_STATEMENT},
                                     "", "end loop;", 1, new SubstitutionDescriptorImpl.TailCheck[]{
        SubstitutionDescriptorImpl.TailCheck.tail(
          SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_LOOP, SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE, SqlCommonTokens.SQL_SEMICOLON)
          .mask(true, true, false, false)
      }),
      new SubstitutionDescriptorImpl(
        new IElementType[]{SqlCommonKeywords.SQL_THEN, SqlCompositeElementTypes.SQL_THEN_CLAUSE, SqlCompositeElementTypes.SQL_IF_STATEMENT},
        "", "end if;", 2, new SubstitutionDescriptorImpl.TailCheck[]{
        SubstitutionDescriptorImpl.TailCheck.tail(
          SqlCommonKeywords.SQL_END, SqlCommonKeywords.SQL_IF, SqlCommonTokens.SQL_SEMICOLON)
          .mask(true, true, false)
      })
    )
  );

  @NotNull
  @Override
  public DFABuildingVisitor createDFAVisitor() {
    // Creates a new visitor on every call rather than sharing one, bound to the dialect this
    // helper was built with.
    return new PgDFABuildingVisitor(getDialect());
  }

  @NotNull
  @Override
  public SqlErrorSpecHelper getErrorSpecHelper() {
    // Error specifications come from the shared PostgreSQL instance, which pairs with the
    // PostgreSQL visitor above.
    return PgErrorSpecHelper.INSTANCE;
  }
}
