package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.remote.jdba.sql.SqlQuery
import com.intellij.database.script.generator.NamingService
import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType

/** The introspector of the PostgreSQL family: reads a server's catalog into a model with the family's queries. */
abstract class PgIntrospectorBase(val dbms: Dbms, val model: BasicModModel) {
  abstract val queries: PgBaseIntroQueries

  /**
   * One helper per introspector. It makes a new lexer on each call, so callers do not share lexer
   * state.
   */
  val sqlHelper: SqlHelper = SqlHelper()

  /** Makes the lexers the introspector reads the texts of the catalog with. */
  class SqlHelper {
    /** A lexer of ACL items: a name (a quoted one whole), {@code =} and {@code /}. */
    fun createLexer(): Lexer = AclLexer()
  }

  private class AclLexer : Lexer() {
    private var buffer: CharSequence = ""
    private var end = 0
    private var start = 0
    private var tokenEnd = 0

    /**
     * The initial state is ignored because this lexer has no state. Setting tokenEnd first makes
     * advance() read the first token from startOffset.
     */
    override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
      this.buffer = buffer
      end = endOffset
      tokenEnd = startOffset
      advance()
    }

    override fun advance() {
      start = tokenEnd
      // At the end, start stays at or past end, so getTokenType() returns null and the caller's
      // loop stops.
      if (start >= end) return
      tokenEnd = when (buffer[start]) {
        '=', '/' -> start + 1
        '"' -> {
          var i = start + 1
          // Inside quotes, a doubled quote is an escaped quote and is skipped in pairs. The name
          // ends at the first lone quote. "a""b" stays one token. An unclosed quote runs to the
          // end of the buffer, clamped by minOf.
          while (i < end && !(buffer[i] == '"' && (i + 1 >= end || buffer[i + 1] != '"'))) i += if (buffer[i] == '"') 2 else 1
          minOf(i + 1, end)
        }
        else -> (start until end).firstOrNull { buffer[it] in "=/\"" } ?: end
      }
    }

    /**
     * Always 0: tokens depend only on the buffer, never on earlier tokens.
     */
    override fun getState(): Int = 0
    /**
     * The type follows the token's first character, so a quoted name is a NAME as well.
     */
    override fun getTokenType(): IElementType? = if (start >= end) null else when (buffer[start]) { '=', '/' -> SIGN; else -> NAME }
    override fun getTokenStart(): Int = start
    override fun getTokenEnd(): Int = tokenEnd
    override fun getBufferSequence(): CharSequence = buffer
    override fun getBufferEnd(): Int = end

    companion object {
      val NAME = IElementType("ACL_NAME", null)
      val SIGN = IElementType("ACL_SIGN", null)
    }
  }

  /** An item of an ACL, such as {@code reader=r/owner}, or null when the text is not one. */
  fun parseAclItem(lexer: Lexer, ns: NamingService, item: String): PgAclItem? = PgAclItem.parse(lexer, ns, item)

  /** Reads the content of one schema: its objects, their ACLs and sources. */
  abstract inner class SchemaRetriever(val transaction: DBTransaction, open val schema: PgBaseSchema) {
    /** Runs the query of the schema (its id the query's parameter) and hands each row to the action. */
    fun <T> performQueryHandleEachRow(query: SqlQuery<List<T>>, action: (T) -> Unit) {
      // The schema's id is the query's only parameter.
      transaction.run(query, schema.objectId).forEach(action)
    }

    /** The grants of the columns' ACL items: each on its object, limited to its column. */
    fun toGrants(columns: List<PgBaseIntroQueries.AttrAcl>, newGrants: MutableList<PgObjectGrant>) {
      for (column in columns) {
        for (item in column.acl.orEmpty()) {
          // An item that does not parse is skipped, not reported. The column's position becomes
          // the grant's only sub.
          parseAclItem(sqlHelper.createLexer(), namingService(), item)?.toGrants(column.object_id, newGrants, intArrayOf(column.attr_position.toInt()))
        }
      }
    }

    // The naming service is looked up again on every call.
    protected fun namingService(): NamingService = com.intellij.database.script.generator.getNamingService(dbms, model)

    /** Reads the ACLs of the schema's objects and columns into the model's grants. */
    abstract fun retrieveAcls()

    abstract fun retrieveFunSources()

    abstract fun retrieveViewSources()
  }
}
