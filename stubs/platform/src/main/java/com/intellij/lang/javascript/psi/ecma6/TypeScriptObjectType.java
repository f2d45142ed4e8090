// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** An object type literal {@code {a: A}}, also the body of an interface. */
public interface TypeScriptObjectType extends TypeScriptType {
  TypeScriptTypeMember[] getTypeMembers();
}
