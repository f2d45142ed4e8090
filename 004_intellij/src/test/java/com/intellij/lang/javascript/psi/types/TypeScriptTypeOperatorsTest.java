/*
 * Checks the TypeScript type operators built as IntelliJ JS types: string-mapping intrinsics,
 * template literal types, keyof and Awaited, plus the file and library name rules of
 * TypeScriptUtil. Types are built with a few shared helpers and compared through their code text,
 * so each expectation is written as TypeScript source would spell the type. Several results only
 * show their folded form after substitute(), which the tests call explicitly.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TypeScriptTypeOperatorsTest {
  /**
   * Every type built in this class takes this one source.
   */
  private static final JSTypeSource SOURCE = JSTypeSource.EMPTY_TS;

  private static JSType literal(String value) {
    return new JSStringLiteralTypeImpl(value, false, SOURCE);
  }

  private static JSType union(JSType... types) {
    return JSCompositeTypeFactory.createUnionType(SOURCE, types);
  }

  private static JSType string() {
    return new JSStringType(true, SOURCE, JSTypeContext.INSTANCE);
  }

  /**
   * CODE format writes literals in double quotes and unions with " | ", which is the shape the
   * expected strings use.
   */
  private static String text(JSType type) {
    return type.getTypeText(JSType.TypeTextFormat.CODE);
  }

  @Test
  void stringMappingsApplyToLiteralsAndUnions() {
    // UPPERCASE over a union maps each member on its own: "ab" | "cd" becomes "AB" | "CD".
    assertEquals("\"AB\" | \"CD\"", text(TypeScriptStringMappingTypeImpl.createType(TypeScriptIntrinsicTypeKind.UPPERCASE, union(literal("ab"), literal("cd")), SOURCE)));
    assertEquals("Abc", TypeScriptStringMappingTypeImpl.applyStringMapping(TypeScriptIntrinsicTypeKind.CAPITALIZE, "abc"));
    assertEquals("aBC", TypeScriptStringMappingTypeImpl.applyStringMapping(TypeScriptIntrinsicTypeKind.UNCAPITALIZE, "ABC"));
    // NO_INFER changes no characters, so the text comes back as given.
    assertEquals("abc", TypeScriptStringMappingTypeImpl.applyStringMapping(TypeScriptIntrinsicTypeKind.NO_INFER, "abc"));
    // a mapping of a type other than a literal or a generic parameter leaves it as it is
    JSType plain = string();
    // assertSame: for a plain string type the factory returns the very instance it was given, not
    // an equal copy.
    assertSame(plain, TypeScriptStringMappingTypeImpl.createType(TypeScriptIntrinsicTypeKind.LOWERCASE, plain, SOURCE));
  }

  @Test
  void templateLiteralsDistributeOverUnionsAndFoldLiterals() {
    // Text parts and placeholder types interleave, so the text list has one more entry than the
    // types: "a", then the union, "-", then "z", then the empty tail.
    JSType template = TypeScriptTemplateLiteralJSTypeImpl.createType(List.of("a", "-", ""), List.of(union(literal("x"), literal("y")), literal("z")), false, SOURCE);
    assertEquals("`a${\"x\" | \"y\"}-${\"z\"}`", text(template));
    // substitution distributes the template over the union; substituting the result folds each member into a literal
    assertEquals("\"ax-z\" | \"ay-z\"", text(template.substitute().substitute()));

    // a pattern literal takes the strings whose spans parse as its placeholder types
    JSType pixels = TypeScriptTemplateLiteralJSTypeImpl.createType(List.of("", "px"), List.of(new JSNumberType(true, SOURCE, JSTypeContext.INSTANCE)), false, SOURCE);
    // The span before "px" must read as a number: "-12.5" and the hex "0x1F" do, "1 2" with a
    // space does not, and "12em" fails on the suffix.
    assertTrue(pixels.isDirectlyAssignableType(literal("-12.5px"), null));
    assertTrue(pixels.isDirectlyAssignableType(literal("0x1Fpx"), null));
    assertFalse(pixels.isDirectlyAssignableType(literal("1 2px"), null));
    assertFalse(pixels.isDirectlyAssignableType(literal("12em"), null));
  }

  @Test
  void keyofARecordTypeIsTheUnionOfItsPublicPropertyNamesAndIndexers() {
    JSRecordType record = new JSRecordTypeImpl(SOURCE, List.of(
      new JSRecordTypeImpl.PropertySignatureImpl("id", new JSNumberType(true, SOURCE, JSTypeContext.INSTANCE), false, false),
      new JSRecordTypeImpl.PropertySignatureImpl("name", string(), true, false)));
    // Both property names come out, in declaration order, as string literal types.
    assertEquals("\"id\" | \"name\"", text(JSCompositeTypeFactory.createKeyOfType(record, SOURCE).substitute()));

    JSRecordType dictionary = new JSRecordTypeImpl(SOURCE, List.of(
      new JSRecordTypeImpl.IndexSignatureImpl(JSRecordType.IndexSignatureKind.STRING, string(), JSRecordType.MemberSource.EMPTY)));
    // A string index signature admits numeric keys as well, so keyof gives string | number.
    assertEquals("string | number", text(JSCompositeTypeFactory.createKeyOfType(dictionary, SOURCE).substitute()));
    // keyof the TypeScript unknown type is never.
    assertEquals("never", text(JSCompositeTypeFactory.createKeyOfType(JSUnknownType.TS_INSTANCE, SOURCE).substitute()));
  }

  @Test
  void awaitedOfATypeThatIsNoPromiseIsThatTypeSubstituted() {
    JSType keys = JSCompositeTypeFactory.createKeyOfType(new JSRecordTypeImpl(SOURCE, List.of(
      new JSRecordTypeImpl.PropertySignatureImpl("id", string(), false, false))), SOURCE);
    // The keyof stays unresolved until substitute, which yields the literal "id" that Awaited
    // leaves unchanged.
    assertEquals("\"id\"", text(JSCompositeTypeFactory.createAwaitedType(keys, SOURCE).substitute()));
  }

  @Test
  void libraryNamesAndDefinitionFiles() {
    // The .d.ts check ignores case; a plain .ts file is no definition file.
    assertTrue(TypeScriptUtil.isDefinitionFile("index.D.TS"));
    assertFalse(TypeScriptUtil.isDefinitionFile("index.ts"));
    // The library name is the part between the lib. prefix and the .d.ts extension.
    assertEquals("es2015", TypeScriptUtil.getLibraryName("lib.es2015.d.ts"));
    assertTrue(TypeScriptUtil.isES6LibName("es2017.object"));
    assertFalse(TypeScriptUtil.isES6LibName("es5"));
  }
}
