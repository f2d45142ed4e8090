/*
 * Runs the retriever's view-source retrieval as an introspection step that reports priority 100.
 */
package com.intellij.database.dialects.postgresbase.introspector

class RetrieveViewSourcesStep(private val retriever: PgIntrospectorBase.SchemaRetriever) : IntroStep {

  override fun perform() {
    retriever.retrieveViewSources()
  }

  override fun priority() = 100
}
