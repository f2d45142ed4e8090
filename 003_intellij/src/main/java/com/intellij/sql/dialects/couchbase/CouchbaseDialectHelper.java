/*
 * Gives the Couchbase SQL dialect its editor helper: it binds the helper to
 * CouchbaseDialect.INSTANCE and returns one shared enter handler with a single close-block
 * descriptor, keyed on a BEGIN keyword inside a block statement and carrying the text "end;". It
 * also relaxes the keyword-as-identifier check, so an identifier starting with the reserved
 * COUCH_SYSTEM keyword is allowed when it qualifies a table, and every other identifier goes
 * through the inherited check.
 */
package com.intellij.sql.dialects.couchbase;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlDialectHelper;
import com.intellij.sql.editor.SqlCloseBlockProcessor;
import com.intellij.sql.editor.SqlCloseBlockProcessorImpl;
import com.intellij.sql.editor.SqlEnterHandlerImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl;
import com.intellij.sql.editor.SubstitutionDescriptorImpl.TailCheck;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.impl.SqlImplUtil;

import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.editor.SubstitutionDescriptorImpl.TailCheck.tail;

public class CouchbaseDialectHelper extends SqlDialectHelper {
  /**
   * Built once as a static constant, so every helper instance hands out this same handler; its
   * tail check lists END followed by a semicolon.
   */
  private static final EnterHandlerDelegate ENTER_HANDLER = new SqlEnterHandlerImpl(new SqlCloseBlockProcessor[]{
    new SqlCloseBlockProcessorImpl(
      new SubstitutionDescriptorImpl(new IElementType[]{SqlCommonKeywords.SQL_BEGIN, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT}, "", "end;", 1,
                                     new TailCheck[]{
                                       tail(SqlCommonKeywords.SQL_END, SqlCommonTokens.SQL_SEMICOLON).mask(true, false)
                                     })
    )
  });

  public CouchbaseDialectHelper() {
    super(CouchbaseDialect.INSTANCE);
  }

  @Override
  @Nullable
  protected ProblemDescriptor checkIdentifierIsKeyword(SqlIdentifier id, InspectionManager manager, boolean onTheFly, boolean pl) {
    // Both conditions must hold: COUCH_SYSTEM used anywhere other than as a table qualifier, or
    // any other keyword used as a table qualifier, still falls through to the base check.
    if (PsiUtilCore.getElementType(id.getFirstChild()) == CouchbaseReservedKeywords.COUCH_SYSTEM && SqlImplUtil.isQualifier(id.getParent(), ObjectKind.TABLE)) {
      // Null means no problem is reported for this identifier.
      return null;
    }

    return super.checkIdentifierIsKeyword(id, manager, onTheFly, pl);
  }

  @Nullable
  public EnterHandlerDelegate getEnterHandler() {
    return ENTER_HANDLER;
  }
}
