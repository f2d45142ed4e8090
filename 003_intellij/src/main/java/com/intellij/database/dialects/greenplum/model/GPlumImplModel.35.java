package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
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

/**
 * Greenplum model. Each nested Light class implements one element kind, and its META ties that
 * kind to its properties, defaults and references.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory builds a GPlumImplModel over the given text storage, and LightRoot.META describes
   * the root element.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, textStorage -> new GPlumImplModel(textStorage));

  /**
   * Root element. Its _PROPERTIES and _DEFAULTS are parallel arrays matched by index. For example,
   * DBMS defaults to Dbms.GREENPLUM, STARTUP_TIME to 0L and TIME_ZONES to an empty map, so
   * reordering one array without the other pairs properties with the wrong defaults.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    /**
     * Property names.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[] {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    /**
     * Property default values.
     */
    static final Object[] _DEFAULTS = new Object[] {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * Reference names.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    /**
     * Database element. Its only reference is TABLESPACE_REF.
     */
    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Property default values.
       */
      static final Object[] _DEFAULTS = new Object[] {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      /**
       * Reference names.
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[] {TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        /**
         * Property default values.
         */
        static final Object[] _DEFAULTS = new Object[] {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        /**
         * Reference names.
         */
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightAggregate extends BaseModel.LightBaseRegularElement implements GPlumAggregate {
          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          /**
           * Property default values.
           */
          static final Object[] _DEFAULTS = new Object[] {PgAggregateKind.NORMAL, null, 0, false, null, 0L, null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, null, Long.MIN_VALUE, 0, 0L, null, ModelConsts.NO_DATA_TYPE, 0L};
          /**
           * Reference names.
           */
          static final BasicMetaReference<GPlumAggregate, ?>[] _REFERENCES = new BasicMetaReference[] {FINAL_REF_REF, SORT_OPERATOR_REF_REF, TRANSITION_REF_REF};

          /**
           * Argument of an aggregate. Its state is a position, a name, a data type and one packed
           * byte of flags. It has no child families or kinds.
           */
          static final class LightAggregateArgument extends BaseModel.LightBaseRegularElement implements GPlumAggregateArgument {
            /**
             * Holds whatever setStoredHashCode last stored. It is 0 until set and is never
             * computed here.
             */
            private int myHashCode;

            @NotNull
            @Override
            public ObjectKind getKind() {
              return ObjectKind.ARGUMENT;
            }

            @Nullable
            @Override
            public Aggregate getParent() {
              return null;
            }

            @Nullable
            @Override
            public ModPositioningNamingFamily<GPlumAggregateArgument> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public GPlumSchema getSchema() {
              return null;
            }

            @NotNull
            @Override
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @NotNull
            @Override
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            protected void setStoredHashCode(final int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Nullable
            @Override
            public String getRealName() {
              return GPlumGeneratedModelUtil.getRealName(this);
            }

            @Nullable
            @Override
            public String getNaturalName() {
              return GPlumGeneratedModelUtil.getNaturalName(this);
            }

            @NotNull
            @Override
            public String identity() {
              // Same as identity(true), so the surrogate part is included.
              return identity(true);
            }

            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(final boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

            @Nullable
            @Override
            public String getComment() {
              return GPlumGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable final String comment) {
              GPlumGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            public boolean isNotNull() {
              return GPlumGeneratedModelUtil.isNotNull(this);
            }

            @Override
            public void setNotNull(final boolean notNull) {
              GPlumGeneratedModelUtil.setNotNull(this, notNull);
            }

            @Nullable
            @Override
            public String getDefaultExpression() {
              return GPlumGeneratedModelUtil.getDefaultExpression(this);
            }

            @Override
            public void setDefaultExpression(@Nullable final String defaultExpression) {
              GPlumGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // Packed flags: name surrogate, scripted, quoted and outdated bits, argument direction in the low three bits.
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 1 << 6) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 1 << 5) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 1 << 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 1 << 3) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(ArgumentDirection.IN), 0, (1 << 3) - 1));

            /**
             * The default 0 is also the value skipped on export and the value restored when the
             * key is absent on import.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(final short position) {
              // Every setter here calls checkFrozen before writing. Keep that order when adding
              // properties.
              checkFrozen();
              myPosition = position;
            }

            /**
             * The name always goes through deduplicate, both at creation and in setName. It
             * defaults to ModelConsts.NO_NAME.
             */
            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

            @NotNull
            @Override
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull final String name) {
              checkFrozen();
              myName = GPlumImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Bit 6 (mask 64) of _compact0. Bits 5, 4 and 3 hold the scripted, quoted and
              // outdated flags, bits 0 to 2 hold the argument direction, and bit 7 is unused.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 1 << 6));
            }

            @Override
            public void setNameSurrogate(final boolean nameSurrogate) {
              checkFrozen();
              // The shift and mask must match those in isNameSurrogate, or the flag would be
              // written to one bit and read from another.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 1 << 6);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 1 << 5));
            }

            @Override
            public void setNameScripted(final boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 1 << 5);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 1 << 4));
            }

            @Override
            public void setNameQuoted(final boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 1 << 4);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 1 << 3));
            }

            @Override
            public void setOutdated(final boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 1 << 3);
            }

            @NotNull
            @Override
            public ArgumentDirection getArgumentDirection() {
              // The direction uses bits 0 to 2 with mask (1 << 3) - 1 = 7, so its compact code
              // must fit in 0..7. For example, with the name surrogate and outdated flags set, the
              // flag bits alone add 64 + 8 = 72, and the direction code is added below that.
              return (ArgumentDirection)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, (1 << 3) - 1), ArgumentDirection.class);
            }

            @Override
            public void setArgumentDirection(@NotNull final ArgumentDirection argumentDirection) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(argumentDirection), 0, (1 << 3) - 1);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @NotNull
            @Override
            public DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull final DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            /**
             * Agrees with the empty family lists and the null child meta list in META.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Writes only properties that differ from their defaults, under the same keys
             * importProperties reads. A freshly created argument exports nothing.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> nameValueConsumer) {
              short position = getPosition();
              if (position != 0) {
                nameValueConsumer.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
              // NO_NAME is the default, so it is left out and comes back through the import
              // fallback.
              if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
                nameValueConsumer.accept("Name", PropertyConverter.export(name));
              }
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                nameValueConsumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }
              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                nameValueConsumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              }
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                nameValueConsumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }
              boolean outdated = isOutdated();
              if (outdated) {
                nameValueConsumer.accept("Outdated", PropertyConverter.export(outdated));
              }
              ArgumentDirection argumentDirection = getArgumentDirection();
              // IN is the default direction and is not written.
              if (argumentDirection != null && !GPlumImplModel.eq(argumentDirection, ArgumentDirection.IN)) {
                nameValueConsumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection));
              }
              DataType dataType = getDataType();
              if (dataType != null && !GPlumImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                nameValueConsumer.accept("DataType", PropertyConverter.export(dataType));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> map) {
              // Delegates to the static form, which is also the importer registered in META.
              importProperties(this, map);
            }

            /**
             * Sets every property, using its default when the key is missing. Importing into a
             * reused object therefore also resets values left from an earlier import. Because the
             * import goes through the setters, it is subject to the same checkFrozen guard as
             * direct calls.
             */
            static void importProperties(@NotNull final GPlumAggregateArgument _obj, @NotNull Map<String, String> map) {
              String positionValue = map.get("Position");
              String nameValue = map.get("Name");
              String nameSurrogateValue = map.get("NameSurrogate");
              String nameScriptedValue = map.get("NameScripted");
              String nameQuotedValue = map.get("NameQuoted");
              String outdatedValue = map.get("Outdated");
              String argumentDirectionValue = map.get("ArgumentDirection");
              String dataTypeValue = map.get("DataType");
              // The fallbacks here must equal both _DEFAULTS and the skip conditions in
              // exportProperties. Change a default in all three places together, or a value
              // dropped on export would come back differently.
              _obj.setPosition(positionValue != null ? PropertyConverter.importShort(positionValue) : (short)0);
              _obj.setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
              _obj.setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
              _obj.setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
              _obj.setOutdated(outdatedValue != null ? PropertyConverter.importBoolean(outdatedValue) : false);
              _obj.setArgumentDirection(argumentDirectionValue != null ? PropertyConverter.importArgumentDirection(argumentDirectionValue) : ArgumentDirection.IN);
              _obj.setDataType(dataTypeValue != null ? PropertyConverter.importDataType(dataTypeValue) : ModelConsts.NO_DATA_TYPE);
            }

            /**
             * Property names.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[] {ARGUMENT_DIRECTION, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, POSITION};

            /**
             * Property default values.
             */
            static final Object[] _DEFAULTS = new Object[] {ArgumentDirection.IN, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, (short)0};
            static final long _INTERNAL = 3L;

            /**
             * Reference names.
             */
            static final BasicMetaReference<GPlumAggregateArgument, ?>[] _REFERENCES = null;
            /**
             * Binds the ARGUMENT kind to its constructor and the static importer. _PROPERTIES and
             * _DEFAULTS pair by index: ARGUMENT_DIRECTION with IN, DATA_TYPE with NO_DATA_TYPE,
             * NAME with NO_NAME, the four flags with false, and POSITION with (short)0. The last
             * default must stay a Short, not an Integer. The null child list means arguments
             * contain nothing.
             */
            static BasicMetaObject<GPlumAggregateArgument> META = new BasicMetaObject(ObjectKind.ARGUMENT, GPlumAggregateArgument.class, LightAggregateArgument::new, LightAggregateArgument::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

            @NotNull
            @Override
            public BasicMetaObject<GPlumAggregateArgument> getMetaObject() {
              return META;
            }
          }

          /**
           * LightAggregateArgument.META is the aggregate's only child kind, so arguments are
           * created and imported through that meta object. The aggregate's _DEFAULTS line up with
           * its own _PROPERTIES by index in the same way.
           */
          static BasicMetaObject<GPlumAggregate> META = new BasicMetaObject(ObjectKind.AGGREGATE, GPlumAggregate.class, LightAggregate::new, LightAggregate::importProperties, (BasicMetaProperty[])_PROPERTIES,
                                                                            (BasicMetaReference[])_REFERENCES, _DEFAULTS, 164665L, new BasicMetaObject[] {LightAggregateArgument.META});

          @NotNull
          @Override
          public BasicMetaObject<GPlumAggregate> getMetaObject() {
            return META;
          }
        }
      }
    }

  }
}
