package com.intellij.database.dialects.postgresbase.model

import com.intellij.database.schemaEditor.DbObjectEditorFactory

/** The object editors of the PostgreSQL family; the engines' factories add to them. */
open class PgBaseObjectEditorFactory : DbObjectEditorFactory()
