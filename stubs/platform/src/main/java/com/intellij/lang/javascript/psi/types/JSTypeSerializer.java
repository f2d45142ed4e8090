// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.lang.reflect.Constructor;
import java.text.CharacterIterator;

/**
 * Writes types into stub text and reads them back. A type is written as its class name and what its
 * {@code serialize} writes; it is read back through the class's constructor taking a source and the input.
 */
public final class JSTypeSerializer {
  /** Writes and reads one type. */
  public static class TypeSerializer {
    private final boolean myNullable;

    TypeSerializer(boolean nullable) {
      myNullable = nullable;
    }

    public void write(JSType type, StringBuilder outputStream) {
      if (type == null) {
        if (!myNullable) throw new IllegalArgumentException("A type is required");
        writeString("", outputStream);
        return;
      }
      writeString(type.getClass().getName(), outputStream);
      if (type instanceof JSTypeBaseImpl) ((JSTypeBaseImpl)type).serialize(outputStream);
    }

    public JSType read(JSTypeSource source, CharacterIterator inputStream) {
      String className = readString(inputStream);
      if (className.isEmpty()) {
        if (!myNullable) throw new IllegalStateException("A type is required");
        return null;
      }
      try {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(JSTypeSource.class, CharacterIterator.class);
        constructor.setAccessible(true);
        return (JSType)constructor.newInstance(source, inputStream);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot read a type of class " + className, e);
      }
    }
  }

  public static final TypeSerializer TYPE_SERIALIZER = new TypeSerializer(false);
  public static final TypeSerializer NULLABLE_TYPE_SERIALIZER = new TypeSerializer(true);

  private JSTypeSerializer() {
  }

  /** A string is written as its length, a colon and its characters. */
  public static void writeString(String value, StringBuilder outputStream) {
    outputStream.append(value.length()).append(':').append(value);
  }

  public static String readString(CharacterIterator inputStream) {
    int length = 0;
    for (char c = inputStream.current(); c != ':'; c = inputStream.next()) {
      if (c < '0' || c > '9') throw new IllegalStateException("Bad string length at " + inputStream.getIndex());
      length = length * 10 + (c - '0');
    }
    StringBuilder value = new StringBuilder(length);
    for (int i = 0; i < length; i++) value.append(inputStream.next());
    inputStream.next();
    return value.toString();
  }

  public static void writeBoolean(boolean value, StringBuilder outputStream) {
    outputStream.append(value ? 'T' : 'F');
  }

  public static boolean readBoolean(CharacterIterator inputStream) {
    char c = inputStream.current();
    inputStream.next();
    return c == 'T';
  }

  public static void writeTypeContext(JSTypeContext context, StringBuilder outputStream) {
    writeString(context.name(), outputStream);
  }

  public static JSTypeContext readTypeContext(CharacterIterator inputStream) {
    return JSTypeContext.valueOf(readString(inputStream));
  }
}
