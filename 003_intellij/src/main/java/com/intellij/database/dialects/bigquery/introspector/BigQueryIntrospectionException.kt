package com.intellij.database.dialects.bigquery.introspector

/** BigQuery's catalog cannot be read: no connection, or no metadata from its driver. */
class BigQueryIntrospectionException(message: String, cause: Throwable?) : Exception(message, cause)
