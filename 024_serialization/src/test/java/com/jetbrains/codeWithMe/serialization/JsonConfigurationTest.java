/*
 * Checks how two Json builder configurators change a fresh JsonBuilder. Each test first turns
 * encodeDefaults on, so the test can see the configurator turn it off again. JsonConfigurator also
 * turns on pretty printing and ignoring of unknown keys, and installs the shared module of
 * SerializersModuleHolder. JsonBuilderConfigurer turns on pretty printing and replaces the
 * builder's module with a different one.
 */
package com.jetbrains.codeWithMe.serialization;

import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.modules.SerializersModule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JsonConfigurationTest {
  @Test
  void configuratorWritesPrettyOutputWithoutDefaultsAndSkipsUnknownKeys() {
    JsonBuilder builder = new JsonBuilder();
    builder.setEncodeDefaults(true);
    JsonConfigurator.INSTANCE.invoke(builder);
    assertTrue(builder.getPrettyPrint());
    assertFalse(builder.getEncodeDefaults());
    assertTrue(builder.getIgnoreUnknownKeys());
    assertSame(SerializersModuleHolder.INSTANCE.getModule(), builder.getSerializersModule());
  }

  @Test
  void internalConfigurerWritesPrettyOutputWithoutDefaultsInAModuleOfItsOwn() {
    JsonBuilder builder = new JsonBuilder();
    builder.setEncodeDefaults(true);
    SerializersModule before = builder.getSerializersModule();
    JsonBuilderConfigurer.INSTANCE.invoke(builder);
    assertTrue(builder.getPrettyPrint());
    assertFalse(builder.getEncodeDefaults());
    assertNotSame(before, builder.getSerializersModule());
  }
}
