/*
 * Runs the retriever's function-source retrieval as an introspection step that reports priority
 * 110.
 */
package com.intellij.database.dialects.postgresbase.introspector

class RetrieveFunSourcesStep(private val retriever: PgIntrospectorBase.SchemaRetriever) : IntroStep {

  override fun perform() {
    retriever.retrieveFunSources()
  }

  override fun priority() = 110
}
