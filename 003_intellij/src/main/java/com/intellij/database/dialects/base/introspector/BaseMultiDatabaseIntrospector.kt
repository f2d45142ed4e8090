package com.intellij.database.dialects.base.introspector

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.BaseModel
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * Reads an engine's catalog of several databases into a model: lists the databases, then has each database's
 * retriever read its schemas, and each schema's retriever read what is in it. Errors that do not stop the reading go
 * to the error sink.
 */
abstract class BaseMultiDatabaseIntrospector<R : BasicModRoot, D : BasicModElement, S : BasicModElement>(
  val dbms: Dbms, val project: Project, private val modelFactory: ModelFactory) : DBIntrospector {
  protected val log: Logger = Logger.getInstance(javaClass)
  val errors: MutableList<String> = ArrayList()
  /**
   * Logs the message with the exception and keeps a one-line "message: cause" in errors; a cause
   * without a message reads as "null".
   */
  val errorSink: ErrorSink = ErrorSink { message, e ->
    log.warn(message, e)
    errors += message + ": " + e.message
  }

  /** The connection being read; null outside an introspection. */
  var dbConnection: DatabaseConnection? = null
    protected set

  /** What the connection works in: its database and schema. */
  class ConnectionInfo(val databaseName: String?, val schemaName: String?)

  /**
   * Both names stay null until introspect reads them from the connection.
   */
  var dbConnectionInfo: ConnectionInfo = ConnectionInfo(null, null)
    protected set

  /**
   * Reading the model before introspect throws, because it is lateinit.
   */
  lateinit var model: BaseModel
    protected set

  /** What was read, as it was read: kinds and texts of the steps. */
  val progress: MutableList<String> = ArrayList()

  override fun introspect(connection: DatabaseConnection): BasicModModel {
    dbConnection = connection
    val jdbc = connection.remoteConnection
    // The database and schema are those the JDBC connection is in when introspection starts.
    dbConnectionInfo = ConnectionInfo(jdbc.catalog, jdbc.schema)
    // Each call builds a fresh model; the previous one is not reused.
    model = modelFactory.createModel(dbms) as BaseModel
    val transaction = DBTransaction(jdbc)
    @Suppress("UNCHECKED_CAST")
    val lister = createDatabaseLister() as DatabaseLister<Any?, D>
    @Suppress("UNCHECKED_CAST")
    val databases = model.root.familyOf(ObjectKind.DATABASE) as ModNamingFamily<BasicModElement>
    // Every database is marked pending first. Those the lister puts back are kept, and the rest
    // are removed only after all of them are read.
    databases.markChildrenAsSyncPending()
    for (db in lister.listDatabases(transaction)) {
      // Each database, with all its schemas, is read in full before the next one.
      createDatabaseRetriever(transaction, lister.applyDatabase(databases, db)).retrieve()
    }
    databases.removeSyncPendingChildren()
    return model
  }

  /** The element of the name, made when the family has none; it counts as read in a [AbstractSchemaRetriever.cleanupFamilies]. */
  fun <E : BasicModElement> ModNamingFamily<E>.createOrGet(name: String?): E = if (name != null) renew(name) else createNewOne()

  protected abstract fun createDatabaseLister(): DatabaseLister<*, D>

  protected abstract fun createDatabaseRetriever(transaction: DBTransaction, database: D): BaseDatabaseRetriever<D>

  protected abstract fun createSchemaRetriever(transaction: DBTransaction, schema: S): AbstractSchemaRetriever<S>

  /** Lists the databases of the server and puts each into the root's family of databases. */
  abstract class DatabaseLister<T, D> {
    abstract fun listDatabases(tran: DBTransaction): List<T>

    abstract fun applyDatabase(databases: ModNamingFamily<*>, db: T): D
  }

  /** Reads a database: its schemas, then what is in each. */
  abstract inner class BaseDatabaseRetriever<DD : D>(val transaction: DBTransaction, val database: DD) {
    fun retrieve() {
      retrieveSchemas()
      @Suppress("UNCHECKED_CAST")
      for (schema in database.familyOf(ObjectKind.SCHEMA)?.toList().orEmpty()) createSchemaRetriever(transaction, schema as S).retrieve()
    }

    open fun retrieveSchemas() {
      // The base class only reports the step; engines read the schemas.
      reportRetrieving(ObjectKind.SCHEMA)
    }

    fun inDatabase(action: (DD) -> Unit) = action(database)
  }

  /** Reads what is in a schema. */
  abstract inner class AbstractSchemaRetriever<SS : S>(val transaction: DBTransaction, val schema: SS) {
    fun retrieve() {
      // When the incremental check answers yes, the main content is not read here.
      if (!isPossibleToIntrospectSchemaIncrementally(transaction, schema)) retrieveMainContent()
    }

    /** Whether only what changed since the last reading can be read; a schema read in full answers no. */
    open fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: SS): Boolean = false

    abstract fun retrieveMainContent()

    /** Prepares what the queries of the schema take. */
    open fun prepareParameters() {
    }

    /** Runs the block; then the elements of the families that it did not read (renew, createOrGet) are removed. */
    fun cleanupFamilies(families: ((ModFamily<*>) -> Unit) -> Unit, block: () -> Unit) {
      // Families are gathered before the block runs, so they are marked before any child is
      // renewed.
      val cleaned = ArrayList<ModFamily<*>>()
      families { cleaned += it }
      cleaned.forEach { it.markChildrenAsSyncPending() }
      // If the block throws, nothing is removed and the children stay marked.
      block()
      cleaned.forEach { it.removeSyncPendingChildren() }
    }
  }

  fun reportRetrieving(kind: ObjectKind) {
    // Records the kind's name.
    progress += kind.name()
  }

  fun reportRetrieving(text: String, messageKey: String) {
    log.debug("retrieving $text")
    // The log gets the raw text, while progress gets the bundle message for the key.
    progress += DatabaseBundle.message(messageKey)
  }
}
