/*
 * Adapts the data grid's filter, sorting and cell editing to MongoDB's JavaScript syntax. Filter
 * and sorting editors both get an argument-list code fragment that carries the data source and
 * search path. Cell editors get an object-literal fragment only for object cells or an "Object"
 * domain. A cell's kind comes from the grid's DATA_WITH_MUTATIONS model: first the value's Mongo
 * type name, then the column's type name when the value is null or a ReservedCellValue.
 * setFilterText reparses the filter panel's current text so that replacing the first of two object
 * arguments keeps the second.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.Dbms
import com.intellij.database.data.types.domain.Domain
import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataConsumer.Row
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.model.DasTable
import com.intellij.database.psi.DbDataSource
import com.intellij.database.remote.jdbc.helpers.MongoJdbcHelper
import com.intellij.database.run.ReservedCellValue
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.script.MongoJSLanguage
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.ObjectPaths
import com.intellij.lang.Language
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCodeFragment
import com.intellij.psi.SyntaxTraverser
import com.intellij.sql.dialects.mongo.js.JSElementTypes
import com.intellij.sql.dialects.mongo.js.MongoJSCodeFragment
import com.intellij.sql.dialects.mongo.js.MongoJSParser
import com.intellij.sql.dialects.mongo.js.MongoJSParserDefinition

class MongoGridHelper(val dbms: Dbms) : GridHelper {
  override fun createFilterCodeFragment(project: Project,
                               filterText: String,
                               queryText: String?,
                               dataSource: DbDataSource,
                               table: DasTable?): PsiCodeFragment {
    // The fragment is parsed as an ARGUMENT_LIST, so text like `{a: 1}, {b: 1}` is accepted. The
    // data source and the search path derived from the table are stored as user data on the
    // returned fragment.
    return MongoJSCodeFragment.create(JSElementTypes.ARGUMENT_LIST, project, "dummy.js", filterText, true).apply {
        putUserData(DatabaseDataKeys.DATA_SOURCE_KEY, dataSource)
        putUserData(DatabaseDataKeys.SEARCH_PATH_KEY, ObjectPaths.searchPathOf(DbImplUtil.getSearchPathObject(DbImplUtil.getDatabaseDialect(dataSource), table)))
      }
  }

  override fun getFilterLanguage(): Language {
    return MongoJSLanguage
  }

  override fun getCellLanguage(grid: DataGrid, row: ModelIndex<Row>, column: ModelIndex<DataConsumer.Column>): Language? {
    // Array and object cells both report MongoJS. createCellCodeFragment below builds a fragment
    // only for object cells, so array cells get a language but no fragment from this class.
    return if (isArrayCell(grid, row, column) || isObjectCell(grid, row, column)) MongoJSLanguage else null
  }

  override fun createCellCodeFragment(text: String, project: Project, grid: DataGrid, row: ModelIndex<Row>, column: ModelIndex<DataConsumer.Column>): PsiCodeFragment? {
    return if (isObjectCell(grid, row, column)) MongoJSCodeFragment.create(JSElementTypes.OBJECT_LITERAL_EXPRESSION, project, "dummy.js", text, true) else null
  }

  override fun createCellCodeFragment(text: String, project: Project, domain: Domain): PsiCodeFragment? {
    // This overload checks only the domain's simple name and never looks at a cell value.
    return if (domain.simpleName() == "Object") MongoJSCodeFragment.create(JSElementTypes.OBJECT_LITERAL_EXPRESSION, project, "dummy.js", text, true) else null
  }

  private fun isObjectCell(grid: DataGrid, row: ModelIndex<Row>, column: ModelIndex<DataConsumer.Column>): Boolean {
    val model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS)
    val value = model.getValueAt(row, column)
    val c = model.getColumn(column)
    // `&&` binds tighter than `||`, so the column type is consulted only when the value is null or
    // reserved. For example, a null in an "Object" column counts as an object cell, but a null in
    // an "Array" column does not. A null column gives false for the fallback.
    return MongoJdbcHelper.getTypeName(value) == "Object" || (value == null || value is ReservedCellValue) && c?.typeName == "Object"
  }

  private fun isArrayCell(grid: DataGrid, row: ModelIndex<Row>, column: ModelIndex<DataConsumer.Column>): Boolean {
    val model = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS)
    val value = model.getValueAt(row, column)
    val c = model.getColumn(column)
    // This mirrors isObjectCell with "Array". A cell can match at most one of the two checks by
    // its value's type name.
    return MongoJdbcHelper.getTypeName(value) == "Array" || (value == null || value is ReservedCellValue) && c?.typeName == "Array"
  }

  override fun createSortingCodeFragment(project: Project,
                                sortingText: String,
                                queryText: String?,
                                dataSource: DbDataSource,
                                table: DasTable?): PsiCodeFragment {
    // Sorting text goes through the same ARGUMENT_LIST fragment, with the same data source and
    // search path attached.
    return createFilterCodeFragment(project, sortingText, queryText, dataSource, table)
  }

  override fun setFilterText(grid: DataGrid, text: String, caretPosition: Int) {
    val parserDefinition = MongoJSParserDefinition()
    val project = DataGridUtil.getProject(grid)
    val filterPanel = grid.filterComponent.filterPanel
    val filter = filterPanel.text

    // The text parsed is the panel's current filter, not the incoming text. A light PsiBuilder
    // produces a tree readable through SyntaxTraverser without creating a PSI file.
    val builderImpl = PsiBuilderImpl(project, null, parserDefinition, parserDefinition.createLexer(project), null, filter, null, null)
    val parser = MongoJSParser(builderImpl)
    parser.parseJS(JSElementTypes.ARGUMENT_LIST)

    val builder = SyntaxTraverser.lightTraverser(builderImpl)
    val children = builder.children(builder.root).toList()
    val api = builder.api
    // For a filter of the form "{...}, {...}" only the first object is replaced; the rest of the current text is kept
    if (children.size == 3
        && api.typeOf(children[0]) == JSElementTypes.OBJECT_LITERAL_EXPRESSION
        && api.typeOf(children[1]) == JSElementTypes.COMMA
        && api.typeOf(children[2]) == JSElementTypes.OBJECT_LITERAL_EXPRESSION
    ) {
      // For example, with a current filter of `{a: 1}, {b: 1}` and new text `{c: 2}`, the first
      // object ends at offset 6. The kept suffix is `, {b: 1}`, giving `{c: 2}, {b: 1}`.
      // caretPosition is passed through unchanged.
      grid.setFilterText(text + filter.substring(api.rangeOf(children[0]).endOffset), caretPosition)
    }
    else {
      // Any other shape replaces the whole filter, including an empty filter, a single object or
      // more than two children.
      grid.setFilterText(text, caretPosition)
    }
  }
}
