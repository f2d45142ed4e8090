package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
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

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.applyCompact;
import static com.intellij.database.model.properties.PropertyConverter.compactBoolean;
import static com.intellij.database.model.properties.PropertyConverter.compactNullableEnum;
import static com.intellij.database.model.properties.PropertyConverter.extractBoolean;
import static com.intellij.database.model.properties.PropertyConverter.extractCompact;
import static com.intellij.database.model.properties.PropertyConverter.prepareCompact;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts its argument to ModelTextStorage. Any other storage type fails with
   * ClassCastException.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META,
                                                                             GPlumModel.class,
                                                                             textStorage -> new GPlumImplModel((ModelTextStorage)textStorage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {

    private byte _compact0;


    {
      // Two fields share this byte: a boolean at bit 2 (mask 4) and a nullable enum in bits 0–1
      // (mask 3). The masks must not overlap, and the enum's compact form must fit in two bits.
      // Both start at their defaults: false and null.
      _compact0 = (byte)(prepareCompact(compactBoolean(false), 2, 4)
                         | prepareCompact(compactNullableEnum(null), 0, 3));
    }

    /**
     * The root's properties are in alphabetical order and paired by index with the _DEFAULTS
     * below.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE
      ,
      DBMS
      ,
      GRANTS
      ,
      OUTDATED
      ,
      SERVER_VERSION
      ,
      STARTUP_TIME
      ,
      TIME_ZONES
    };
    /**
     * The DBMS default is Dbms.GREENPLUM, matching the dialect given to META. Grants default to
     * the controller's no-grants value, not null.
     */
    static final Object[] _DEFAULTS = {
      null
      ,
      Dbms.GREENPLUM
      ,
      PgObjectGrantController.INSTANCE.getNoGrants()
      ,
      false
      ,
      null
      ,
      0L
      ,
      Collections.emptyMap()
    };
    /**
     * The root declares no references, and uses null here rather than an empty array.
     */
    static final BasicMetaReference<GPlumRoot,?>[] _REFERENCES = null;
    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      /**
       * Long.MIN_VALUE marks an unset object id, as in the nested element classes.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;


      static final Object[] _DEFAULTS = {
        null
        ,
        false
        ,
        false
        ,
        PgObjectGrantController.INSTANCE.getNoGrants()
        ,
        0L
        ,
        NO_NAME
        ,
        false
        ,
        false
        ,
        false
        ,
        Long.MIN_VALUE
        ,
        false
        ,
        null
        ,
        Collections.emptySet()
        ,
        false
        ,
        Long.MIN_VALUE
      };
      static final BasicMetaReference<GPlumDatabase,?>[] _REFERENCES = {
        TABLESPACE_REF
      };
      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = GPlumImplModel.deduplicate(NO_NAME);

        @Nullable
        private String myComment = null;

        /**
         * The state number starts at 0, the same default used by the operator family.
         */
        private long myStateNumber = 0L;


        @Nullable
        private String myOwner = null;


        static final Object[] _DEFAULTS = {
          null
          ,
          false
          ,
          false
          ,
          PgObjectGrantController.INSTANCE.getNoGrants()
          ,
          0L
          ,
          null
          ,
          0
          ,
          NO_NAME
          ,
          false
          ,
          false
          ,
          false
          ,
          Long.MIN_VALUE
          ,
          false
          ,
          null
          ,
          0L
          ,
          false
        };
        static final BasicMetaReference<GPlumSchema,?>[] _REFERENCES = null;
        static final class LightOperatorFamily extends LightBaseRegularElement implements GPlumOperatorFamily {

          @NotNull
          public String calculateDisplayOrder() {
            String tmp_ = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (tmp_ == null) $$$reportNull$$$0(5);
            return tmp_;
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            String tmp_ = GPlumGeneratedModelUtil.identity(this, includingSurrogate);
            if (tmp_ == null) $$$reportNull$$$0(6);
            return tmp_;
          }

          @NotNull
          public String getDisplayName() {
            String tmp_ = GPlumGeneratedModelUtil.getDisplayName(this);
            if (tmp_ == null) $$$reportNull$$$0(7);
            return tmp_;
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }

          // Bit-packed flags: name surrogate, name scripted, name quoted, outdated, faceless
          private byte _compact0;


          {
            // Each flag has one bit, given as an offset and mask pair: 4/16, 3/8, 2/4, 1/2 and
            // 0/1. Each getter and setter below must use the same pair as this initializer. With
            // all five flags true the byte holds 16+8+4+2+1 = 31, which fits in a byte with no
            // sign issue.
            _compact0 = (byte)(prepareCompact(compactBoolean(false), 4, 16)
                               | prepareCompact(compactBoolean(false), 3, 8)
                               | prepareCompact(compactBoolean(false), 2, 4)
                               | prepareCompact(compactBoolean(false), 1, 2)
                               | prepareCompact(compactBoolean(false), 0, 1));
          }

          /**
           * Long.MIN_VALUE is the unset sentinel, matching the entry in _DEFAULTS and the fallback
           * in importProperties.
           */
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long v) {
            // checkFrozen runs before the write. If it throws, the field keeps its old value.
            checkFrozen();
            myObjectId = v;
          }

          @NotNull
          private String myName = GPlumImplModel.deduplicate(NO_NAME);

          @Override
          @NotNull
          public String getName() {
            String tmp_ = myName;
            if (tmp_ == null) $$$reportNull$$$0(8);
            return tmp_;
          }

          /**
           * A null argument is reported before checkFrozen runs, so the null check happens even on
           * a frozen element.
           */
          @Override
          public void setName(@NotNull String v) {
            if (v == null) $$$reportNull$$$0(9);
            checkFrozen();
            myName = GPlumImplModel.deduplicate(v);
          }

          @Override
          public boolean isNameSurrogate() {
            return extractBoolean(extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameSurrogate(boolean v) {
            checkFrozen();
            _compact0 = (byte)applyCompact(_compact0, compactBoolean(v), 4, 16);
          }

          @Override
          public boolean isNameScripted() {
            return extractBoolean(extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameScripted(boolean v) {
            checkFrozen();
            _compact0 = (byte)applyCompact(_compact0, compactBoolean(v), 3, 8);
          }

          @Override
          public boolean isNameQuoted() {
            return extractBoolean(extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setNameQuoted(boolean v) {
            checkFrozen();
            _compact0 = (byte)applyCompact(_compact0, compactBoolean(v), 2, 4);
          }

          @Nullable
          private String myComment = null;

          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String v) {
            checkFrozen();
            myComment = GPlumImplModel.deduplicateNullable(v);
          }

          @Override
          public boolean isOutdated() {
            return extractBoolean(extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setOutdated(boolean v) {
            checkFrozen();
            _compact0 = (byte)applyCompact(_compact0, compactBoolean(v), 1, 2);
          }

          @Nullable
          private String myOwner = null;

          @Override
          @Nullable
          public String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String v) {
            checkFrozen();
            myOwner = GPlumImplModel.deduplicateNullable(v);
          }

          @Override
          public boolean isFaceless() {
            return extractBoolean(extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setFaceless(boolean v) {
            checkFrozen();
            _compact0 = (byte)applyCompact(_compact0, compactBoolean(v), 0, 1);
          }

          /**
           * 0 is the default, and exportProperties omits it.
           */
          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {
            return myStateNumber;
          }

          @Override
          public void setStateNumber(long v) {
            checkFrozen();
            myStateNumber = v;
          }

          /**
           * Starts as an immutable empty list so getAmOps never sees null. Export treats an empty
           * list as the default and skips it.
           */
          @NotNull
          private List<PgAmOp> myAmOps = GPlumImplModel.immutable(Collections.<PgAmOp>emptyList());

          @Override
          @NotNull
          public List<PgAmOp> getAmOps() {
            List<PgAmOp> tmp_ = myAmOps;
            if (tmp_ == null) $$$reportNull$$$0(10);
            return tmp_;
          }

          /**
           * Every list is stored through immutable, so a caller's later changes to its own list
           * are not meant to affect this element.
           */
          @Override
          public void setAmOps(@Nullable List<PgAmOp> v) {
            checkFrozen();
            myAmOps = GPlumImplModel.immutable(v);
          }

          /**
           * Delegates to the List overload, so the frozen check and immutable wrapping happen in
           * one place. A null array makes Arrays.asList throw NullPointerException before
           * checkFrozen runs.
           */
          @Override
          public void setAmOps(PgAmOp... v) {
            setAmOps(Arrays.asList(v));
          }

          @NotNull
          private List<PgAmProc> myAmProcs = GPlumImplModel.immutable(Collections.<PgAmProc>emptyList());

          @Override
          @NotNull
          public List<PgAmProc> getAmProcs() {
            List<PgAmProc> tmp_ = myAmProcs;
            if (tmp_ == null) $$$reportNull$$$0(11);
            return tmp_;
          }

          @Override
          public void setAmProcs(@Nullable List<PgAmProc> v) {
            checkFrozen();
            myAmProcs = GPlumImplModel.immutable(v);
          }

          @Override
          public void setAmProcs(PgAmProc... v) {
            setAmProcs(Arrays.asList(v));
          }

          /**
           * Uses the same Long.MIN_VALUE sentinel as the object id. It is exported only when set.
           */
          private long myAccessMethodId = Long.MIN_VALUE;

          @Override
          public long getAccessMethodId() {
            return myAccessMethodId;
          }

          @Override
          public void setAccessMethodId(long v) {
            checkFrozen();
            myAccessMethodId = v;
          }

          @Nullable
          private String myAccessMethodName = null;

          @Override
          @Nullable
          public String getAccessMethodName() {
            return myAccessMethodName;
          }

          @Override
          public void setAccessMethodName(@Nullable String v) {
            checkFrozen();
            myAccessMethodName = GPlumImplModel.deduplicateNullable(v);
          }

          @Override
          @Nullable
          public GPlumAccessMethod getAccessMethod() {
            return null;
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * Only values that differ from their defaults are written. The key strings here must
           * match the ones importProperties reads, or a value is silently dropped on import.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) $$$reportNull$$$0(12);
            {
              long v = getObjectId();
              // Long.MIN_VALUE marks an object id that was never set, so it is not exported.
              if (v != Long.MIN_VALUE) {
                consumer.accept("ObjectId", PropertyConverter.export(v));
              }
            }
            {
              String v = getName();
              if (v != null && !GPlumImplModel.eq(v, NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(v));
              }
            }
            {
              boolean v = isNameSurrogate();
              if (v) {
                consumer.accept("NameSurrogate", PropertyConverter.export(v));
              }
            }
            {
              boolean v = isNameScripted();
              if (v) {
                consumer.accept("NameScripted", PropertyConverter.export(v));
              }
            }
            {
              boolean v = isNameQuoted();
              if (v) {
                consumer.accept("NameQuoted", PropertyConverter.export(v));
              }
            }
            {
              String v = getComment();
              if (v != null) {
                consumer.accept("Comment", PropertyConverter.export(v));
              }
            }
            {
              boolean v = isOutdated();
              if (v) {
                consumer.accept("Outdated", PropertyConverter.export(v));
              }
            }
            {
              String v = getOwner();
              if (v != null) {
                consumer.accept("Owner", PropertyConverter.export(v));
              }
            }
            {
              boolean v = isFaceless();
              if (v) {
                consumer.accept("Faceless", PropertyConverter.export(v));
              }
            }
            {
              long v = getStateNumber();
              if (v != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(v));
              }
            }
            {
              List<PgAmOp> v = getAmOps();
              if (!v.isEmpty()) {
                consumer.accept("AmOps", PgGPlumBasePropertyConverter.exportListOfPgAmOp(v));
              }
            }
            {
              List<PgAmProc> v = getAmProcs();
              if (!v.isEmpty()) {
                consumer.accept("AmProcs", PgGPlumBasePropertyConverter.exportListOfPgAmProc(v));
              }
            }
            {
              long v = getAccessMethodId();
              if (v != Long.MIN_VALUE) {
                consumer.accept("AccessMethodId", PropertyConverter.export(v));
              }
            }
            {
              String v = getAccessMethodName();
              if (v != null) {
                consumer.accept("AccessMethodName", PropertyConverter.export(v));
              }
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) $$$reportNull$$$0(13);
            importProperties(this, _properties);
          }

          /**
           * Every key is read first, then all fourteen setters run. A missing key resets its
           * property to the default instead of keeping the current value, so importing a partial
           * map clears everything it omits. META uses this static form as the import function.
           */
          static void importProperties(@NotNull GPlumOperatorFamily _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) $$$reportNull$$$0(14);
            if (_properties == null) $$$reportNull$$$0(15);
            String objectIdStr = _properties.get("ObjectId");
            String nameStr = _properties.get("Name");
            String nameSurrogateStr = _properties.get("NameSurrogate");
            String nameScriptedStr = _properties.get("NameScripted");
            String nameQuotedStr = _properties.get("NameQuoted");
            String commentStr = _properties.get("Comment");
            String outdatedStr = _properties.get("Outdated");
            String ownerStr = _properties.get("Owner");
            String facelessStr = _properties.get("Faceless");
            String stateNumberStr = _properties.get("StateNumber");
            String amOpsStr = _properties.get("AmOps");
            String amProcsStr = _properties.get("AmProcs");
            String accessMethodIdStr = _properties.get("AccessMethodId");
            String accessMethodNameStr = _properties.get("AccessMethodName");
            _obj.setObjectId(objectIdStr != null ? PropertyConverter.importLong(objectIdStr) : Long.MIN_VALUE);
            _obj.setName(nameStr != null ? PropertyConverter.importString(nameStr) : NO_NAME);
            _obj.setNameSurrogate(nameSurrogateStr != null ? PropertyConverter.importBoolean(nameSurrogateStr) : false);
            _obj.setNameScripted(nameScriptedStr != null ? PropertyConverter.importBoolean(nameScriptedStr) : false);
            _obj.setNameQuoted(nameQuotedStr != null ? PropertyConverter.importBoolean(nameQuotedStr) : false);
            _obj.setComment(commentStr != null ? PropertyConverter.importString(commentStr) : null);
            _obj.setOutdated(outdatedStr != null ? PropertyConverter.importBoolean(outdatedStr) : false);
            _obj.setOwner(ownerStr != null ? PropertyConverter.importString(ownerStr) : null);
            _obj.setFaceless(facelessStr != null ? PropertyConverter.importBoolean(facelessStr) : false);
            _obj.setStateNumber(stateNumberStr != null ? PropertyConverter.importLong(stateNumberStr) : 0L);
            _obj.setAmOps(amOpsStr != null ? PgGPlumBasePropertyConverter.importListOfPgAmOp(amOpsStr) : Collections.<PgAmOp>emptyList());
            _obj.setAmProcs(amProcsStr != null ? PgGPlumBasePropertyConverter.importListOfPgAmProc(amProcsStr) : Collections.<PgAmProc>emptyList());
            _obj.setAccessMethodId(accessMethodIdStr != null ? PropertyConverter.importLong(accessMethodIdStr) : Long.MIN_VALUE);
            _obj.setAccessMethodName(accessMethodNameStr != null ? PropertyConverter.importString(accessMethodNameStr) : null);
          }

          /**
           * Kept in alphabetical order and paired by index with _DEFAULTS. Inserting a property
           * here needs a matching insert there.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {
            ACCESS_METHOD_ID
            ,
            ACCESS_METHOD_NAME
            ,
            AM_OPS
            ,
            AM_PROCS
            ,
            COMMENT
            ,
            FACELESS
            ,
            NAME
            ,
            NAME_QUOTED
            ,
            NAME_SCRIPTED
            ,
            NAME_SURROGATE
            ,
            OBJECT_ID
            ,
            OUTDATED
            ,
            OWNER
            ,
            STATE_NUMBER
          };
          /**
           * Each entry belongs to the property at the same index in _PROPERTIES, for example index
           * 0 is ACCESS_METHOD_ID with Long.MIN_VALUE. These values must equal the field
           * initializers, the values exportProperties skips and the fallbacks importProperties
           * uses. Otherwise an export and import round trip would change the object.
           */
          static final Object[] _DEFAULTS = {
            Long.MIN_VALUE
            ,
            null
            ,
            Collections.emptyList()
            ,
            Collections.emptyList()
            ,
            null
            ,
            false
            ,
            NO_NAME
            ,
            false
            ,
            false
            ,
            false
            ,
            Long.MIN_VALUE
            ,
            false
            ,
            null
            ,
            0L
          };
          static final long _INTERNAL = 0x210DL;
          static final BasicMetaReference<GPlumOperatorFamily,?>[] _REFERENCES = {
            ACCESS_METHOD_REF
          };
          /**
           * Static fields initialize in textual order. META must stay below _PROPERTIES,
           * _DEFAULTS, _INTERNAL and _REFERENCES, or it would capture them as null.
           */
          static BasicMetaObject<GPlumOperatorFamily> META
            = new BasicMetaObject<>(ObjectKind.OPERATOR_FAMILY, GPlumOperatorFamily.class, LightOperatorFamily::new, LightOperatorFamily::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

          @Override
          @NotNull
          public BasicMetaObject<GPlumOperatorFamily> getMetaObject() {
            BasicMetaObject object = META;
            if (object == null) $$$reportNull$$$0(16);
            return object;
          }

        }
        static final class LightOperatorClass extends LightBaseRegularElement implements GPlumOperatorClass {
          private int myHashCode;

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind tmp_ = ObjectKind.OPERATOR_CLASS;
            if (tmp_ == null) $$$reportNull$$$0(0);
            return tmp_;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<GPlumOperatorClass> getParentFamily() {
            return null;
          }
        }
      }
    }
  }
}
