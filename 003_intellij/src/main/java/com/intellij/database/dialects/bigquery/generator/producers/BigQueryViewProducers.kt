/*
 * Shared placeholder meta property id named OPTIONS, made with BasicMetaProperty.fake.
 */
package com.intellij.database.dialects.bigquery.generator.producers

import com.intellij.database.model.meta.BasicMetaProperty

val OPTIONS_FLAG_ID: BasicMetaProperty<*> = BasicMetaProperty.fake("OPTIONS")
