package com.intellij.database.dialects.postgres.model

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModelHelper
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectEditorFactory
import com.intellij.database.schemaEditor.DbObjectEditorFactory

/** The model helper of PostgreSQL, registered for the engine; its object editors are those of the family. */
class PgModelHelper : PgGPlumBaseModelHelper() {
  /**
   * Builds a new factory on every call; callers should not expect the same instance twice.
   */
  fun getObjectEditorFactory(): DbObjectEditorFactory = PgGPlumBaseObjectEditorFactory()
}
