package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts its argument, so only a ModelTextStorage may be passed to it.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, textStorage -> new GPlumImplModel((ModelTextStorage) textStorage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    /**
     * Read by index against _PROPERTIES: DATE_STYLE null, DBMS GREENPLUM, GRANTS no grants,
     * OUTDATED false, SERVER_VERSION null, STARTUP_TIME 0L, TIME_ZONES an empty map.
     */
    final static Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      final static Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        final static Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};

        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightDefType extends LightBaseRegularElement implements GPlumDefType {
          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          final static Object[] _DEFAULTS = {Long.MIN_VALUE, null, null, null, false, Collections.emptyList(), ModelConsts.NO_NAME, false, false, false, false, Long.MIN_VALUE, false, null, 0L, PgDataTypeSubKind.NONE};

          static final BasicMetaReference<GPlumDefType, ?>[] _REFERENCES = {BASE_TYPE_REF};

          static final class LightDefTypeCheck extends LightBaseRegularElement implements GPlumDefTypeCheck {
            @Override
            @NotNull
            public ObjectKind getKind() {
              // The kind is a constant, so this null test can never fire.
              ObjectKind kind = ObjectKind.CHECK;
              if (kind == null) {
                $$$reportNull$$$0(0);
              }
              return kind;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public GPlumSchema getSchema() {
              return null;
            }

            @Override
            @Nullable
            public DefType getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModNamingIdentifyingFamily<GPlumDefTypeCheck> getParentFamily() {
              return null;
            }

            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              List list = Collections.emptyList();
              if (list == null) {
                $$$reportNull$$$0(1);
              }
              return list;
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              List list = Collections.emptyList();
              if (list == null) {
                $$$reportNull$$$0(2);
              }
              return list;
            }

            /**
             * Holds a hash computed elsewhere; it stays 0 until set.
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
              return GPlumGeneratedModelUtil.getRealName(this);
            }

            @Override
            @Nullable
            public String getNaturalName() {
              return GPlumGeneratedModelUtil.getNaturalName(this);
            }

            @NotNull
            @Override
            public String identity() {
              // The plain identity always includes the surrogate part.
              String s = identity(true);
              if (s == null) {
                $$$reportNull$$$0(3);
              }
              return s;
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              JBIterable predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
              if (predecessors == null) {
                $$$reportNull$$$0(4);
              }
              return predecessors;
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              // Whether this element counts as a surrogate is decided entirely by
              // GPlumGeneratedModelUtil.
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              String s = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
              if (s == null) {
                $$$reportNull$$$0(5);
              }
              return s;
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              String s = GPlumGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
              if (s == null) {
                $$$reportNull$$$0(6);
              }
              return s;
            }

            @NotNull
            public String getDisplayName() {
              String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
              if (displayName == null) {
                $$$reportNull$$$0(7);
              }
              return displayName;
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            private int myHashCode;
            /**
             * Long.MIN_VALUE marks "not loaded from the database" and is both the export skip
             * value and the import fallback.
             */
            private long myObjectId = Long.MIN_VALUE;
            // Packed boolean flags: name surrogate, name scripted, name quoted, outdated
            private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

            @Override
            public long getObjectId() {
              return myObjectId;
            }

            @Override
            public void setObjectId(long objectId) {
              checkFrozen();
              myObjectId = objectId;
            }

            @Override
            @NotNull
            public String getName() {
              String myName = this.myName;
              if (myName == null) {
                $$$reportNull$$$0(8);
              }
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              // A null name is reported and throws before checkFrozen runs, so a null is rejected
              // even on a frozen object.
              if (name == null) {
                $$$reportNull$$$0(9);
              }
              checkFrozen();
              // The name goes through deduplicate, so the stored string is whatever deduplicate
              // returns and not necessarily the instance passed in.
              myName = GPlumImplModel.deduplicate(name);
            }

            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 3, 8);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 2, 4);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 1, 2);
            }

            @Override
            @Nullable
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              // A null comment stays null and counts as unset, so export leaves it out.
              myComment = GPlumImplModel.deduplicateNullable(comment);
            }

            @Nullable
            private String myComment = null;

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 0, 1);
            }

            /**
             * 0 is the default, and export skips it.
             */
            private long myStateNumber = 0L;

            @Override
            public long getStateNumber() {
              return myStateNumber;
            }

            @Override
            public void setStateNumber(long stateNumber) {
              checkFrozen();
              myStateNumber = stateNumber;
            }

            @Nullable
            private String myPredicate = null;

            @Override
            @Nullable
            public String getPredicate() {
              return myPredicate;
            }

            @Override
            public void setPredicate(@Nullable String predicate) {
              checkFrozen();
              // Null means no predicate, which is also the default, so export leaves it out.
              myPredicate = GPlumImplModel.deduplicateNullable(predicate);
            }

            public boolean hasChildren() {
              return false;
            }

            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              if (consumer == null) {
                $$$reportNull$$$0(10);
              }
              // Only values that differ from their defaults are written, so an object with nothing
              // set exports no entries. Long.MIN_VALUE stands for "no object id" and is never
              // written.
              long objectId = getObjectId();
              if (objectId != Long.MIN_VALUE) {
                consumer.accept("ObjectId", PropertyConverter.export(objectId));
              }
              String name = getName();
              // NO_NAME is the default name, so it is left out just like the other defaults.
              if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(name));
              }
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                // Booleans are written only when true, since false is their default.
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
              String comment = getComment();
              if (comment != null) {
                consumer.accept("Comment", PropertyConverter.export(comment));
              }
              boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }
              long stateNumber = getStateNumber();
              if (stateNumber != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              }
              String predicate = getPredicate();
              if (predicate != null) {
                consumer.accept("Predicate", PropertyConverter.export(predicate));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) {
                $$$reportNull$$$0(11);
              }
              importProperties(this, _properties);
            }

            /**
             * Every property is assigned, and a missing key resets that property to its default.
             * Importing therefore replaces the object's whole state rather than merging into it.
             * Each setter calls checkFrozen, so an import goes through the same frozen check as a
             * direct edit.
             */
            static void importProperties(@NotNull GPlumDefTypeCheck _obj, @NotNull Map<String, String> _properties) {
              if (_obj == null) {
                $$$reportNull$$$0(12);
              }
              if (_properties == null) {
                $$$reportNull$$$0(13);
              }
              // Keys are the same literal names that exportProperties writes, so renaming one in
              // only one method breaks the round trip.
              String objectId = _properties.get("ObjectId");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String stateNumber = _properties.get("StateNumber");
              String predicate = _properties.get("Predicate");
              // The fallbacks here mirror _DEFAULTS: Long.MIN_VALUE, NO_NAME, false, null and 0L.
              _obj.setObjectId(objectId == null ? Long.MIN_VALUE : PropertyConverter.importLong(objectId));
              _obj.setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
              _obj.setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
              _obj.setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
              _obj.setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
              _obj.setComment(comment == null ? null : PropertyConverter.importString(comment));
              _obj.setOutdated(outdated == null ? false : PropertyConverter.importBoolean(outdated));
              _obj.setStateNumber(stateNumber == null ? 0L : PropertyConverter.importLong(stateNumber));
              _obj.setPredicate(predicate == null ? null : PropertyConverter.importString(predicate));
            }

            /**
             * Kept in alphabetical order, and _DEFAULTS below is read by index against this array.
             * For example, index 5 is OBJECT_ID, whose default is Long.MIN_VALUE. Adding or
             * reordering a property means editing both arrays together.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {LightDefTypeCheck.COMMENT, LightDefTypeCheck.NAME, LightDefTypeCheck.NAME_QUOTED,
                                                               LightDefTypeCheck.NAME_SCRIPTED, LightDefTypeCheck.NAME_SURROGATE, LightDefTypeCheck.OBJECT_ID,
                                                               LightDefTypeCheck.OUTDATED, LightDefTypeCheck.PREDICATE, LightDefTypeCheck.STATE_NUMBER};

            /**
             * Each value must match the fallback used in importProperties and the skip test in
             * exportProperties. Otherwise a value dropped on export as "default" would come back
             * different on import.
             */
            final static Object[] _DEFAULTS = {null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L};

            static final long _INTERNAL = 0x0dL;

            static final BasicMetaReference<GPlumDefTypeCheck, ?>[] _REFERENCES = null;

            /**
             * The child list is null because a check has no nested object kinds. The type's META
             * below lists attribute and check kinds as its children.
             */
            static BasicMetaObject<GPlumDefTypeCheck> META = new BasicMetaObject(ObjectKind.CHECK, GPlumDefTypeCheck.class,
                                                                                 LightDefTypeCheck::new, LightDefTypeCheck::importProperties,
                                                                                 (BasicMetaProperty[]) LightDefTypeCheck._PROPERTIES,
                                                                                 (BasicMetaReference[]) LightDefTypeCheck._REFERENCES,
                                                                                 LightDefTypeCheck._DEFAULTS, _INTERNAL, (BasicMetaObject[]) null);
            @Override
            @NotNull
            public BasicMetaObject<GPlumDefTypeCheck> getMetaObject() {
              // META is assigned once when the class loads, so the null test only guards against
              // class-initialization order.
              BasicMetaObject object = META;
              if (object == null) {
                $$$reportNull$$$0(14);
              }
              return object;
            }

            private static void $$$reportNull$$$0(int index) {
              String format;
              switch (index) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                  format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                  break;
                default:
                  format = "@NotNull method %s.%s must not return null";
                  break;
              }
              int argCount;
              switch (index) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                  argCount = 3;
                  break;
                default:
                  argCount = 2;
                  break;
              }
              Object[] args = new Object[argCount];
              switch (index) {
                case 9:
                  args[0] = "name";
                  break;
                case 10:
                  args[0] = "consumer";
                  break;
                case 11:
                case 13:
                  args[0] = "_properties";
                  break;
                case 12:
                  args[0] = "_obj";
                  break;
                default:
                  args[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightDefType$LightDefTypeCheck";
                  break;
              }
              switch (index) {
                case 1:
                  args[1] = "getFamilyKinds";
                  break;
                case 2:
                  args[1] = "getFamilies";
                  break;
                case 3:
                case 6:
                  args[1] = "identity";
                  break;
                case 4:
                  args[1] = "getPredecessors";
                  break;
                case 5:
                  args[1] = "calculateDisplayOrder";
                  break;
                case 7:
                  args[1] = "getDisplayName";
                  break;
                case 8:
                  args[1] = "getName";
                  break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                  args[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightDefType$LightDefTypeCheck";
                  break;
                case 14:
                  args[1] = "getMetaObject";
                  break;
                default:
                  // Index 0 falls through to here, so it reports getKind.
                  args[1] = "getKind";
                  break;
              }
              switch (index) {
                case 9:
                  args[2] = "setName";
                  break;
                case 10:
                  args[2] = "exportProperties";
                  break;
                case 11:
                case 12:
                case 13:
                  args[2] = "importProperties";
                  break;
                default:
                  break;
              }
              String message = String.format(format, args);
              RuntimeException exception;
              switch (index) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                  exception = new IllegalArgumentException(message);
                  break;
                default:
                  exception = new IllegalStateException(message);
                  break;
              }
              throw exception;
            }
          }

          /**
           * The children here are the attribute and check kinds.
           */
          static BasicMetaObject<GPlumDefType> META = new BasicMetaObject(ObjectKind.OBJECT_TYPE, GPlumDefType.class,
                                                                          LightDefType::new, LightDefType::importProperties,
                                                                          (BasicMetaProperty[]) LightDefType._PROPERTIES,
                                                                          (BasicMetaReference[]) LightDefType._REFERENCES,
                                                                          LightDefType._DEFAULTS, 0x81aL, new BasicMetaObject[]{LightDefTypeAttribute.META, LightDefTypeCheck.META});
          @Override
          @NotNull
          public BasicMetaObject<GPlumDefType> getMetaObject() {
            BasicMetaObject object = META;
            if (object == null) {
              $$$reportNull$$$0(19);
            }
            return object;
          }
        }
      }
    }
  }
}
