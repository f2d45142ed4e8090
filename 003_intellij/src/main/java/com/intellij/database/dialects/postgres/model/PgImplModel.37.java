package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Meta-model for the PostgreSQL dialect. Its root meta is LightRoot.META, and the storage lambda
   * builds a new PgImplModel for each storage.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES,
    LightRoot.META,
    PgModel.class,
    storage -> new PgImplModel(storage)
  );

  static final class LightRoot extends LightBaseRoot implements PgRoot {

    /**
     * Packs two root values into one byte. A boolean sits at bit 2 (mask 4) and a nullable enum
     * sits in bits 0 to 1 (mask 3). Both start at their defaults, false and null.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
      PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
      /*0*/DATE_STYLE, /*1*/DBMS, /*2*/GRANTS, /*3*/OUTDATED, /*4*/SERVER_VERSION, /*5*/STARTUP_TIME, /*6*/TIME_ZONES
    };
    /**
     * Parallel to _PROPERTIES: entry i is the default of property i, for example index 1 pairs
     * DBMS with Dbms.POSTGRES.
     */
    static final Object[] _DEFAULTS = {
      /*0*/null, /*1*/Dbms.POSTGRES, /*2*/PgObjectGrantController.INSTANCE.getNoGrants(), /*3*/false, /*4*/null,
      /*5*/0L, /*6*/Collections.emptyMap()
    };
    /**
     * Null means the root declares no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      /**
       * Long.MIN_VALUE is the unset id, matching index 14 of _DEFAULTS below.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final Object[] _DEFAULTS = {
        /*0*/null, /*1*/false, /*2*/false, /*3*/PgObjectGrantController.INSTANCE.getNoGrants(), /*4*/0L,
        /*5*/ModelConsts.NO_NAME, /*6*/false, /*7*/false, /*8*/false, /*9*/Long.MIN_VALUE, /*10*/false, /*11*/null,
        /*12*/Collections.emptySet(), /*13*/false, /*14*/Long.MIN_VALUE
      };
      /**
       * The only reference a database carries is its tablespace.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[] {
        /*0*/TABLESPACE_REF
      };

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        /**
         * Zero is the default state number, as at index 14 of _DEFAULTS.
         */
        private long myStateNumber = 0L;

        @Nullable
        private String myOwner = null;

        static final Object[] _DEFAULTS = {
          /*0*/null, /*1*/false, /*2*/false, /*3*/PgObjectGrantController.INSTANCE.getNoGrants(), /*4*/0L, /*5*/null,
          /*6*/0, /*7*/ModelConsts.NO_NAME, /*8*/false, /*9*/false, /*10*/false, /*11*/Long.MIN_VALUE, /*12*/false,
          /*13*/null, /*14*/0L, /*15*/false
        };
        /**
         * Null means a schema declares no references.
         */
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightOperatorFamily extends LightBaseRegularElement implements PgOperatorFamily {
          @Override
          @NotNull
          public BasicMetaObject<PgOperatorFamily> getMetaObject() {
            return META;
          }

          @NotNull
          public String identity(boolean withSurrogate) {
            return PgGeneratedModelUtil.identity(this, withSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          /**
           * An operator family is a leaf with no child objects.
           */
          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            // Long.MIN_VALUE marks an unset id, so an id of 0 is still exported.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // The placeholder NO_NAME counts as no name and is not written.
            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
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
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            long stateNumber = getStateNumber();
            // Zero is the default state number and is left out.
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            List<PgAmOp> amOps = getAmOps();
            if (!amOps.isEmpty()) {
              consumer.accept("AmOps", PgGPlumBasePropertyConverter.exportListOfPgAmOp(amOps));
            }
            List<PgAmProc> amProcs = getAmProcs();
            if (!amProcs.isEmpty()) {
              consumer.accept("AmProcs", PgGPlumBasePropertyConverter.exportListOfPgAmProc(amProcs));
            }
            long accessMethodId = getAccessMethodId();
            // Same Long.MIN_VALUE convention as ObjectId; 0 is exported.
            if (accessMethodId != Long.MIN_VALUE) {
              consumer.accept("AccessMethodId", PropertyConverter.export(accessMethodId));
            }
            String accessMethodName = getAccessMethodName();
            if (accessMethodName != null) {
              consumer.accept("AccessMethodName", PropertyConverter.export(accessMethodName));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> properties) {
            // Delegates to the static overload so that this path and the META import function
            // share one body.
            importProperties(this, properties);
          }

          // Properties missing from the map are reset to their defaults
          static void importProperties(@NotNull PgOperatorFamily _obj, @NotNull Map<String, String> _properties) {
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String stateNumber = _properties.get("StateNumber");
            String amOps = _properties.get("AmOps");
            String amProcs = _properties.get("AmProcs");
            String accessMethodId = _properties.get("AccessMethodId");
            String accessMethodName = _properties.get("AccessMethodName");
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            // A missing name becomes NO_NAME, the value export treats as absent.
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            // A missing StateNumber falls back to 0L, the same value export skips.
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setAmOps(amOps != null ? PgGPlumBasePropertyConverter.importListOfPgAmOp(amOps) : Collections.emptyList());
            _obj.setAmProcs(amProcs != null ? PgGPlumBasePropertyConverter.importListOfPgAmProc(amProcs) : Collections.emptyList());
            // A missing id falls back to Long.MIN_VALUE, the unset marker that export skips.
            _obj.setAccessMethodId(accessMethodId != null ? PropertyConverter.importLong(accessMethodId) : Long.MIN_VALUE);
            _obj.setAccessMethodName(accessMethodName != null ? PropertyConverter.importString(accessMethodName) : null);
          }

          // region GENERATED METAINFO
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
            /*0*/ACCESS_METHOD_ID, /*1*/ACCESS_METHOD_NAME, /*2*/AM_OPS, /*3*/AM_PROCS, /*4*/COMMENT,
            /*5*/FACELESS, /*6*/NAME, /*7*/NAME_QUOTED, /*8*/NAME_SCRIPTED, /*9*/NAME_SURROGATE,
            /*10*/OBJECT_ID, /*11*/OUTDATED, /*12*/OWNER, /*13*/STATE_NUMBER
          };
          /**
           * Entry i is the default of _PROPERTIES[i], so both arrays must keep the same order and
           * length of 14. These values must match the field initializers, the skip tests in
           * exportProperties and the fallbacks in importProperties. Otherwise a default value
           * exported as absent comes back as something else.
           */
          static final Object[] _DEFAULTS = {
            /*0*/Long.MIN_VALUE, /*1*/null, /*2*/Collections.emptyList(), /*3*/Collections.emptyList(), /*4*/null, /*5*/false,
            /*6*/ModelConsts.NO_NAME, /*7*/false, /*8*/false, /*9*/false, /*10*/Long.MIN_VALUE, /*11*/false,
            /*12*/null, /*13*/0L
          };
          /**
           * Bits select entries of _PROPERTIES by index: 0 ACCESS_METHOD_ID, 2 AM_OPS, 3 AM_PROCS,
           * 8 NAME_SCRIPTED and 13 STATE_NUMBER, giving 1 + 4 + 8 + 256 + 8192 = 8461. Reordering
           * or inserting into _PROPERTIES silently moves these marks to other properties.
           */
          static final long _INTERNAL = 0L | (1L << 0) | (1L << 2) | (1L << 3) | (1L << 8) | (1L << 13);
          static final BasicMetaReference<PgOperatorFamily, ?>[] _REFERENCES = new BasicMetaReference[] {
            /*0*/ACCESS_METHOD_REF
          };
          static BasicMetaObject<PgOperatorFamily> META;

          static {
            // LightOperatorFamily::importProperties resolves to the static two-argument overload,
            // which takes the target object explicitly. The null child-meta array fits hasChildren
            // returning false.
            META = new BasicMetaObject<>(ObjectKind.OPERATOR_FAMILY, PgOperatorFamily.class, LightOperatorFamily::new, LightOperatorFamily::importProperties,
              _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject<?>[])null);
          }

          // endregion

          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            checkFrozen();
            myObjectId = (objectId);
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          @NotNull
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names pass through deduplicate so that equal strings across the model can share one
            // instance. The initializer above goes through the same call so the default is shared
            // too.
            myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 16);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 8);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 4);
          }

          @Nullable
          private String myComment = null;

          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Comment may be null, hence the nullable variant of deduplicate.
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 2);
          }

          @Nullable
          private String myOwner = null;

          @Override
          @Nullable
          public String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 0, 1);
          }

          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {
            return myStateNumber;
          }

          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            myStateNumber = (stateNumber);
          }

          @NotNull
          private List<PgAmOp> myAmOps = PgImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<PgAmOp> getAmOps() {
            return myAmOps;
          }

          @Override
          public void setAmOps(@Nullable List<PgAmOp> amOps) {
            checkFrozen();
            // The list is stored only through immutable, both here and in the initializer. The
            // vararg overload below funnels through this setter.
            myAmOps = PgImplModel.immutable(amOps);
          }

          @Override
          public void setAmOps(PgAmOp... amOps) {
            setAmOps(Arrays.asList(amOps));
          }

          @NotNull
          private List<PgAmProc> myAmProcs = PgImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<PgAmProc> getAmProcs() {
            return myAmProcs;
          }

          @Override
          public void setAmProcs(@Nullable List<PgAmProc> amProcs) {
            checkFrozen();
            myAmProcs = PgImplModel.immutable(amProcs);
          }

          @Override
          public void setAmProcs(PgAmProc... amProcs) {
            setAmProcs(Arrays.asList(amProcs));
          }

          private long myAccessMethodId = Long.MIN_VALUE;

          @Override
          public long getAccessMethodId() {
            return myAccessMethodId;
          }

          @Override
          public void setAccessMethodId(long accessMethodId) {
            checkFrozen();
            myAccessMethodId = (accessMethodId);
          }

          @Nullable
          private String myAccessMethodName = null;

          @Override
          @Nullable
          public String getAccessMethodName() {
            return myAccessMethodName;
          }

          @Override
          public void setAccessMethodName(@Nullable String accessMethodName) {
            checkFrozen();
            myAccessMethodName = PgImplModel.deduplicateNullable(accessMethodName);
          }

          @Override
          @Nullable
          public PgAccessMethod getAccessMethod() {
            return null;
          }
        }

        static final class LightOperatorClass extends LightBaseRegularElement implements PgOperatorClass {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.OPERATOR_CLASS;
          }

          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            return Collections.emptyList();
          }

          @Override
          public PgSchema getSchema() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgOperatorClass> getParentFamily() {
            return null;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }
        }
      }

    }
  }
}
