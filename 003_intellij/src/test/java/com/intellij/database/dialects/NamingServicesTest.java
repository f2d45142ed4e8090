/*
 * Checks each engine's NamingService from NamingServices.PROVIDERS: when catToScript leaves a name
 * bare and when it quotes it, which quote character enquote picks and how it escapes it, and how
 * unquoteIdentifier undoes that. A GenericNamingService built directly with the mixed-case name
 * pattern gives a baseline with no reserved words.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.generic.naming.GenericNamingService;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Names in scripts per engine: when a name needs quotes, how it is quoted and unquoted. */
class NamingServicesTest {
  private static NamingService naming(Dbms dbms) {
    // Looked up per engine, with both arguments left null, so the checks below depend on the
    // engine alone.
    return Engines.get(NamingServices.PROVIDERS, dbms).getNamingService(null, null);
  }

  @Test
  void reservedWordsAndNamesThatHoldAQuote() {
    NamingService oracle = naming(Dbms.ORACLE);
    assertEquals("EMP", oracle.catToScript("EMP", ObjectKind.TABLE));
    assertEquals("\"SELECT\"", oracle.catToScript("SELECT", ObjectKind.TABLE), "a reserved word is quoted");
    assertEquals("\"Emp\"", oracle.catToScript("Emp", ObjectKind.TABLE), "Oracle folds plain names to upper case");
    // A quote inside the name is doubled within the quotes; unquoting halves it again, and it also
    // strips the quotes from a reserved word.
    assertEquals("\"a\"\"b\"", oracle.enquote("a\"b", ObjectKind.TABLE));
    assertEquals("a\"b", oracle.unquoteIdentifier("\"a\"\"b\""));
    assertEquals("SELECT", oracle.unquoteIdentifier("\"SELECT\""));

    NamingService mysql = naming(Dbms.MYSQL);
    // MySQL quotes with backticks; a name holding a backtick is quoted with double quotes instead,
    // and a doubled backtick inside backticks unquotes to one.
    assertEquals("`select`", mysql.catToScript("select", ObjectKind.TABLE));
    assertEquals("`my\"col`", mysql.enquote("my\"col", ObjectKind.COLUMN), "the first quote the name does not hold");
    assertEquals("\"my`col\"", mysql.enquote("my`col", ObjectKind.COLUMN));
    assertEquals("a`b", mysql.unquoteIdentifier("`a``b`"));
  }

  @Test
  void plainNamePatternsPerEngine() {
    NamingService postgres = naming(Dbms.POSTGRES);
    assertEquals("emp_1", postgres.catToScript("emp_1", ObjectKind.TABLE));
    assertEquals("\"Emp\"", postgres.catToScript("Emp", ObjectKind.TABLE), "upper case is not pure in PostgreSQL");
    // isPlain accepts Emp even though catToScript still quotes it, so the name pattern and case
    // folding are separate checks; a leading digit fails the pattern.
    assertTrue(postgres.isPlain("Emp"));
    assertFalse(postgres.isPlain("1emp"));
    // Redshift quotes the reserved word order; Hive keeps mixed case bare but quotes a name with a
    // space, using backticks.
    assertEquals("\"order\"", naming(Dbms.REDSHIFT).catToScript("order", ObjectKind.TABLE));
    assertEquals("Tab", naming(Dbms.HIVE).catToScript("Tab", ObjectKind.TABLE));
    assertEquals("`my tab`", naming(Dbms.HIVE).catToScript("my tab", ObjectKind.TABLE));
    assertEquals("'my coll'", naming(Dbms.MONGO).enquote("my coll", ObjectKind.TABLE), "MongoDB writes a quoted name as a string");

    // The same pattern is given for both constructor arguments.
    GenericNamingService generic = new GenericNamingService(GenericNamingService.Companion.getAptMixedCaseNamePattern(),
                                                            GenericNamingService.Companion.getAptMixedCaseNamePattern());
    assertEquals("emp", generic.catToScript("emp", ObjectKind.TABLE));
    // A null kind is accepted, and the space forces quoting.
    assertEquals("\"my col\"", generic.catToScript("my col", null));
    assertEquals("select", generic.catToScript("select", null), "the generic engine has no reserved words");
  }
}
