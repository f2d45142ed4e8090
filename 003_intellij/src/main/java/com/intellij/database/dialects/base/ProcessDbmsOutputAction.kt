/*
 * Adds a toggle that, for sessions whose DBMS supports server output, attaches an auditor to the
 * session's message bus. Before each request the auditor enables output on the JDBC connection.
 * After the request it copies the collected text as warnings into the session's log view, and into
 * the owning file's log view, then disables output. The toggle state is simply whether an auditor
 * is stored in the session's user data. That auditor is registered as a disposable child of the
 * session.
 */
package com.intellij.database.dialects.base

import com.intellij.database.Dbms
import com.intellij.database.console.JdbcEngine
import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.console.session.DatabaseLogViewService
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataRequest.Context
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.sql.SQLException

class ProcessDbmsOutputAction : ToggleAction() {

  override fun update(e: AnActionEvent) {
    val session = getSessionIfSupported(e)

    with(e.presentation) {
      isEnabledAndVisible = session != null
    }

    // The base toggle update runs only when a supported session exists; otherwise the action stays
    // hidden.
    if (session != null) super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val session = getSessionIfSupported(e) ?: return false
    return session.getUserData(DBMS_LISTENER) != null
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val session = getSessionIfSupported(e) ?: return

    if (state) {
      val listener = MyDataAuditor(session)
      Disposer.register(session, listener)
      session.messageBus.addAuditor(listener)
      session.putUserData(DBMS_LISTENER, listener)
    }
    else {
      // Turning off with no stored auditor does nothing; the key is cleared before disposal, so
      // isSelected reports false at once.
      val auditor = session.getUserData(DBMS_LISTENER) ?: return
      session.putUserData(DBMS_LISTENER, null)
      Disposer.dispose(auditor)
    }
  }

  // Only Oracle and DB2 LUW sessions support DBMS output
  private fun getSessionIfSupported(e: AnActionEvent): DatabaseSession? {
    val session = DatabaseSessionManager.findSession(e) ?: return null
    val dbms = (session.target as LocalDataSource).dbms
    return if (dbms.isOracle || dbms == Dbms.DB2_LUW) session else null
  }

  private class MyDataAuditor(private val session: DatabaseSession) : DataAuditor.Adapter(), Disposable {

    private val helper = DbmsOutputHelper((session.target as LocalDataSource).dbms)

    /**
     * Any exception from the call is reported through the request context instead of escaping the
     * auditor callback.
     */
    private fun handle(context: Context, call: () -> Unit) {
      try {
        call()
      }
      catch (e: Exception) {
        context.reportException(e, null)
      }
    }

    /**
     * Output is enabled only when the request producer is a JdbcEngine with a current connection;
     * otherwise the request is ignored.
     */
    override fun requestStarted(context: Context) {
      context.connection?.let {
        handle(context) {
          helper.enable(it)
        }
      }
    }

    override fun requestFinished(context: Context) {
      context.connection?.let {
        // An SQLException while reading output is dropped, other exceptions are reported, and the
        // finally block disables output even if reading failed.
        try {
          helper.processOutput(it) { text ->
            DatabaseLogViewService.getViewIfAny(session)?.historyLogger?.warn(context, text)
            (context.request.owner as? DatabaseSessionClientWithFile)?.let { file ->
              DatabaseLogViewService.getViewIfAny(file)?.historyLogger?.warn(context, text)
            }
          }
        }
        catch (ignore: SQLException) {
        }
        catch (e: Exception) {
          context.reportException(e, null)
        }
        finally {
          handle(context) {
            helper.disable(it)
          }
        }
      }
    }

    override fun dispose() {}
  }

  companion object {
    /**
     * The auditor stored under this key doubles as the toggle's on/off state.
     */
    private val DBMS_LISTENER = Key.create<MyDataAuditor>("DBMS_LISTENER")

    /**
     * Yields null unless the request producer is a JdbcEngine.
     */
    val Context.connection: DatabaseConnection?
      get() = (producer as? JdbcEngine)?.currentConnection
  }
}
