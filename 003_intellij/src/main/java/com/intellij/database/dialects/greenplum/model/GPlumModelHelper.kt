package com.intellij.database.dialects.greenplum.model

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModelHelper
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectEditorFactory
import com.intellij.database.schemaEditor.DbObjectEditorFactory

/** The model helper of Greenplum, registered for the engine; its object editors are those of the family. */
class GPlumModelHelper : PgGPlumBaseModelHelper() {
  /**
   * Creates a new family factory on each call. Greenplum declares no editors of its own here.
   */
  fun getObjectEditorFactory(): DbObjectEditorFactory = PgGPlumBaseObjectEditorFactory()
}
