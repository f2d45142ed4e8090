/*
 * Supplies the SM test runner console for tSQLt runs. It reads the raw output with the stock
 * events converter and offers a rerun-failed action tied to this console's results tree. Its
 * locator maps test paths back to database objects: it reads db and dataSourceId from the run
 * configuration's state, parses the path against that db and resolves it within the data source.
 * The result is wrapped as a location whose file and navigation come from the database utilities.
 */
package com.intellij.database.dialects.mssql.testing.tsqlt

import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbSqlUtil
import com.intellij.database.util.ObjectPath
import com.intellij.database.view.DatabaseTargetElementEvaluator
import com.intellij.database.view.DbNavigationUtils
import com.intellij.execution.Executor
import com.intellij.execution.Location
import com.intellij.execution.PsiLocation
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentContainer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.annotations.NonNls

/**
 * Console properties for TSqlt test execution
 *
 */
internal class TSqltConsoleProperties (
        config: TSqltRunConfiguration, testFrameworkName: String, executor: Executor
) : SMTRunnerConsoleProperties(config, testFrameworkName, executor), SMCustomMessagesParsing {
    /**
     * Configuration get method to override return type
     * @return TSqlt run configuration object
     */
    override fun getConfiguration(): TSqltRunConfiguration = super.getConfiguration() as TSqltRunConfiguration


    /**
     * Creates the standard converter for the test output
     */
    override fun createTestEventsConverter(@NonNls testFrameworkName: String, consoleProperties: TestConsoleProperties): OutputToGeneralTestEventsConverter {
        // The stock converter is returned unchanged, so no tSQLt-specific message parsing is added
        // here even though the class implements SMCustomMessagesParsing.
        return OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties)
    }

    override fun createRerunFailedTestsAction(consoleView: ConsoleView?): AbstractRerunFailedTestsAction? {
        // The action is built on this properties object's console, not on the consoleView
        // argument; that argument is only used to supply the results model.
        return object : AbstractRerunFailedTestsAction(console as ComponentContainer) {
            init {
                init(this@TSqltConsoleProperties)
                // The provider is evaluated lazily and yields null when consoleView is null or is
                // not an SMTRunnerConsoleView.
                setModelProvider { (consoleView as? SMTRunnerConsoleView)?.resultsViewer }
            }
        }
    }

    /**
     * Locate the test object by path
     */
    override fun getTestLocator(): SMTestLocator? {
        return object : SMTestLocator {
            override fun getLocation(protocol: String, path: String, project: Project, scope: GlobalSearchScope): List<Location<*>> {
                // The test path is interpreted against the database named in the run
                // configuration, not against one carried in the path.
                val db: String = configuration.state.db
                // Each step below may produce null: an unparsable path, no dataSourceId, an
                // unknown data source or a missing element. Any of these ends in an empty list,
                // not an exception.
                val objectPath: ObjectPath? = parsePath(db, path)
                val dataSourceId: String? = configuration.state.dataSourceId
                val dataSource = if (dataSourceId != null) DbPsiFacade.getInstance(project).findDataSource(dataSourceId) else null
                val el = if (dataSource != null && objectPath != null) DbSqlUtil.findElement(dataSource, objectPath) else null
                val loc: DbLocation? = el?.let{ DbLocation(it)}
                // Holds at most one location, and is empty when nothing resolves.
                return listOfNotNull(loc)
            }
        }
    }

    /**
     * Location for a database object, whose file and navigation target are looked up through the
     * database utilities instead of a plain file lookup.
     */
    private class DbLocation(e: DbElement) : PsiLocation<DbElement>(e) {
        override fun getVirtualFile(): VirtualFile? {
            return DbNavigationUtils.getContainingFile(psiElement, false)
        }

        /**
         * Opening a located test goes to wherever this descriptor points for the object.
         */
        override fun getOpenFileDescriptor(): OpenFileDescriptor? {
            return DatabaseTargetElementEvaluator.getDescriptor(psiElement)
        }
    }
}
