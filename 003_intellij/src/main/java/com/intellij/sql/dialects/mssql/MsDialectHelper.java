/*
 * Connects MsDialect-specific services to the generic dialect helper: a data-flow visitor,
 * extract-variable and extract-function helpers, and an Enter handler. The handler's close-block
 * processor holds three descriptors. A BEGIN in a block statement is paired with "end", with no
 * semicolon, unlike the MongoDB helper. A TRY in a try-catch statement is paired with a full "end
 * try / begin catch / end catch" skeleton, and a CATCH in a catch clause with "end catch".
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dataFlow.DFABuildingVisitor;
import com.intellij.sql.dialects.SqlDialectHelper;
import com.intellij.sql.dialects.mssql.dataFlow.MsDFABuildingVisitor;
import com.intellij.sql.dialects.mssql.refactoring.MsExtractFunctionHelper;
import com.intellij.sql.dialects.mssql.refactoring.MsExtractVariableHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MsDialectHelper extends SqlDialectHelper {
  /**
   * The TRY descriptor builds its tail check with man for END and TRY and opt for the catch clause
   * and semicolon. The other two use tail arrays with masks, for example true, true, false lined
   * up against END, CATCH and semicolon.
   */
  private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(
    new SqlCloseBlockProcessorImpl(
      new SubstitutionDescriptorImpl(
        new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT},
        "", "end", 1,
        SubstitutionDescriptorImpl.TailCheck.tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCommonTokens.SQL_SEMICOLON})
          .mask(new boolean[]{true, false})
      ),
      new SubstitutionDescriptorImpl(
        new IElementType[]{MsTypes.MSSQL_TRY, MsElementTypes.Misc.MSSQL_TRY_CATCH_STATEMENT},
        "",
        "end try\nbegin catch\nend catch", 1,
        SubstitutionDescriptorImpl.TailCheck.builder()
          .man(SqlCommonKeywords.SQL_END)
          .man(MsTypes.MSSQL_TRY)
          .opt(MsElementTypes.Misc.MSSQL_CATCH_CLAUSE, SqlCommonTokens.SQL_SEMICOLON)
          .build()
      ),
      new SubstitutionDescriptorImpl(
        new IElementType[]{MsTypes.MSSQL_CATCH, MsElementTypes.Misc.MSSQL_CATCH_CLAUSE},
        "", "end catch", 1,
        SubstitutionDescriptorImpl
          .TailCheck.tail(new IElementType[]{SqlCommonKeywords.SQL_END, MsTypes.MSSQL_CATCH, SqlCommonTokens.SQL_SEMICOLON})
          .mask(new boolean[]{true, true, false})
      )
    )
  );

  public MsDialectHelper() {
    super(MsDialect.INSTANCE);
  }

  /**
   * Each call creates a new visitor bound to this helper's dialect.
   */
  public @NotNull DFABuildingVisitor createDFAVisitor() {
    return new MsDFABuildingVisitor(getDialect());
  }

  public @Nullable SqlExtractVariableHelper getExtractVariableHelper() {
    // Returns the shared extract-variable helper singleton.
    return MsExtractVariableHelper.INSTANCE;
  }

  public @Nullable SqlExtractFunctionHelper getExtractFunctionHelper() {
    // Returns the shared extract-function helper singleton.
    return MsExtractFunctionHelper.INSTANCE;
  }

  /**
   * Returns the single static three-descriptor handler for every caller.
   */
  public @Nullable EnterHandlerDelegate getEnterHandler() {
    return ENTER_HANDLER;
  }
}
