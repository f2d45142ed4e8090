package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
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

import static com.intellij.database.model.properties.PropertyConverter.applyCompact;
import static com.intellij.database.model.properties.PropertyConverter.compactBoolean;
import static com.intellij.database.model.properties.PropertyConverter.extractBoolean;
import static com.intellij.database.model.properties.PropertyConverter.extractCompact;
import static com.intellij.database.model.properties.PropertyConverter.prepareCompact;

final class PgImplModel extends BaseModel implements PgModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    /**
     * Parallel to _PROPERTIES: DATE_STYLE null, DBMS Dbms.POSTGRES, GRANTS no grants, OUTDATED
     * false, SERVER_VERSION null, STARTUP_TIME 0L, TIME_ZONES an empty map.
     */
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    /**
     * A null array means the root declares no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      /**
       * The two 0x8000000000000000L entries are the same unset sentinel that LightCollation uses
       * for its object id.
       */
      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, 0x8000000000000000L, false, null, Collections.emptySet(), false, 0x8000000000000000L};

      /**
       * The only reference a database resolves is TABLESPACE_REF.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private int myHashCode;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, 0x8000000000000000L, false, null, 0L, false};

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        /**
         * A collation element with no parent and no children. Its properties live in fields and in
         * the _compact0 flag byte.
         */
        static final class LightCollation extends BaseModel.LightBaseRegularElement implements PgCollation {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind kind = ObjectKind.COLLATION;
            if (kind == null) {
              $$$reportNull$$$0(0);
            }
            return kind;
          }

          /**
           * A light collation has no parent schema, database or parent family, so these accessors
           * always return null.
           */
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgCollation> getParentFamily() {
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
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            // It has no child families either, so both family lists are empty and hasChildren
            // returns false.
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
           * The hash code is stored here, not computed; it only changes through setStoredHashCode.
           */
          protected void setStoredHashCode(int hashCode) {
            this.myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return this.myHashCode;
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
            // The no-argument form always includes the surrogate part, the same as identity(true).
            String s = identity(true);
            if (s == null) {
              $$$reportNull$$$0(3);
            }
            return s;
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            if (predecessors == null) {
              $$$reportNull$$$0(4);
            }
            return predecessors;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String s = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (s == null) {
              $$$reportNull$$$0(5);
            }
            return s;
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            String s = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            if (s == null) {
              $$$reportNull$$$0(6);
            }
            return s;
          }

          @NotNull
          public String getDisplayName() {
            String displayName = PgGeneratedModelUtil.getDisplayName(this);
            if (displayName == null) {
              $$$reportNull$$$0(7);
            }
            return displayName;
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // Boolean flags packed into one byte: nameSurrogate, nameScripted, nameQuoted, outdated, faceless
          private byte _compact0 = (byte)(
                  prepareCompact(compactBoolean(false), 4, 16) |
                          prepareCompact(compactBoolean(false), 3, 8) |
                          prepareCompact(compactBoolean(false), 2, 4) |
                          prepareCompact(compactBoolean(false), 1, 2) |
                          prepareCompact(compactBoolean(false), 0, 1));

          /**
           * 0x8000000000000000L, which is Long.MIN_VALUE, marks an object id that was never set.
           * exportProperties skips it and importProperties restores it when "ObjectId" is absent,
           * so a real id of that value is not written out.
           */
          private long myObjectId = 0x8000000000000000L;

          @Override
          public long getObjectId() {
            return this.myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter in this class calls checkFrozen before writing, so all writes follow
            // the same frozen-state rule.
            checkFrozen();
            this.myObjectId = objectId;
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

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          public void setName(@NotNull String name) {
            if (name == null) {
              $$$reportNull$$$0(9);
            }
            checkFrozen();
            // Names always pass through deduplicate and are never null. Comment, owner, collate
            // and cType go through deduplicateNullable, which is given null whenever the property
            // is cleared.
            this.myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            // All five flags share _compact0, each with its own shift and mask: nameSurrogate
            // 4/16, nameScripted 3/8, nameQuoted 2/4, outdated 1/2, faceless 0/1. The masks are
            // disjoint and sum to 31, so the flags fill the low five bits. A getter and its setter
            // must use the same pair, and a new flag needs an unused one.
            return extractBoolean(extractCompact(this._compact0, 4, 16));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // The result is narrowed back to byte; with the largest mask at 16, no flag reaches
            // the sign bit.
            this._compact0 = (byte)applyCompact(this._compact0, compactBoolean(nameSurrogate), 4, 16);
          }

          @Override
          public boolean isNameScripted() {
            return extractBoolean(extractCompact(this._compact0, 3, 8));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            this._compact0 = (byte)applyCompact(this._compact0, compactBoolean(nameScripted), 3, 8);
          }

          @Override
          public boolean isNameQuoted() {
            return extractBoolean(extractCompact(this._compact0, 2, 4));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            this._compact0 = (byte)applyCompact(this._compact0, compactBoolean(nameQuoted), 2, 4);
          }

          @Override
          @Nullable
          public String getComment() {
            return this.myComment;
          }

          @Nullable
          private String myComment = null;

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            this.myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return extractBoolean(extractCompact(this._compact0, 1, 2));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            this._compact0 = (byte)applyCompact(this._compact0, compactBoolean(outdated), 1, 2);
          }

          @Override
          public long getStateNumber() {
            return this.myStateNumber;
          }

          /**
           * 0 is the default state number and is not exported.
           */
          private long myStateNumber = 0L;

          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            this.myStateNumber = stateNumber;
          }

          @Override
          @Nullable
          public String getOwner() {
            return this.myOwner;
          }

          @Nullable
          private String myOwner = null;

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            this.myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return extractBoolean(extractCompact(this._compact0, 0, 1));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            this._compact0 = (byte)applyCompact(this._compact0, compactBoolean(faceless), 0, 1);
          }

          @Override
          @Nullable
          public String getCollate() {
            return this.myCollate;
          }

          @Nullable
          private String myCollate = null;

          @Override
          public void setCollate(@Nullable String collate) {
            checkFrozen();
            this.myCollate = PgImplModel.deduplicateNullable(collate);
          }

          @Override
          @Nullable
          public String getCType() {
            return this.myCType;
          }

          @Nullable
          private String myCType = null;

          @Override
          public void setCType(@Nullable String cType) {
            checkFrozen();
            this.myCType = PgImplModel.deduplicateNullable(cType);
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * Only values that differ from their defaults are written. The skipped values must stay
           * equal to the field initializers, to _DEFAULTS and to the fallbacks in
           * importProperties, or an exported collation re-imports with different values.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) {
              $$$reportNull$$$0(10);
            }
            long objectId = getObjectId();
            if (objectId != 0x8000000000000000L) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            if ((name != null) && (!PgImplModel.eq(name, ModelConsts.NO_NAME))) {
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
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            String collate = getCollate();
            if (collate != null) {
              consumer.accept("Collate", PropertyConverter.export(collate));
            }
            String cType = getCType();
            if (cType != null) {
              consumer.accept("CType", PropertyConverter.export(cType));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(11);
            }
            // Delegates to the static overload, which META also registers as the importer for any
            // PgCollation.
            importProperties((PgCollation)this, _properties);
          }

          static void importProperties(@NotNull PgCollation _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(12);
            }
            if (_properties == null) {
              $$$reportNull$$$0(13);
            }
            String objectId = _properties.get("ObjectId");

            String name = _properties.get("Name");

            String nameSurrogate = _properties.get("NameSurrogate");

            String nameScripted = _properties.get("NameScripted");

            String nameQuoted = _properties.get("NameQuoted");

            String comment = _properties.get("Comment");

            String outdated = _properties.get("Outdated");

            String stateNumber = _properties.get("StateNumber");

            String owner = _properties.get("Owner");

            String faceless = _properties.get("Faceless");

            String collate = _properties.get("Collate");

            String cType = _properties.get("CType");

            // Every property is set whether its key is present or not, so a missing key resets
            // that property to its default instead of keeping the current value. Each setter runs
            // checkFrozen first, so an import is held to the same frozen check as a direct write.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : 0x8000000000000000L);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setCollate(collate != null ? PropertyConverter.importString(collate) : null);
            _obj.setCType(cType != null ? PropertyConverter.importString(cType) : null);
          }

          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{C_TYPE, COLLATE, COMMENT, FACELESS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, OWNER, STATE_NUMBER};


          /**
           * Each entry is the default for the property at the same index in _PROPERTIES. For
           * example, index 8 pairs OBJECT_ID with 0x8000000000000000L and index 11 pairs
           * STATE_NUMBER with 0L. Reordering either array without the other pairs properties with
           * the wrong defaults.
           */
          static final Object[] _DEFAULTS = new Object[]{null, null, null, false, ModelConsts.NO_NAME, false, false, false, 0x8000000000000000L, false, null, 0L};


          /**
           * META below passes the literal 269L, not this constant, so a change must be made in
           * both places.
           */
          static final long _INTERNAL = 269L;

          static final BasicMetaReference<PgCollation, ?>[] _REFERENCES = null;

          /**
           * Collation metadata: the constructor, the static importer, the parallel property and
           * default arrays, no references, and 269L.
           */
          static BasicMetaObject<PgCollation> META = new BasicMetaObject(ObjectKind.COLLATION, PgCollation.class, LightCollation::new, LightCollation::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, 269L, (BasicMetaObject[])null);

          @Override
          @NotNull
          public BasicMetaObject<PgCollation> getMetaObject() {
            BasicMetaObject<PgCollation> metaObject = META;
            if (metaObject == null) {
              $$$reportNull$$$0(14);
            }
            return metaObject;
          }

          private static void $$$reportNull$$$0(int i) {
            String className = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightCollation";
            // codes 9..13 are null arguments, the rest are null results
            boolean argument = i >= 9 && i <= 13;
            String format = argument
                    ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
                    : "@NotNull method %s.%s must not return null";
            // Argument messages take three format arguments (parameter, class, method) and result
            // messages take two (class, method).
            Object[] args = new Object[argument ? 3 : 2];
            switch (i) {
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
                args[0] = className;
                break;
            }
            switch (i) {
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
                args[1] = className;
                break;
              case 14:
                args[1] = "getMetaObject";
                break;
              default:
                // Code 0, from getKind, has no case of its own and lands here.
                args[1] = "getKind";
                break;
            }
            switch (i) {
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
            throw argument ? new IllegalArgumentException(message) : new IllegalStateException(message);
          }
        }

        /**
         * An operator family element, with the same parentless and childless shape as
         * LightCollation for the members it defines.
         */
        static final class LightOperatorFamily extends BaseModel.LightBaseRegularElement implements PgOperatorFamily {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind kind = ObjectKind.OPERATOR_FAMILY;
            if (kind == null) {
              $$$reportNull$$$0(0);
            }
            return kind;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgOperatorFamily> getParentFamily() {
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

          protected void setStoredHashCode(int hashCode) {
            this.myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return this.myHashCode;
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
            String s = identity(true);
            if (s == null) {
              $$$reportNull$$$0(3);
            }
            return s;
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            if (predecessors == null) {
              $$$reportNull$$$0(4);
            }
            return predecessors;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String s = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (s == null) {
              $$$reportNull$$$0(5);
            }
            return s;
          }
        }
      }
    }
  }

  /**
   * Model metadata for PostgreSQL. LightRoot.META describes the root, and the factory builds a
   * PgImplModel over the text storage it is given.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, textStorage ->

          new PgImplModel((ModelTextStorage)textStorage));
}
