package com.intellij.database.dialects.mysqlbase

import com.intellij.database.console.ExecutionEnvironmentHelper
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.connection.statements.Configuration
import com.intellij.database.dataSource.connection.statements.ResultsProcessor
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode
import com.intellij.database.dialects.base.BaseExecutionEnvironmentHelper
import com.intellij.util.ThreeState

class MysqlBaseExecutionEnvironmentHelper : BaseExecutionEnvironmentHelper() {
  override fun getSslState(connection: DatabaseConnection): ThreeState {
    // YES for a non-empty ssl_version, NO for an empty one, UNSURE when the query yields no value
    // or fails. The row is (Variable_name, Value): the value is its second column.
    return SmartStatements.poweredBy(connection).simple().execute("show status like 'ssl_version'", StandardExecutionMode.QUERY, ResultsProcessor { it.resultSet?.takeIf { rs -> rs.next() }?.getString(2) }).rightOr(null)?.let { sslVer -> if (sslVer.isNotEmpty()) ThreeState.YES else ThreeState.NO } ?: ThreeState.UNSURE
  }

  override fun getTimeZoneManager(): ExecutionEnvironmentHelper.TimeZoneManager = MysqlBaseTimeZoneManager

  /**
   * Time zone changes are always allowed and apply only to the current session.
   */
  object MysqlBaseTimeZoneManager : ExecutionEnvironmentHelper.TimeZoneManager {
    override fun canChange(): Boolean = true

    override fun changeTimeZone(connection: DatabaseConnection, timeZone: String) {
      // quotes are doubled so the value stays inside the SQL string literal
      SmartStatements.poweredBy(connection).simple(Configuration.sourced(SmartStatements.Source.SYSTEM)).barren().quiet().execute("set session time_zone = '%s'".format(timeZone.replace("'", "''")))
    }
  }
}
