/*
 * Supplies the editor and refactoring services shared by the Db2 dialect helpers. A single static
 * enter handler holds nine close-block descriptors, each pairing an opening keyword and its
 * enclosing construct with closing text such as "end for;", "end;", "end compound;", "end loop;",
 * "until  end repeat;", "end while;" or "end if;". Extract-variable, extract-function and
 * date-time helpers are also provided. Subclasses pass their concrete dialect through the
 * protected constructor.
 */
package com.intellij.sql.dialects.db2;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlDialectHelper;
import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.dialects.db2.refactoring.Db2ExtractFunctionHelper;
import com.intellij.sql.dialects.db2.refactoring.Db2ExtractVariableHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessor;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl.TailCheck;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.refactoring.SqlExtractVariableHelper;
import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.dialects.db2.Db2Types.DB2_ATOMIC;
import static com.intellij.sql.dialects.db2.Db2Types.DB2_COMPOUND;
import static com.intellij.sql.dialects.db2.Db2Types.DB2_DO;
import static com.intellij.sql.dialects.db2.Db2Types.DB2_SQL_EMBEDDED_STATEMENT;
import static com.intellij.sql.dialects.db2.Db2Types.DB2_STATEMENTS;
import static com.intellij.sql.dialects.db2.Db2Types.DB2_STATIC;
import static com.intellij.sql.dialects.db2.Db2Types.DB2_WHILE;
import static com.intellij.sql.editor.SubstitutionDescriptorImpl.TailCheck.tail;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_END;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_FOR;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_IF;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_LOOP;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_REPEAT;
import static com.intellij.sql.psi.SqlCommonKeywords.SQL_THEN;
import static com.intellij.sql.psi.SqlCommonTokens.SQL_SEMICOLON;
import static com.intellij.sql.psi.SqlCompositeElementTypes.SQL_LABEL_BACK_REFERENCE;

public abstract class Db2DialectHelperBase extends SqlDialectHelper {
  /**
   * DB2_DO appears in two descriptors, one with a FOR loop statement and one with a WHILE loop
   * statement, so the enclosing element type decides between "end for;" and "end while;". BEGIN
   * and ATOMIC blocks both map to "end;", and STATIC and STATEMENTS embedded statements both map
   * to "end compound;". Each tail check lists the tokens of its closing text; the mask marks END
   * and the loop or compound keyword as true, and the label back-reference and semicolon as false.
   * The IF descriptor is the only one with three element types and the number 2.
   */
  private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(new SqlCloseBlockProcessor[]{
    new SqlCloseBlockProcessorImpl(
      new SubstitutionDescriptorImpl(new IElementType[]{DB2_DO, SqlCompositeElementTypes.SQL_FOR_LOOP_STATEMENT}, "", "end for;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, SQL_FOR, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, true, false, false)
                                     }),
      new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "", "end;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, false, false)
                                     }),
      new SubstitutionDescriptorImpl(new IElementType[]{DB2_ATOMIC, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "", "end;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, false, false)
                                     }),

      new SubstitutionDescriptorImpl(new IElementType[]{DB2_STATIC, DB2_SQL_EMBEDDED_STATEMENT}, "", "end compound;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, DB2_COMPOUND, SQL_SEMICOLON).mask(true, true, false)
                                     }),
      new SubstitutionDescriptorImpl(new IElementType[]{DB2_STATEMENTS, DB2_SQL_EMBEDDED_STATEMENT}, "", "end compound;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, DB2_COMPOUND, SQL_SEMICOLON).mask(true, true, false)
                                     }),

      new SubstitutionDescriptorImpl(new IElementType[]{SQL_LOOP, SqlCompositeElementTypes.SQL_LOOP_STATEMENT}, "", "end loop;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, SQL_LOOP, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, true, false, false)
                                     }),
      new SubstitutionDescriptorImpl(new IElementType[]{SQL_REPEAT, SqlCompositeElementTypes.SQL_REPEAT_LOOP_STATEMENT}, "", "until  end repeat;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, SQL_REPEAT, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, true, false, false)
                                     }),
      new SubstitutionDescriptorImpl(new IElementType[]{DB2_DO, SqlCompositeElementTypes.SQL_WHILE_LOOP_STATEMENT}, "", "end while;", 1,
                                     new TailCheck[]{
                                       tail(SQL_END, DB2_WHILE, SQL_LABEL_BACK_REFERENCE, SQL_SEMICOLON).mask(true, true, false, false)
                                     }),

      new SubstitutionDescriptorImpl(new IElementType[]{SQL_THEN, SqlCompositeElementTypes.SQL_THEN_CLAUSE, SqlCompositeElementTypes.SQL_IF_STATEMENT}, "", "end if;", 2,
                                     new TailCheck[]{
                                       tail(SQL_END, SQL_IF, SQL_SEMICOLON).mask(true, true, false)
                                     })
    )});

  protected Db2DialectHelperBase(Db2DialectBase dialect) {
    super(dialect);
  }

  /**
   * Every Db2 helper shares this one static handler.
   */
  @Nullable
  public EnterHandlerDelegate getEnterHandler() {
    return ENTER_HANDLER;
  }

  public @Nullable SqlExtractVariableHelper getExtractVariableHelper() {
    // A new helper bound to this helper's dialect is created on each call, while the function and
    // date-time helpers below are shared singletons.
    return new Db2ExtractVariableHelper(getDialect());
  }

  public @Nullable SqlExtractFunctionHelper getExtractFunctionHelper() {
    return Db2ExtractFunctionHelper.INSTANCE;
  }

  public @NotNull SqlDateTimeLanguageHelper getDateTimeHelper() {
    return Db2DateTimeLanguageHelper.INSTANCE;
  }
}
