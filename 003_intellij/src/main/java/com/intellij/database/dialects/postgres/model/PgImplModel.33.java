package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The meta model ties the POSTGRES dbms to this root's meta and builds models through the
   * PgImplModel constructor.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, PgImplModel::new);

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {

    /**
     * The root's properties are in alphabetical order and pair by position with _DEFAULTS below.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    /**
     * By position: DATE_STYLE null, DBMS POSTGRES, GRANTS no grants, OUTDATED false,
     * SERVER_VERSION null, STARTUP_TIME 0L, TIME_ZONES empty map.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {

      @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {

        @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightAggregate extends BaseModel.LightBaseRegularElement implements PgAggregate {

          @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          static final class LightAggregateArgument extends BaseModel.LightBaseRegularElement implements PgAggregateArgument {
            // Packed flags: name surrogate, name scripted, name quoted and outdated bits, argument direction in the low three bits.
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(ArgumentDirection.IN), 0, 7));
            
            static final BasicMetaProperty<?>[] _PROPERTIES = {ARGUMENT_DIRECTION, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, POSITION};

            /**
             * Defaults pair with _PROPERTIES by position, and both lists are alphabetical:
             * ARGUMENT_DIRECTION gets IN, DATA_TYPE gets NO_DATA_TYPE, NAME gets NO_NAME, the four
             * booleans get false, and POSITION gets (short)0. Reordering either array without the
             * other gives properties the wrong defaults.
             */
            static final Object[] _DEFAULTS = {ArgumentDirection.IN, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, (short)0};

            static final long _INTERNAL = 3L;

            static final BasicMetaReference<PgAggregateArgument, ?>[] _REFERENCES = null;

            /**
             * _INTERNAL and the null reference and child arrays are passed as they stand. The
             * factory and import function are the ones this class defines.
             */
            static BasicMetaObject<PgAggregateArgument> META = new BasicMetaObject<>(ObjectKind.ARGUMENT, PgAggregateArgument.class, LightAggregateArgument::new, LightAggregateArgument::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.ARGUMENT;
            }

            @Override
            public @Nullable Aggregate getParent() {
              return null;
            }

            @Override
            public @Nullable ModPositioningNamingFamily<PgAggregateArgument> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public PgSchema getSchema() {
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

            /**
             * This holds a hash assigned from outside. None of the setters here update it, so it
             * is not recomputed when a property changes.
             */
            private int myHashCode;

            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Override
            public @Nullable String getRealName() {
              return PgGeneratedModelUtil.getRealName(this);
            }

            @Override
            public @Nullable String getNaturalName() {
              return PgGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            public @NotNull String identity() {
              // With no argument, identity includes the surrogate part.
              return identity(true);
            }

            @Override
            public @NotNull Iterable<? extends BasicElement> getPredecessors() {
              return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            public @NotNull boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            public @NotNull String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            public @NotNull String identity(boolean includingSurrogate) {
              return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            public @NotNull String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            public @Nullable String getComment() {
              return PgGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              PgGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            public boolean isNotNull() {
              return PgGeneratedModelUtil.isNotNull(this);
            }

            @Override
            public void setNotNull(boolean notNull) {
              PgGeneratedModelUtil.setNotNull(this, notNull);
            }

            @Override
            public @Nullable String getDefaultExpression() {
              return PgGeneratedModelUtil.getDefaultExpression(this);
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              PgGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // Every setter calls checkFrozen before it writes, which keeps the check ahead of
              // any change to the field.
              checkFrozen();
              myPosition = position;
            }

            @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            public @NotNull String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              // Annotations are not enforced at runtime, so null is rejected explicitly before the
              // frozen check and before the name is stored.
              if (name == null) throw new IllegalArgumentException("Argument 'name' cannot be null");
              checkFrozen();
              // The name goes through deduplicate, like the field's initial NO_NAME, so every
              // stored name passes through the same path.
              myName = PgImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Each boolean flag has its own bit: surrogate 64, scripted 32, quoted 16, outdated
              // 8. The shift and mask given here must match those in the setter and in the field
              // initializer.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // The result is cast back to byte. This is safe for these masks because the highest
              // bit used is 64, so the sign bit is never set.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
            }

            @Override
            public @NotNull ArgumentDirection getArgumentDirection() {
              // The direction lives in the low three bits (mask 7), below the four flag bits. Its
              // compact code must therefore fit in 0..7, or it would spill into the outdated flag
              // at bit 3.
              return (ArgumentDirection)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 7), ArgumentDirection.class);
            }

            @Override
            public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
              if (argumentDirection == null) throw new IllegalArgumentException("Argument 'argumentDirection' cannot be null");
              checkFrozen();
              // applyCompact replaces only the masked bits, so the four flags stored in the same
              // byte keep their values.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(argumentDirection), 0, 7);
            }

            @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @Override
            public @NotNull DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              if (dataType == null) throw new IllegalArgumentException("Argument 'dataType' cannot be null");
              checkFrozen();
              myDataType = dataType;
            }

            /**
             * An argument has no child elements, which matches the null child meta array in META.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Only values that differ from their defaults are emitted. An argument with all
             * defaults produces no entries, and import must supply the same defaults for absent
             * keys.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              if (consumer == null) throw new IllegalArgumentException("Argument 'consumer' cannot be null");
              {
                short _property = getPosition();
                // Position 0 is the default and is not exported; import restores it when the key
                // is absent.
                if (_property != (short)0) consumer.accept("Position", PropertyConverter.export(_property));
              }
              {
                String _property = getName();
                if (_property != null && !PgImplModel.eq(_property, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(_property));
              }
              {
                boolean _property = isNameSurrogate();
                if (_property) consumer.accept("NameSurrogate", PropertyConverter.export(_property));
              }
              {
                boolean _property = isNameScripted();
                if (_property) consumer.accept("NameScripted", PropertyConverter.export(_property));
              }
              {
                boolean _property = isNameQuoted();
                if (_property) consumer.accept("NameQuoted", PropertyConverter.export(_property));
              }
              {
                boolean _property = isOutdated();
                if (_property) consumer.accept("Outdated", PropertyConverter.export(_property));
              }
              {
                ArgumentDirection _property = getArgumentDirection();
                // IN is the default direction, so only non-IN directions are written out.
                if (_property != null && !PgImplModel.eq(_property, ArgumentDirection.IN)) consumer.accept("ArgumentDirection", PropertyConverter.export(_property));
              }
              {
                DataType _property = getDataType();
                // NO_DATA_TYPE is the default and is skipped; import restores it when the key is
                // absent.
                if (_property != null && !PgImplModel.eq(_property, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(_property));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) throw new IllegalArgumentException("Argument '_properties' cannot be null");
              importProperties(this, _properties);
            }

            /**
             * This resets every property: a key missing from the map restores that property's
             * default instead of keeping the current value. So import replaces all properties
             * rather than merging, and exporting then importing gives back the same state because
             * export leaves out exactly the default values.
             */
            static void importProperties(@NotNull PgAggregateArgument _obj, @NotNull Map<String, String> _properties) {
              if (_obj == null) throw new IllegalArgumentException("Argument '_obj' cannot be null");
              if (_properties == null) throw new IllegalArgumentException("Argument '_properties' cannot be null");
              String $Position = _properties.get("Position");
              String $Name = _properties.get("Name");
              String $NameSurrogate = _properties.get("NameSurrogate");
              String $NameScripted = _properties.get("NameScripted");
              String $NameQuoted = _properties.get("NameQuoted");
              String $Outdated = _properties.get("Outdated");
              String $ArgumentDirection = _properties.get("ArgumentDirection");
              String $DataType = _properties.get("DataType");
              // All keys are read first, then each setter runs in turn. Every setter calls
              // checkFrozen before it writes, so a failure there stops the import before the
              // remaining properties are set.
              _obj.setPosition($Position != null ? PropertyConverter.importShort($Position) : (short)0);
              _obj.setName($Name != null ? PropertyConverter.importString($Name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate($NameSurrogate != null ? PropertyConverter.importBoolean($NameSurrogate) : false);
              _obj.setNameScripted($NameScripted != null ? PropertyConverter.importBoolean($NameScripted) : false);
              _obj.setNameQuoted($NameQuoted != null ? PropertyConverter.importBoolean($NameQuoted) : false);
              _obj.setOutdated($Outdated != null ? PropertyConverter.importBoolean($Outdated) : false);
              _obj.setArgumentDirection($ArgumentDirection != null ? PropertyConverter.importArgumentDirection($ArgumentDirection) : ArgumentDirection.IN);
              _obj.setDataType($DataType != null ? PropertyConverter.importDataType($DataType) : ModelConsts.NO_DATA_TYPE);
            }

            @Override
            public @NotNull BasicMetaObject<PgAggregateArgument> getMetaObject() {
              return META;
            }
          }
          /**
           * The only child meta listed is LightAggregateArgument.META, so arguments are the only
           * child kind an aggregate declares here.
           */
          static BasicMetaObject<PgAggregate> META = new BasicMetaObject<>(ObjectKind.AGGREGATE, PgAggregate.class, LightAggregate::new, LightAggregate::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 148482693489L, new BasicMetaObject[]{LightAggregateArgument.META});

          @Override
          public @NotNull BasicMetaObject<PgAggregate> getMetaObject() {
            return META;
          }
        }
      }
    }
  }
}
