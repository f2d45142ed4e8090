package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * The model meta ties the BigQuery dialect, the root meta and the constructor reference used to
   * create model instances.
   */
  public static final BasicMetaModel<BigQueryModel> META = new BasicMetaModel<>(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, BigQueryImplModel::new);

  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    /**
     * Index-aligned with _DEFAULTS. DBMS defaults to BIGQUERY, OUTDATED to false and
     * SERVER_VERSION to null.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DBMS, OUTDATED, SERVER_VERSION};
    static final Object[] _DEFAULTS = {Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {
      private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      static final BasicMetaProperty<?>[] _PROPERTIES = {CURRENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};
      static final Object[] _DEFAULTS = {false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {
        private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = {false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightRoutine extends BaseModel.LightBaseRegularElement implements BigQueryRoutine {
          private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
          static final Object[] _DEFAULTS = {null, false, null, null, ModelConsts.NO_NAME, false, false, false, false, DasRoutine.Kind.NONE, 0};
          static final BasicMetaReference<BigQueryRoutine, ?>[] _REFERENCES = null;

          static final class LightArgument extends BaseModel.LightBaseRegularElement implements BigQueryArgument {
            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.ARGUMENT;
            }

            /**
             * An argument here reports no parent, database, schema or families. Together with
             * hasChildren returning false, this makes it a standalone leaf.
             */
            @Override
            public @Nullable Routine getParent() {
              return null;
            }

            @Override
            public @Nullable ModPositioningNamingFamily<BigQueryArgument> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public BigQuerySchema getSchema() {
              return null;
            }

            @Override
            public @NotNull List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            private int myHashCode;

            /**
             * Holds a hash value supplied from outside. Nothing in this class computes it.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Override
            public @Nullable String getRealName() {
              return BigQueryGeneratedModelUtil.getRealName(this);
            }

            @Override
            public @Nullable String getNaturalName() {
              return BigQueryGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            public @NotNull String identity() {
              // The no-argument form always includes surrogate names in the identity.
              return identity(true);
            }

            @Override
            public @NotNull Iterable<? extends BasicElement> getPredecessors() {
              return BigQueryGeneratedModelUtil.getPredecessors(LightArgument.this);
            }

            @Override
            public @NotNull boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }

            public @NotNull String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder(LightArgument.this);
            }

            public @NotNull String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity(LightArgument.this, includingSurrogate);
            }

            public @NotNull String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(LightArgument.this);
            }

            @Override
            public @Nullable String getComment() {
              return BigQueryGeneratedModelUtil.getComment(LightArgument.this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              BigQueryGeneratedModelUtil.setComment(LightArgument.this, comment);
            }

            @Override
            public boolean isNotNull() {
              return BigQueryGeneratedModelUtil.isNotNull(LightArgument.this);
            }

            @Override
            public void setNotNull(boolean notNull) {
              BigQueryGeneratedModelUtil.setNotNull(LightArgument.this, notNull);
            }

            @Override
            public @Nullable String getDefaultExpression() {
              return BigQueryGeneratedModelUtil.getDefaultExpression(LightArgument.this);
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              BigQueryGeneratedModelUtil.setDefaultExpression(LightArgument.this, defaultExpression);
            }

            @Override
            public boolean isAutoCreated() {
              return BigQueryGeneratedModelUtil.getAutoCreated(this);
            }

            /**
             * Packs five properties into one byte. Bit 6 holds NameSurrogate, bit 5 NameScripted,
             * bit 4 NameQuoted, bit 3 Outdated, and bits 0-2 (mask 0x07) hold ArgumentDirection.
             * Bit 7 is unused. The start value is all flags false with direction IN, which matches
             * _DEFAULTS. Whatever compactEnum yields for a direction must fit in three bits.
             */
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 0x00000040) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 0x00000020) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x00000010) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x00000008) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(ArgumentDirection.IN), 0, 0x00000007));
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // Every setter checks the frozen state before it writes, so a frozen argument is
              // never left half-updated by a single call.
              checkFrozen();
              myPosition = position;
            }

            private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            public @NotNull String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Names are stored through deduplicate, both here and in the field initializer, so
              // equal names can share one string instance.
              myName = BigQueryImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // The shift and mask here must be the same pair used by the setter and by the
              // initializer of _compact0. Otherwise this flag reads a neighbour's bit.
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 0x00000040));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // applyCompact rewrites only bit 6 (0x40). For example, turning this on when the
              // byte already has bit 4 set leaves bit 4 and the direction bits as they were.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 0x00000040);
            }

            @Override
            public boolean isNameScripted() {
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 0x00000020));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 0x00000020);
            }

            @Override
            public boolean isNameQuoted() {
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x00000010));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 0x00000010);
            }

            @Override
            public boolean isOutdated() {
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x00000008));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 0x00000008);
            }

            @Override
            public @NotNull ArgumentDirection getArgumentDirection() {
              // Decodes bits 0-2 only. The flag bits above them do not affect the direction.
              return  (ArgumentDirection)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 0x00000007), ArgumentDirection.class);
            }

            @Override
            public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(argumentDirection), 0, 0x00000007);
            }

            private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @Override
            public @NotNull DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Writes only the values that differ from their defaults. A default argument exports
             * nothing. importProperties puts back exactly these defaults for missing keys, so a
             * round trip restores the object. The defaults here, in importProperties, in the field
             * initializers and in _DEFAULTS must stay in step.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short position_0 = getPosition();
              // Position 0 is the default and is never written. On import a missing Position
              // becomes 0 again.
              if (position_0 != 0) consumer.accept("Position", PropertyConverter.export(position_0));
              String name_1 = getName();
              if (name_1 != null && !BigQueryImplModel.eq(name_1, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name_1));
              boolean nameSurrogate_2 = isNameSurrogate();
              if (nameSurrogate_2) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate_2));
              boolean nameScripted_3 = isNameScripted();
              if (nameScripted_3) consumer.accept("NameScripted", PropertyConverter.export(nameScripted_3));
              boolean nameQuoted_4 = isNameQuoted();
              if (nameQuoted_4) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted_4));
              boolean outdated_5 = isOutdated();
              if (outdated_5) consumer.accept("Outdated", PropertyConverter.export(outdated_5));
              ArgumentDirection argumentDirection_6 = getArgumentDirection();
              if (argumentDirection_6 != null && !BigQueryImplModel.eq(argumentDirection_6, ArgumentDirection.IN)) consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection_6));
              DataType dataType_7 = getDataType();
              if (dataType_7 != null && !BigQueryImplModel.eq(dataType_7, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType_7));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Static and typed on the interface so that META can use it as the importer for any
             * BigQueryArgument. Every property is set, so a key missing from the map resets that
             * property to its default instead of keeping the current value.
             */
            static void importProperties(@NotNull BigQueryArgument _obj, @NotNull Map<String, String> _properties) {
              String position_8 = _properties.get("Position");
              String name_9 = _properties.get("Name");
              String nameSurrogate_10 = _properties.get("NameSurrogate");
              String nameScripted_11 = _properties.get("NameScripted");
              String nameQuoted_12 = _properties.get("NameQuoted");
              String outdated_13 = _properties.get("Outdated");
              String argumentDirection_14 = _properties.get("ArgumentDirection");
              String dataType_15 = _properties.get("DataType");
              // The cast to short matters because the conditional mixes the result of importShort
              // with the int literal 0.
              _obj.setPosition((short)(position_8 != null ? PropertyConverter.importShort(position_8) : 0));
              _obj.setName((String)(name_9 != null ? PropertyConverter.importString(name_9) : ModelConsts.NO_NAME));
              _obj.setNameSurrogate((boolean)(nameSurrogate_10 != null ? PropertyConverter.importBoolean(nameSurrogate_10) : false));
              _obj.setNameScripted((boolean)(nameScripted_11 != null ? PropertyConverter.importBoolean(nameScripted_11) : false));
              _obj.setNameQuoted((boolean)(nameQuoted_12 != null ? PropertyConverter.importBoolean(nameQuoted_12) : false));
              _obj.setOutdated((boolean)(outdated_13 != null ? PropertyConverter.importBoolean(outdated_13) : false));
              _obj.setArgumentDirection((ArgumentDirection)(argumentDirection_14 != null ? PropertyConverter.importArgumentDirection(argumentDirection_14) : ArgumentDirection.IN));
              _obj.setDataType((DataType)(dataType_15 != null ? PropertyConverter.importDataType(dataType_15) : ModelConsts.NO_DATA_TYPE));
            }

            /**
             * This array is index-aligned with _DEFAULTS. ARGUMENT_DIRECTION pairs with IN,
             * DATA_TYPE with NO_DATA_TYPE, NAME with NO_NAME, the four flags with false, and
             * POSITION with 0. Reordering one array without the other pairs properties with the
             * wrong defaults.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {ARGUMENT_DIRECTION, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, POSITION};
            /**
             * The position default is written as (short)0 so it boxes to a Short, the type that
             * getPosition returns, rather than to an Integer.
             */
            static final Object[] _DEFAULTS = {ArgumentDirection.IN, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, (short)0};
            static final long _INTERNAL = 3;
            static final BasicMetaReference<BigQueryArgument, ?>[] _REFERENCES = null;
            @Override
            public @NotNull BasicMetaObject<BigQueryArgument> getMetaObject() {
              return META;
            }

            /**
             * This is declared after _PROPERTIES, _REFERENCES and _DEFAULTS on purpose. Static
             * initializers run in textual order, so moving it above them would pass nulls for the
             * arrays. The null child array marks an argument as a leaf.
             */
            static BasicMetaObject<BigQueryArgument> META = new BasicMetaObject<>(ObjectKind.ARGUMENT, BigQueryArgument.class, LightArgument::new, LightArgument::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject<?>[])null);
          }

          /**
           * A routine's only child meta object is the argument meta, so arguments are the only
           * elements nested under a routine.
           */
          static BasicMetaObject<BigQueryRoutine> META = new BasicMetaObject<>(ObjectKind.ROUTINE, BigQueryRoutine.class, LightRoutine::new, LightRoutine::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 5L, new BasicMetaObject[]{LightArgument.META});
          @Override
          public @NotNull BasicMetaObject<BigQueryRoutine> getMetaObject() {
            return META;
          }

        }

      }

    }

  }

}
