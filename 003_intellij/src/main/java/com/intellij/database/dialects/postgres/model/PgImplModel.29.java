package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_DATA_TYPE;
import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.applyCompact;
import static com.intellij.database.model.properties.PropertyConverter.compactBoolean;
import static com.intellij.database.model.properties.PropertyConverter.compactEnum;
import static com.intellij.database.model.properties.PropertyConverter.compactNullableEnum;
import static com.intellij.database.model.properties.PropertyConverter.extractBoolean;
import static com.intellij.database.model.properties.PropertyConverter.extractCompact;
import static com.intellij.database.model.properties.PropertyConverter.extractEnum;
import static com.intellij.database.model.properties.PropertyConverter.prepareCompact;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage to ModelTextStorage, so it must be given one.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, (s) -> new PgImplModel((ModelTextStorage)s));

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;
    private byte _compact0;

    /**
     * Alphabetical, and each entry lines up with the default at the same index in _DEFAULTS.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES};
    /**
     * Index-aligned with _PROPERTIES above: DATE_STYLE to null, DBMS to POSTGRES, STARTUP_TIME to
     * 0L, TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = new Object[]{
      null,
      Dbms.POSTGRES,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;
     {
      // Root state packed in one byte: the outdated flag at bit 2 (mask 4) and a nullable enum in
      // bits 0 to 1 (mask 3). Two bits give only four codes, null included, so an enum with more
      // values would need a wider mask.
      _compact0 = (byte)(
        (prepareCompact(compactBoolean(false), 2, 4)) |
        (prepareCompact(compactNullableEnum(null), 0, 3))
      );
    }


    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      @NotNull
      private String myName = deduplicate(NO_NAME);

      static final Object[] _DEFAULTS = new Object[]{
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE};

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        @NotNull
        private String myName = deduplicate(NO_NAME);

        static final Object[] _DEFAULTS = new Object[]{
          null,
          false,
          false,
          PgObjectGrantController.INSTANCE.getNoGrants(),
          0L,
          null,
          0,
          NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          null,
          0L,
          false};

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightRoutine extends LightBaseRegularElement implements PgRoutine {
          private int myHashCode;
          @NotNull
          private String myName = deduplicate(NO_NAME);


          static final class LightRoutineArgument extends LightBaseRegularElement implements PgRoutineArgument {
            private int myHashCode;

            private byte _compact0;
            private short myPosition;
            @NotNull
            private String myName;
            @NotNull
            private DataType myDataType;
            @Nullable
            private String myDefaultExpression;

            /**
             * Index-aligned with _PROPERTIES, which is alphabetical: ARGUMENT_DIRECTION maps to
             * IN, DATA_TYPE to NO_DATA_TYPE, POSITION to (short)0, and so on. A new property needs
             * its default inserted at the same index.
             */
            static final Object[] _DEFAULTS = new Object[]{
              ArgumentDirection.IN,
              NO_DATA_TYPE,
              null,
              NO_NAME,
              false,
              false,
              false,
              false,
              (short)0,
              false};
            static final long _INTERNAL = 6L;

            static final BasicMetaReference<PgRoutineArgument, ?>[] _REFERENCES = null;
            {
              // The five flags and the argument direction share this byte. The flags sit at bits 7
              // down to 3 (masks 128, 64, 32, 16, 8), and the direction sits in bits 0 to 2 (mask
              // 7), which leaves room for eight enum codes. The masks must stay disjoint and
              // within the byte, and every getter and setter below must use the same offset and
              // mask as here.
              _compact0 = (byte)(
                (prepareCompact(compactBoolean(false), 7, 128)) |
                (prepareCompact(compactBoolean(false), 6, 64)) |
                (prepareCompact(compactBoolean(false), 5, 32)) |
                (prepareCompact(compactBoolean(false), 4, 16)) |
                (prepareCompact(compactBoolean(false), 3, 8)) |
                (prepareCompact(compactEnum(ArgumentDirection.IN), 0, 7))
              );
              // These starting values equal the _DEFAULTS entries and the import fallbacks. If
              // they drifted apart, a fresh argument would export properties it never had set.
              myPosition = (short)0;
              myName = deduplicate(NO_NAME);
              myDataType = NO_DATA_TYPE;
            }


            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            @Override
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // The name passes through deduplicate, as the initial NO_NAME does.
              myName = deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              return extractBoolean(extractCompact(_compact0, 7, 128));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Bit 7 is the sign bit of a byte, so setting the name-surrogate flag makes
              // _compact0 negative as a Java value. Only the masked bits carry meaning.
              _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameSurrogate), 7, 128);
            }

            @Override
            public boolean isNameScripted() {
              return extractBoolean(extractCompact(_compact0, 6, 64));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameScripted), 6, 64);
            }

            @Override
            public boolean isNameQuoted() {
              return extractBoolean(extractCompact(_compact0, 5, 32));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameQuoted), 5, 32);
            }

            @Override
            public boolean isOutdated() {
              return extractBoolean(extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)applyCompact(_compact0, compactBoolean(outdated), 4, 16);
            }

            @NotNull
            @Override
            public ArgumentDirection getArgumentDirection() {
              return extractEnum(extractCompact(_compact0, 0, 7),ArgumentDirection.class);
            }

            @Override
            public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
              checkFrozen();
              _compact0 = (byte)applyCompact(_compact0, compactEnum(argumentDirection), 0, 7);
            }

            @NotNull
            @Override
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
              return extractBoolean(extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setVariadic(boolean variadic) {
              checkFrozen();
              _compact0 = (byte)applyCompact(_compact0, compactBoolean(variadic), 3, 8);
            }

            @Nullable
            @Override
            public String getDefaultExpression() {
              return myDefaultExpression;
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              // Null is kept as null. Export then omits the property, and import restores null.
              myDefaultExpression = deduplicateNullable(defaultExpression);
            }

            /**
             * Only values that differ from their defaults are written, so a freshly created
             * argument exports nothing. The default tested for each property must match _DEFAULTS,
             * the initializer and the fallback in importProperties, or a round trip changes the
             * value.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              final short position = getPosition();
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }
              final String name = getName();
              if (name != null && !eq(name, NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(name));
              }
              final boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }
              final boolean nameScripted = isNameScripted();
              if (nameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              }
              final boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }
              final boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }
              final ArgumentDirection argumentDirection = getArgumentDirection();
              if (argumentDirection != null && !eq(argumentDirection, ArgumentDirection.IN)) {
                consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
              }
              final DataType dataType = getDataType();
              if (dataType != null && !eq(dataType, NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }
              final boolean variadic = isVariadic();
              if (variadic) {
                consumer.accept("Variadic", PropertyConverter.export(variadic));
              }
              final String defaultExpression = getDefaultExpression();
              if (defaultExpression != null) {
                consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Every property is set, and a missing key falls back to its default, so an import
             * replaces the whole state rather than merging into it. Each setter calls checkFrozen
             * before changing anything.
             */
            static void importProperties(@NotNull PgRoutineArgument _obj, @NotNull Map<String, String> _properties) {
              final String position = _properties.get("Position");
              final String name = _properties.get("Name");
              final String nameSurrogate = _properties.get("NameSurrogate");
              final String nameScripted = _properties.get("NameScripted");
              final String nameQuoted = _properties.get("NameQuoted");
              final String outdated = _properties.get("Outdated");
              final String argumentDirection = _properties.get("ArgumentDirection");
              final String dataType = _properties.get("DataType");
              final String variadic = _properties.get("Variadic");
              final String defaultExpression = _properties.get("DefaultExpression");
              // The cast keeps only the low 16 bits, so a position of 40000 would be stored as
              // -25536.
              _obj.setPosition(position != null ? (short)PropertyConverter.importShort(position) : (short)0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              // A missing key restores IN, the same direction that export leaves out.
              _obj.setArgumentDirection(argumentDirection != null ? ((PropertyConverter.importArgumentDirection(argumentDirection))) : ArgumentDirection.IN);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : NO_DATA_TYPE);
              _obj.setVariadic(variadic != null ? PropertyConverter.importBoolean(variadic) : false);
              // Absent stays null, matching export, which writes the key only when a value is
              // present.
              _obj.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
            }

            /**
             * Order must match _DEFAULTS entry for entry, since both arrays are handed to META
             * together.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
              ARGUMENT_DIRECTION,
              DATA_TYPE,
              DEFAULT_EXPRESSION,
              NAME,
              NAME_QUOTED,
              NAME_SCRIPTED,
              NAME_SURROGATE,
              OUTDATED,
              POSITION,
              VARIADIC};

            /**
             * No child meta objects are given, which matches hasChildren returning false and the
             * empty family lists.
             */
            static BasicMetaObject<PgRoutineArgument> META = new BasicMetaObject<>(ObjectKind.ARGUMENT, PgRoutineArgument.class, LightRoutineArgument::new,
                LightRoutineArgument::importProperties,
                _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

            @Override
            @NotNull
            public BasicMetaObject<PgRoutineArgument> getMetaObject() {
              return META;
            }
            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              // An argument belongs to no families, so this is always empty.
              List<ObjectKind> kinds = Collections.emptyList();
              return kinds;
            }
            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
              return families;
            }

            /**
             * Only stores the value; this class never computes it.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }
            @Override
            @Nullable
            public String getRealName() {
              return PgGeneratedModelUtil.getRealName(this);
            }
            @Override
            @Nullable
            public String getNaturalName() {
              return PgGeneratedModelUtil.getNaturalName(this);
            }
            @Override
            @NotNull
            public String identity() {
              // This form includes surrogate parts; call identity(false) for the other form.
              final String identity = identity(true);
              return identity;
            }
            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              JBIterable<? extends BasicElement> predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
              return predecessors;
            }
            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }
            @NotNull
            public String calculateDisplayOrder() {
              final String displayOrdinal = PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
              return displayOrdinal;
            }
            @NotNull
            public String identity(boolean includingSurrogate) {
              final String identity = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
              return identity;
            }
            @NotNull
            public String getDisplayName() {
              final String displayName = PgGeneratedModelUtil.getDisplayName(this);
              return displayName;
            }
            @Override
            @Nullable
            public String getComment() {
              return PgGeneratedModelUtil.getComment(this);
            }

            /**
             * The comment is handled by PgGeneratedModelUtil rather than held in a field of this
             * class. This setter does not call checkFrozen itself.
             */
            @Override
            public void setComment(@Nullable String comment) {
              PgGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            public boolean isNotNull() {
              return PgGeneratedModelUtil.isNotNull(this);
            }

            /**
             * Not-null is delegated the same way and is not part of _compact0.
             */
            @Override
            public void setNotNull(boolean notNull) {
              PgGeneratedModelUtil.setNotNull(this, notNull);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            public boolean hasChildren() {
              return false;
            }
          }

          static final BasicMetaReference<PgRoutine, ?>[] _REFERENCES = new BasicMetaReference[]{
            LANGUAGE_REF};

          /**
           * Routines list LightRoutineArgument.META as their only child kind, which makes
           * arguments children of routines.
           */
          static BasicMetaObject<PgRoutine> META = new BasicMetaObject<>(ObjectKind.ROUTINE, PgRoutine.class, LightRoutine::new,
              LightRoutine::importProperties,
              LightRoutine._PROPERTIES, LightRoutine._REFERENCES, LightRoutine._DEFAULTS, 70785560L, new BasicMetaObject[]{LightRoutineArgument.META});

          @Override
          @NotNull
          public BasicMetaObject<PgRoutine> getMetaObject() {
            return META;
          }
        }
      }
    }
  }

}
