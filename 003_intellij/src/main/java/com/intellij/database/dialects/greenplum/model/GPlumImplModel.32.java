package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory given last builds a new model around the supplied text storage. LightRoot.META
   * describes the root object.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, textStorage -> new GPlumImplModel(textStorage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    /**
     * The initial byte packs two defaults: false at bit 2 (mask 4) and a null enum in bits 0 and 1
     * (mask 3). The two masks do not overlap, so OR-ing them loses nothing.
     */
    private byte _compact0 =
      (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
             PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * Defaults are matched by position, so adding or removing an entry moves every later default
       * onto a different property.
       */
      static final Object[] _DEFAULTS = {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE
      };

      /**
       * A database declares a tablespace reference, whereas a schema declares none (null).
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);

        static final Object[] _DEFAULTS = {
          null,
          false,
          false,
          PgObjectGrantController.INSTANCE.getNoGrants(),
          0L,
          null,
          0,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          null,
          0L,
          false
        };

        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightRoutine extends LightBaseRegularElement implements GPlumRoutine {
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);

          /**
           * Defaults are positional, so inserting an entry shifts every later one. Each literal's
           * boxed type must match its property: 100.000000f boxes to Float, 0 to Integer and 0L to
           * Long.
           */
          static final Object[] _DEFAULTS = {
            null,
            null,
            Collections.emptyList(),
            100.000000f,
            Collections.emptyList(),
            false,
            false,
            null,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            false,
            null,
            null,
            false,
            false,
            0,
            0L,
            false,
            PgVolatilityKind.VOLATILE
          };

          static final BasicMetaReference<GPlumRoutine, ?>[] _REFERENCES = {LANGUAGE_REF};

          static final class LightRoutineArgument extends LightBaseRegularElement implements GPlumRoutineArgument {
            private short myPosition = 0;

            @Override
            public void setPosition(short position) {
              // Every setter checks the frozen state before it writes anything.
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            private String myName = deduplicate(ModelConsts.NO_NAME);

            @Override
            @NotNull
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Assigned names go through deduplicate just like the initial NO_NAME, so every
              // stored name takes the same path.
              myName = deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Bit 7 of the packed byte holds this flag, mask 128. It is also the byte's sign
              // bit, so once the flag is set the byte cast in the setter stores a negative value.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 7, 128);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 6, 64);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 5, 32);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 4, 16);
            }

            @Override
            @NotNull
            public ArgumentDirection getArgumentDirection() {
              // The direction takes bits 0 to 2 (mask 7), three bits giving at most eight encoded
              // values. The five flags use bits 3 to 7, so the whole packed state of an argument
              // fits in one byte.
              return (ArgumentDirection)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 7), ArgumentDirection.class);
            }

            @Override
            public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
              checkFrozen();
              // Only bits 0 to 2 are rewritten here. The flag bits 3 to 7 in the same byte keep
              // their values.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(argumentDirection), 0, 7);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @Override
            @NotNull
            public DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            @Override
            public boolean isVariadic() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setVariadic(boolean variadic) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(variadic), 3, 8);
            }

            @Nullable
            private String myDefaultExpression = null;

            @Override
            @Nullable
            public String getDefaultExpression() {
              return myDefaultExpression;
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              // Null is a legal value here, hence the nullable variant. Null is also the default
              // that export skips and import falls back to.
              myDefaultExpression = deduplicateNullable(defaultExpression);
            }

            public boolean hasChildren() {
              return false;
            }

            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              // Only values that differ from the defaults are written. Position 0, NO_NAME, false
              // flags, direction IN, NO_DATA_TYPE and a null expression are skipped. These checks
              // must stay in step with the fallbacks in importProperties and with _DEFAULTS, or an
              // export followed by an import changes the value.
              short position = getPosition();
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
              if (name != null && !eq(name, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(name));
              }
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }
              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              }
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }
              boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }
              ArgumentDirection argumentDirection = getArgumentDirection();
              if (argumentDirection != null && !eq(argumentDirection, ArgumentDirection.IN)) {
                consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
              }
              DataType dataType = getDataType();
              if (dataType != null && !eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }
              boolean variadic = isVariadic();
              if (variadic) {
                consumer.accept("Variadic", PropertyConverter.export(variadic));
              }
              String defaultExpression = getDefaultExpression();
              if (defaultExpression != null) {
                consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Every key is read before the first setter runs. Each setter checks the frozen state
             * first, so the target object has to be mutable.
             */
            static void importProperties(@NotNull GPlumRoutineArgument _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String argumentDirection = _properties.get("ArgumentDirection");
              String dataType = _properties.get("DataType");
              String variadic = _properties.get("Variadic");
              String defaultExpression = _properties.get("DefaultExpression");
              // Every property is set even when its key is absent. It falls back to the value that
              // export omits, so a missing key resets the property instead of keeping what the
              // object held before.
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : 0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setArgumentDirection(argumentDirection != null ? PropertyConverter.importArgumentDirection(argumentDirection) : ArgumentDirection.IN);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setVariadic(variadic != null ? PropertyConverter.importBoolean(variadic) : false);
              _obj.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
            }

            /**
             * Property metas are listed in alphabetical order, and _DEFAULTS is read by the same
             * index.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {
              ARGUMENT_DIRECTION,
              DATA_TYPE,
              DEFAULT_EXPRESSION,
              NAME,
              NAME_QUOTED,
              NAME_SCRIPTED,
              NAME_SURROGATE,
              OUTDATED,
              POSITION,
              VARIADIC
            };

            /**
             * One default per entry of _PROPERTIES, at the same index: ARGUMENT_DIRECTION pairs
             * with IN and POSITION with (short)0. The cast matters, because a bare 0 would box to
             * Integer rather than Short.
             */
            static final Object[] _DEFAULTS = {
              ArgumentDirection.IN,
              ModelConsts.NO_DATA_TYPE,
              null,
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              false,
              (short)0,
              false
            };

            static final long _INTERNAL = 0x6L;

            static final BasicMetaReference<GPlumRoutineArgument, ?>[] _REFERENCES = null;

            /**
             * No child metas are passed, which matches hasChildren always returning false.
             */
            static BasicMetaObject<GPlumRoutineArgument> META = new BasicMetaObject<>(ObjectKind.ARGUMENT,
                                                                                     GPlumRoutineArgument.class,
                                                                                     LightRoutineArgument::new,
                                                                                     LightRoutineArgument::importProperties,
                                                                                     _PROPERTIES,
                                                                                     _REFERENCES,
                                                                                     _DEFAULTS,
                                                                                     _INTERNAL,
                                                                                     (BasicMetaObject[])null);

            @NotNull
            @Override
            public BasicMetaObject<GPlumRoutineArgument> getMetaObject() {
              return META;
            }
          }

          /**
           * Arguments are the only child kind a routine declares.
           */
          static BasicMetaObject<GPlumRoutine> META = new BasicMetaObject<>(ObjectKind.ROUTINE,
                                                                            GPlumRoutine.class,
                                                                            LightRoutine::new,
                                                                            LightRoutine::importProperties,
                                                                            _PROPERTIES,
                                                                            _REFERENCES,
                                                                            _DEFAULTS,
                                                                            4653900L,
                                                                            new BasicMetaObject[]{LightRoutineArgument.META});

          @NotNull
          @Override
          public BasicMetaObject<GPlumRoutine> getMetaObject() {
            return META;
          }
        }

        static final class LightAggregate extends LightBaseRegularElement implements GPlumAggregate {
          private int myHashCode = 0;

          @NotNull
          @Override
          public ObjectKind getKind() {
            return ObjectKind.AGGREGATE;
          }

          /**
           * An aggregate of this class always reports a null parent.
           */
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }
        }
      }
    }

    /**
     * Root property metas are in alphabetical order. _DEFAULTS on the next line pairs with them by
     * index, for example DBMS with Dbms.GREENPLUM, STARTUP_TIME with 0L and TIME_ZONES with an
     * empty map.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;
  }
}
