/*
 * Supplies the editor's Enter handling for the MongoDB SQL dialect. The single static handler
 * wraps a close-block processor with one descriptor, which pairs a BEGIN keyword in a block
 * statement with the text "end;". Its tail check is built from END and a semicolon.
 */
package com.intellij.sql.dialects.mongo;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlDialectHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;

import org.jetbrains.annotations.Nullable;

public class MongoSqlDialectHelper extends SqlDialectHelper {
  /**
   * One handler instance is built at class load and shared by every helper instance.
   */
  private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(
    new SqlCloseBlockProcessorImpl(
      new SubstitutionDescriptorImpl(
        new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT},
        "", "end;", 1, SubstitutionDescriptorImpl
        .TailCheck.tail(new IElementType[]{SqlCommonKeywords.SQL_END, SqlCommonTokens.SQL_SEMICOLON})
        .mask(new boolean[]{true, false})
      )
    )
  );

  public MongoSqlDialectHelper() {
    super(MongoSqlDialect.INSTANCE);
  }

  /**
   * Always returns the same non-null handler, despite the nullable contract.
   */
  public @Nullable EnterHandlerDelegate getEnterHandler() {
    return ENTER_HANDLER;
  }
}
