// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a type written as text, as JSDoc and serialised types write it: keywords, (qualified) names with type
 * arguments, string, number and boolean literals, arrays {@code T[]}, parenthesised types and unions; a JSDoc type may
 * be nullable {@code ?T} or optional {@code T=}.
 */
public class JSTypeParser {
  private final String myText;
  private final JSTypeSource mySource;
  private final boolean myFromJSDoc;
  private int myPos;

  public JSTypeParser(String text, JSTypeSource source) {
    this(text, source, false);
  }

  public JSTypeParser(String text, JSTypeSource source, boolean fromJSDoc) {
    myText = text;
    mySource = source;
    myFromJSDoc = fromJSDoc;
  }

  public JSType parse() {
    return parse(false);
  }

  /** The type, or null when the text is not one; text after the type is allowed only as a comment when asked for. */
  public JSType parse(boolean allowCommentAfterType) {
    myPos = 0;
    JSType type = parseUnion();
    skipSpaces();
    if (type == null) return null;
    if (myPos < myText.length() && !(allowCommentAfterType && myText.startsWith("/", myPos))) return null;
    return type;
  }

  /** The type of a parameter: a JSDoc {@code T=} is optional, {@code ...T} is a rest parameter. */
  public JSParameterTypeDecorator parseParameterType(boolean allowCommentAfterType) {
    String text = myText.trim();
    boolean rest = text.startsWith("...");
    boolean optional = myFromJSDoc && text.endsWith("=");
    String typeText = text.substring(rest ? 3 : 0, optional ? text.length() - 1 : text.length());
    JSType type = new JSTypeParser(typeText, mySource, myFromJSDoc).parse(allowCommentAfterType);
    if (type == null) return null;
    return new JSParameterTypeDecoratorImpl(rest ? new JSArrayTypeImpl(type, mySource) : type, optional, rest, true);
  }

  private JSType parseUnion() {
    List<JSType> types = new ArrayList<>();
    do {
      JSType type = parsePostfix();
      if (type == null) return null;
      types.add(type);
      skipSpaces();
    }
    while (consume('|'));
    return types.size() == 1 ? types.get(0) : new JSUnionType(mySource, types);
  }

  private JSType parsePostfix() {
    skipSpaces();
    // Only the JSDoc nullable prefix ?T is read: the Closure-style non-nullable !T and JSDoc
    // function and record types such as function(string) or {a: number} give null in this stub,
    // though JSDoc syntax has them.
    boolean nullable = myFromJSDoc && consume('?');
    JSType type = parsePrimary();
    if (type == null) return null;
    while (true) {
      skipSpaces();
      if (myText.startsWith("[]", myPos)) {
        myPos += 2;
        type = new JSArrayTypeImpl(type, mySource);
      }
      else break;
    }
    return nullable ? new JSUnionType(mySource, List.of(type, new JSNullType(mySource))) : type;
  }

  private JSType parsePrimary() {
    skipSpaces();
    if (myPos >= myText.length()) return null;
    char c = myText.charAt(myPos);
    // A parenthesis here only groups a type, so a TypeScript function type such as (a: string) =>
    // void gives null in this stub.
    if (c == '(') {
      myPos++;
      JSType type = parseUnion();
      skipSpaces();
      return type != null && consume(')') ? type : null;
    }
    if (c == '"' || c == '\'') {
      // The literal ends at the next matching quote with no escape handling, unlike TypeScript:
      // for 'it\'s' the end is the quote after the backslash, the literal is it\ and the leftover
      // s' makes parse return null.
      int end = myText.indexOf(c, myPos + 1);
      if (end < 0) return null;
      String literal = myText.substring(myPos + 1, end);
      myPos = end + 1;
      return new JSStringLiteralTypeImpl(literal, false, mySource);
    }
    if (Character.isDigit(c) || c == '-') {
      int start = myPos++;
      while (myPos < myText.length() && (Character.isDigit(myText.charAt(myPos)) || myText.charAt(myPos) == '.')) myPos++;
      try {
        return new JSNumberLiteralTypeImpl(Double.parseDouble(myText.substring(start, myPos)), false, mySource);
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    String name = parseName();
    if (name == null) return null;
    JSType keyword = keywordType(name);
    if (keyword != null) return keyword;
    skipSpaces();
    if (consume('<')) {
      List<JSType> arguments = new ArrayList<>();
      do {
        JSType argument = parseUnion();
        if (argument == null) return null;
        arguments.add(argument);
        skipSpaces();
      }
      while (consume(','));
      if (!consume('>')) return null;
      return new JSGenericTypeImpl(mySource, new JSTypeImpl(mySource, name, JSTypeContext.INSTANCE), arguments);
    }
    return new JSTypeImpl(mySource, name, JSTypeContext.INSTANCE);
  }

  private JSType keywordType(String name) {
    switch (name) {
      case "any": case "*": return JSAnyType.get(mySource);
      case "unknown": return JSUnknownType.TS_INSTANCE;
      case "string": return new JSStringType(true, mySource, JSTypeContext.INSTANCE);
      case "number": return new JSNumberType(true, mySource, JSTypeContext.INSTANCE);
      case "boolean": return new JSBooleanType(true, mySource, JSTypeContext.INSTANCE);
      case "bigint": return new JSBigIntType(true, mySource, JSTypeContext.INSTANCE);
      case "object": return new JSObjectType(true, mySource, JSTypeContext.INSTANCE);
      case "null": return new JSNullType(mySource);
      case "undefined": return new JSUndefinedType(mySource);
      case "void": return new JSVoidType(mySource);
      case "never": return new TypeScriptNeverJSTypeImpl(mySource);
      case "true": case "false": return new JSBooleanLiteralTypeImpl(Boolean.parseBoolean(name), false, mySource);
      default: return null;
    }
  }

  private String parseName() {
    int start = myPos;
    if (myPos < myText.length() && myText.charAt(myPos) == '*') {
      myPos++;
      return "*";
    }
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (!Character.isJavaIdentifierPart(c) && c != '.') break;
      myPos++;
    }
    return myPos == start ? null : myText.substring(start, myPos);
  }

  private boolean consume(char c) {
    if (myPos < myText.length() && myText.charAt(myPos) == c) {
      myPos++;
      return true;
    }
    return false;
  }

  private void skipSpaces() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }
}
