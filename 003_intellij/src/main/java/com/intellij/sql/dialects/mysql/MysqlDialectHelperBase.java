/*
 * Supplies the editor and refactoring services shared by MySQL-family dialects, as a
 * SqlDialectHelper base that subclasses bind to a concrete dialect through the protected
 * constructor. Enter handling comes from one static handler built once when the class loads, so
 * every helper instance returns the same object. The extract-function, date-time and error-spec
 * helpers are also shared singletons. The extract-variable helper is built on each call around
 * this helper's dialect.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.SqlDialectHelper;
import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.dialects.mysql.dataFlow.MysqlErrorSpecHelper;
import com.intellij.sql.dialects.mysql.refactoring.MysqlExtractFunctionHelper;
import com.intellij.sql.dialects.mysql.refactoring.MysqlExtractVariableHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessor;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.dialects.mysql.MysqlReservedKeywords.MYSQL_REPEAT;
import static com.intellij.sql.dialects.mysql.MysqlReservedKeywords.MYSQL_WHILE;
import static com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DO;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_BEGIN;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_END;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_IF;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_LOOP;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_THEN;
import static com.intellij.sql.psi.SqlCommonTokens.SQL_SEMICOLON;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_BLOCK_STATEMENT;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_IF_STATEMENT;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_LOOP_STATEMENT;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_REPEAT_LOOP_STATEMENT;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_THEN_CLAUSE;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_WHILE_LOOP_STATEMENT;
import static com.intellij.sql.psi.SqlTokens.MYSQL_DELIMITER_TOKEN;

public abstract class MysqlDialectHelperBase extends SqlDialectHelper {
  /**
   * One SqlEnterHandlerImpl with a single close-block processor holding five descriptors, one for
   * each block form: BEGIN, LOOP, IF with THEN, WHILE with DO, and REPEAT. Each descriptor pairs a
   * keyword and statement element types with a text ("end", "end loop", "end if", "end while",
   * "until  end repeat") and a TailCheck. The TailCheck uses man for SQL_END and, except for
   * BEGIN, the block's own keyword. It uses opt for a label back-reference, then for a semicolon
   * or MYSQL_DELIMITER_TOKEN. Only the IF descriptor skips the label step, lists three element
   * types and passes 2 rather than 1.
   */
  private final static EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(new SqlCloseBlockProcessor[]{
    new SqlCloseBlockProcessorImpl(
      new SubstitutionDescriptorImpl.DelimiterAware(new IElementType[]{SQL_BEGIN, SQL_BLOCK_STATEMENT}, "", "end", 1,
                                                    SubstitutionDescriptorImpl.TailCheck.builder().man(SQL_END).opt(SQL_LABEL_BACK_REFERENCE).opt(SQL_SEMICOLON, MYSQL_DELIMITER_TOKEN)
                                                      .build()),
      new SubstitutionDescriptorImpl.DelimiterAware(new IElementType[]{SQL_LOOP, SQL_LOOP_STATEMENT}, "", "end loop", 1,
                                                    SubstitutionDescriptorImpl.TailCheck.builder().man(SQL_END).man(SQL_LOOP).opt(SQL_LABEL_BACK_REFERENCE).opt(SQL_SEMICOLON, MYSQL_DELIMITER_TOKEN).build()),
      new SubstitutionDescriptorImpl.DelimiterAware(new IElementType[]{SQL_THEN, SQL_THEN_CLAUSE, SQL_IF_STATEMENT}, "", "end if", 2,
                                                    SubstitutionDescriptorImpl.TailCheck.builder().man(SQL_END).man(SQL_IF).opt(SQL_SEMICOLON, MYSQL_DELIMITER_TOKEN).build()),
      new SubstitutionDescriptorImpl.DelimiterAware(new IElementType[]{MYSQL_DO, SQL_WHILE_LOOP_STATEMENT}, "", "end while", 1,
                                                    SubstitutionDescriptorImpl.TailCheck.builder().man(SQL_END).man(MYSQL_WHILE).opt(SQL_LABEL_BACK_REFERENCE).opt(SQL_SEMICOLON, MYSQL_DELIMITER_TOKEN)
                                                      .build()),
      new SubstitutionDescriptorImpl.DelimiterAware(new IElementType[]{MYSQL_REPEAT, SQL_REPEAT_LOOP_STATEMENT}, "", "until  end repeat", 1,
                                                    SubstitutionDescriptorImpl.TailCheck.builder().man(SQL_END).man(MYSQL_REPEAT).opt(SQL_LABEL_BACK_REFERENCE).opt(SQL_SEMICOLON, MYSQL_DELIMITER_TOKEN).build())
    )
  });

  /**
   * The dialect is passed straight to SqlDialectHelper, and getExtractVariableHelper later reads
   * it back through getDialect().
   */
  protected MysqlDialectHelperBase(MysqlDialectBase dialect) {
    super(dialect);
  }

  @Nullable
  @Override
  public EnterHandlerDelegate getEnterHandler() {
    // Returns the shared static handler, so it is never null here even though the override is
    // marked @Nullable.
    return ENTER_HANDLER;
  }

  @Nullable
  @Override
  public SqlExtractVariableHelper getExtractVariableHelper() {
    // Unlike the other getters, this builds a new MysqlExtractVariableHelper on every call, bound
    // to this helper's dialect, so two calls give distinct objects.
    return new MysqlExtractVariableHelper(getDialect());
  }

  @Nullable
  @Override
  public SqlExtractFunctionHelper getExtractFunctionHelper() {
    // Shared singleton, the same whichever MySQL-family dialect this helper was built with.
    return MysqlExtractFunctionHelper.INSTANCE;
  }

  @NotNull
  @Override
  public SqlDateTimeLanguageHelper getDateTimeHelper() {
    // The same date-time helper serves every subclass and is never null.
    return MysqlDateTimeLanguageHelper.INSTANCE;
  }

  @NotNull
  @Override
  public SqlErrorSpecHelper getErrorSpecHelper() {
    // The same shared instance is returned for all subclasses and is never null.
    return MysqlErrorSpecHelper.INSTANCE;
  }
}
