package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionKind;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The storage handed to the factory is cast to ModelTextStorage, so any other storage type fails
   * with a ClassCastException when the model is created.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<GPlumModel>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage)storage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    
    // boolean and nullable enum values packed into bit ranges of one byte
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false),2,4)|PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null),0,3));
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE,DBMS,GRANTS,OUTDATED,SERVER_VERSION,STARTUP_TIME,TIME_ZONES};
    /**
     * One default per entry of _PROPERTIES, in the same order, seven each. STARTUP_TIME defaults
     * to 0L and TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = {null,Dbms.GREENPLUM,PgObjectGrantController.INSTANCE.getNoGrants(),false,null,0L,Collections.emptyMap()};
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      static final Object[] _DEFAULTS = {null,false,false,PgObjectGrantController.INSTANCE.getNoGrants(),0L,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,false,null,Collections.emptySet(),false,Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        static final Object[] _DEFAULTS = {null,false,false,PgObjectGrantController.INSTANCE.getNoGrants(),0L,null,0,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,false,null,0L,false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightLocalTable extends LightBaseRegularElement implements GPlumLocalTable {
          static final Object[] _DEFAULTS = {Collections.emptyList(),null,false,Collections.emptyList(),false,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,Collections.emptyList(),false,null,null,0L,Collections.emptySet(),false,Long.MIN_VALUE,false,false};
          static final BasicMetaReference<GPlumLocalTable, ?>[] _REFERENCES = {TABLESPACE_REF};

          static final class LightPartition extends LightBaseRegularElement implements GPlumPartition {
            static final BasicMetaProperty<?>[] _PROPERTIES = {COLUMNS,DEFAULT_PARTITION,END_INCLUSIVE,END_VALUE,EVERY_VALUE,LEVEL,NAME,NAME_QUOTED,NAME_SCRIPTED,NAME_SURROGATE,OBJECT_ID,ORDER,OUTDATED,PARTITION_KIND,START_INCLUSIVE,START_VALUE,TABLE_ID,VALUES};
            /**
             * Index-aligned with _PROPERTIES, 18 entries each: entry i is the default of property
             * i. For example, index 10 (OBJECT_ID) holds Long.MIN_VALUE and index 13
             * (PARTITION_KIND) holds LIST. Adding or reordering a property means editing both
             * arrays together.
             */
            static final Object[] _DEFAULTS = {Collections.emptyList(),false,false,null,null,0,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,0,false,GPlumPartitionKind.LIST,false,null,0,null};
            static final long _INTERNAL = 0x00000000000000a0;
            static final BasicMetaReference<GPlumPartition, ?>[] _REFERENCES = null;
            static BasicMetaObject<GPlumPartition> META = new BasicMetaObject<GPlumPartition>(ObjectKind.PARTITION, GPlumPartition.class, LightPartition::new, LightPartition::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);
            @Override
            public @Nullable String getStartValue() {
              return myStartValue;
            }
            
            private @Nullable String myStartValue = null;
            @Override
            public void setStartValue(@Nullable String startValue) {
              checkFrozen();
              // The value goes through deduplicateNullable instead of being assigned directly.
              // Null is a legal value here and is also the default that export leaves out.
              myStartValue = GPlumImplModel.deduplicateNullable(startValue);
            }
            @Override
            public @Nullable String getEndValue() {
              return myEndValue;
            }
            
            private @Nullable String myEndValue = null;
            @Override
            public void setEndValue(@Nullable String endValue) {
              checkFrozen();
              myEndValue = GPlumImplModel.deduplicateNullable(endValue);
            }
            @Override
            public @Nullable String getEveryValue() {
              return myEveryValue;
            }
            
            private @Nullable String myEveryValue = null;
            @Override
            public void setEveryValue(@Nullable String everyValue) {
              checkFrozen();
              myEveryValue = GPlumImplModel.deduplicateNullable(everyValue);
            }
            @Override
            public boolean isStartInclusive() {
              // The three partition flags share _compact0. Each getter must pass the same range
              // its setter writes: (2,4) for start inclusive, (1,2) for end inclusive and (0,1)
              // for default partition. Changing one side only makes a flag read back something
              // other than what was stored.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0,2,4));
            }
            @Override
            public void setStartInclusive(boolean startInclusive) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0,PropertyConverter.compactBoolean(startInclusive),2,4);
            }
            @Override
            public boolean isEndInclusive() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0,1,2));
            }
            @Override
            public void setEndInclusive(boolean endInclusive) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0,PropertyConverter.compactBoolean(endInclusive),1,2);
            }
            @Override
            public boolean isDefaultPartition() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0,0,1));
            }
            @Override
            public void setDefaultPartition(boolean defaultPartition) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0,PropertyConverter.compactBoolean(defaultPartition),0,1);
            }
            @Override
            public int getOrder() {
              return myOrder;
            }
            
            private int myOrder = 0;
            @Override
            public void setOrder(int order) {
              checkFrozen();
              myOrder = order;
            }
            @Override
            public int getLevel() {
              return myLevel;
            }
            
            private int myLevel = 0;
            @Override
            public void setLevel(int level) {
              checkFrozen();
              myLevel = level;
            }
            /**
             * Partition META is built with a null child list, so there are no child kinds to
             * report.
             */
            public boolean hasChildren() {
              return false;
            }
            /**
             * Writes only values that differ from the defaults, and importProperties must restore
             * those same defaults when a key is absent. For example, a partition whose only
             * non-default values are StartValue "10" and DefaultPartition true writes just those
             * two keys. Importing that map gives back kind LIST, order 0 and level 0.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              long objectId = getObjectId();
              // Long.MIN_VALUE marks an unset id and matches the import fallback. Zero is an
              // ordinary id and is written.
              if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
              String name = getName();
              // Both null and NO_NAME are left out, and a missing Name imports as NO_NAME, so a
              // null name comes back as NO_NAME.
              if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              boolean nameScripted = isNameScripted();
              if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              boolean outdated = isOutdated();
              if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
              int tableId = getTableId();
              if (tableId != 0) consumer.accept("TableId", PropertyConverter.export(tableId));
              GPlumPartitionKind partitionKind = getPartitionKind();
              // LIST is the default kind and is never written. A null kind is not written either,
              // and a missing key imports as LIST, so null does not survive a round trip.
              if (partitionKind != null && !GPlumImplModel.eq(partitionKind, GPlumPartitionKind.LIST)) consumer.accept("PartitionKind", PropertyConverter.export(partitionKind));
              List<Integer> columns = getColumns_2();
              if (!columns.isEmpty()) consumer.accept("Columns", PropertyConverter.exportListOfInteger(columns));
              String values = getValues();
              if (values != null) consumer.accept("Values", PropertyConverter.export(values));
              String startValue = getStartValue();
              if (startValue != null) consumer.accept("StartValue", PropertyConverter.export(startValue));
              String endValue = getEndValue();
              if (endValue != null) consumer.accept("EndValue", PropertyConverter.export(endValue));
              String everyValue = getEveryValue();
              if (everyValue != null) consumer.accept("EveryValue", PropertyConverter.export(everyValue));
              boolean startInclusive = isStartInclusive();
              if (startInclusive) consumer.accept("StartInclusive", PropertyConverter.export(startInclusive));
              boolean endInclusive = isEndInclusive();
              if (endInclusive) consumer.accept("EndInclusive", PropertyConverter.export(endInclusive));
              boolean defaultPartition = isDefaultPartition();
              if (defaultPartition) consumer.accept("DefaultPartition", PropertyConverter.export(defaultPartition));
              int order = getOrder();
              if (order != 0) consumer.accept("Order", PropertyConverter.export(order));
              int level = getLevel();
              if (level != 0) consumer.accept("Level", PropertyConverter.export(level));
            }
            /**
             * Delegates to the static form so that both import paths apply identical defaults.
             */
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }
            /**
             * Static so META can use it as the import function for any GPlumPartition. All keys
             * are read before any setter runs. Each missing key falls back to the value
             * exportProperties skips, so the fallbacks here, the skip tests there and _DEFAULTS
             * must stay in step.
             */
            static void importProperties(@NotNull GPlumPartition _obj, @NotNull Map<String, String> _properties) {
              String objectId = _properties.get("ObjectId");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String tableId = _properties.get("TableId");
              String partitionKind = _properties.get("PartitionKind");
              String columns = _properties.get("Columns");
              String values = _properties.get("Values");
              String startValue = _properties.get("StartValue");
              String endValue = _properties.get("EndValue");
              String everyValue = _properties.get("EveryValue");
              String startInclusive = _properties.get("StartInclusive");
              String endInclusive = _properties.get("EndInclusive");
              String defaultPartition = _properties.get("DefaultPartition");
              String order = _properties.get("Order");
              String level = _properties.get("Level");
              _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setTableId(tableId != null ? PropertyConverter.importInt(tableId) : 0);
              // The LIST fallback pairs with the export rule that omits LIST.
              _obj.setPartitionKind(partitionKind != null ? GPlumPropertyConverter.importGPlumPartitionKind(partitionKind) : GPlumPartitionKind.LIST);
              _obj.setColumns(columns != null ? PropertyConverter.importListOfInteger(columns) : Collections.<Integer>emptyList());
              _obj.setValues(values != null ? PropertyConverter.importString(values) : null);
              _obj.setStartValue(startValue != null ? PropertyConverter.importString(startValue) : null);
              _obj.setEndValue(endValue != null ? PropertyConverter.importString(endValue) : null);
              _obj.setEveryValue(everyValue != null ? PropertyConverter.importString(everyValue) : null);
              _obj.setStartInclusive(startInclusive != null ? PropertyConverter.importBoolean(startInclusive) : false);
              _obj.setEndInclusive(endInclusive != null ? PropertyConverter.importBoolean(endInclusive) : false);
              _obj.setDefaultPartition(defaultPartition != null ? PropertyConverter.importBoolean(defaultPartition) : false);
              _obj.setOrder(order != null ? PropertyConverter.importInt(order) : 0);
              _obj.setLevel(level != null ? PropertyConverter.importInt(level) : 0);
            }
            @Override
            public @NotNull BasicMetaObject<GPlumPartition> getMetaObject() {
              return META;
            }
          }
          /**
           * LightPartition.META in this child list is what makes partitions children of a local
           * table.
           */
          static BasicMetaObject<GPlumLocalTable> META = new BasicMetaObject<GPlumLocalTable>(ObjectKind.TABLE, GPlumLocalTable.class, LightLocalTable::new, LightLocalTable::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 34088L, LightLocalTableColumn.META, LightIndex.META, LightKey.META, LightForeignKey.META, LightCheck.META, LightRule.META, LightTrigger.META, LightPartition.META);
          @Override
          public @NotNull BasicMetaObject<GPlumLocalTable> getMetaObject() {
            return META;
          }
        }
        
        static final class LightExternalTable extends LightBaseRegularElement implements GPlumExternalTable {
          
          private int myHashCode;

        }
      }
    }
  }
}
