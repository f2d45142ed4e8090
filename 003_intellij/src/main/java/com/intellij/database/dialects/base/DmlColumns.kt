package com.intellij.database.dialects.base

import com.intellij.database.Dbms
import com.intellij.database.datagrid.AutoValueDescriptor
import com.intellij.database.run.ReservedCellValue
import com.intellij.database.util.DbImplUtil

/** The values an INSERT names: not those of computed columns, nor those the user left unset (the server fills them). */
fun <T : AutoValueDescriptor.DelegateDescriptor<*>> shouldParticipateInInsert(descriptors: Collection<T>, dbms: Dbms): List<T> =
  descriptors.filter { !it.isComputed && it.delegate.`object` !== ReservedCellValue.UNSET }

/** The names of the columns an INSERT names, as the engine's naming service writes them. */
fun <T : AutoValueDescriptor.DelegateDescriptor<*>> getColumnNamesForInsert(descriptors: Collection<T>, dbms: Dbms): List<String> {
  // The naming service is looked up once per call, not once per column.
  val namingService = DbImplUtil.getDatabaseDialect(dbms).namingService
  // Filtering keeps the descriptors' order, so these names line up with the values from
  // shouldParticipateInInsert.
  return shouldParticipateInInsert(descriptors, dbms).map { namingService.catToScript(it.delegate.column.name, null) }
}
