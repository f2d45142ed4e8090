/*
 * Runs the retriever's ACL retrieval as an introspection step that reports priority 99.
 */
package com.intellij.database.dialects.postgresbase.introspector

class RetrieveAclsStep(private val retriever: PgIntrospectorBase.SchemaRetriever) : IntroStep {

  override fun perform() {
    retriever.retrieveAcls()
  }

  override fun priority() = 99
}
