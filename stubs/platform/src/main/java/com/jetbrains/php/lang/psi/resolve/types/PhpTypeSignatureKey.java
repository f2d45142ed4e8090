// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.resolve.types;

import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;

/**
 * The kinds of type signatures: "#" and the kind's letter before what to look up, e.g. {@code #C\App\User} for a class
 * and {@code #M#C\App\User.getName} for a method of it. {@link com.jetbrains.php.PhpIndex#getBySignature} resolves them.
 */
public enum PhpTypeSignatureKey implements PhpTypeKey {
  CLASS('C'), METHOD('M'), FUNCTION('F'), FIELD('P'), CONSTANT('D'), CLASS_CONSTANT('K'), VARIABLE('V'), PARAMETER('A'),
  ARRAY_ELEMENT('E'), POLYMORPHIC_CLASS('Q'), SELF_CLASS('S'), PARENT('R'), SUPER_MEMBER('U'), DOC_OF_SUPER_MEMBER('W');

  private final char myKey;

  PhpTypeSignatureKey(char key) {
    myKey = key;
  }

  public char getKey() {
    return myKey;
  }

  @Override
  public String sign(String signature) {
    return "#" + myKey + signature;
  }

  @Override
  public boolean isSigned(String signature) {
    return signature != null && signature.length() > 1 && signature.charAt(0) == '#' && signature.charAt(1) == myKey;
  }

  public String signIfUnsigned(String signature) {
    return signature.startsWith("#") ? signature : sign(signature);
  }

  /** The signature of a function or method: {@code #F\foo} or {@code #M#C\Cls.method}. */
  public static String getSignature(Function function) {
    if (function instanceof Method && ((Method)function).getContainingClass() != null) {
      return METHOD.sign(CLASS.sign(((Method)function).getContainingClass().getFQN()) + "." + function.getName());
    }
    return FUNCTION.sign(function.getFQN());
  }
}
