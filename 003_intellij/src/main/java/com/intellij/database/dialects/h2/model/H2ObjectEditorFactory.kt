/*
 * Singleton H2 editor factory that adds nothing to its base class.
 */
package com.intellij.database.dialects.h2.model

import com.intellij.database.schemaEditor.DbObjectEditorFactory

object H2ObjectEditorFactory : DbObjectEditorFactory()
