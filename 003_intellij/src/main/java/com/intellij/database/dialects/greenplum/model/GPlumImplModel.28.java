package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unchecked casts are suppressed for the whole model because the families and meta references
 * below are used through raw types.
 */
@SuppressWarnings({"unchecked"})
final class GPlumImplModel extends BaseModel implements GPlumModel {
  // The factory builds a fresh GPlumImplModel for each ModelTextStorage it is given, and
  // LightRoot.META describes the root element.
  @SuppressWarnings({"rawtypes"})
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<GPlumModel>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                                       (ModelTextStorage textStorage) -> new GPlumImplModel(textStorage));
  @SuppressWarnings({"unchecked", "rawtypes"})
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    
    private int myHashCode;
    
    // The root packs two properties into one byte. The boolean sits at bit 2 (mask 4), and the
    // nullable enum uses bits 0 and 1 (mask 3), so its encoded value must fit in 0..3. At
    // construction both hold their defaults: false and null.
    private byte _compact0 = (byte)(
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                                                          PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3)
    );
    
    // The properties are listed in alphabetical order. _DEFAULTS pairs with this array by
    // position, so adding or reordering a property means updating both arrays the same way.
    @SuppressWarnings("rawtypes")
    final static BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES
    };
    
    // These entries match _PROPERTIES by index. For example, index 1 (DBMS) defaults to GREENPLUM,
    // and index 5 (STARTUP_TIME) defaults to 0L.
    final static Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    final static BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    @SuppressWarnings({"unchecked", "rawtypes"})
    final static class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      
      private int myHashCode;
      
      // Long.MIN_VALUE serves as the unset id here. It matches the Long.MIN_VALUE entries in
      // _DEFAULTS, so the two must change together.
      private long myObjectId = Long.MIN_VALUE;
      
      @NotNull 
      private String myName = deduplicate(ModelConsts.NO_NAME);
      
      @Nullable 
      private String myComment = null;
      
      @Nullable 
      private String myOwner = null;
      
      private long myTablespaceId = Long.MIN_VALUE;
      
      // This array is positional, like the root's. The two Long.MIN_VALUE entries must stay equal
      // to the initial values of myObjectId and myTablespaceId.
      final static Object[] _DEFAULTS = {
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
      
      // TABLESPACE_REF is the only reference the database declares; schemas and views declare
      // none.
      @SuppressWarnings({"rawtypes", "unchecked"})
      final static BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        TABLESPACE_REF
      };

      @SuppressWarnings({"unchecked", "rawtypes"})
      final static class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        
        private int myHashCode;
        
        private long myObjectId = Long.MIN_VALUE;
        
        @NotNull 
        private String myName = deduplicate(ModelConsts.NO_NAME);
        
        @Nullable 
        private String myComment = null;
        
        @Nullable 
        private String myOwner = null;
        
        // Each entry is the starting value of the property at the same position in the schema's
        // property list.
        final static Object[] _DEFAULTS = {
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
        
        @SuppressWarnings({"rawtypes", "unchecked"})
        final static BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        @SuppressWarnings({"unchecked", "rawtypes"})
        final static class LightView extends BaseModel.LightBaseRegularElement implements GPlumView {
          
          // The view's defaults begin with an empty list rather than a grants value, so this
          // array's layout differs from the schema's and cannot be copied between them.
          final static Object[] _DEFAULTS = {
            null,
            Collections.emptyList(),
            false,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            false,
            null,
            0,
            0L,
            false
          };
          
          @SuppressWarnings({"rawtypes", "unchecked"})
          final static BasicMetaReference<GPlumView, ?>[] _REFERENCES = null;

          @SuppressWarnings({"unchecked", "rawtypes"})
          final static class LightTrigger extends LightTriggerBase implements GPlumTrigger {
            
            // Trigger state and property import come from LightTriggerBase; this class adds only
            // the Greenplum meta object.
            @SuppressWarnings({"rawtypes"})
            static BasicMetaObject<GPlumTrigger> META = new BasicMetaObject<GPlumTrigger>(
              ObjectKind.TRIGGER,
              GPlumTrigger.class,
              LightTrigger::new,
              LightTriggerBase::importProperties,
              LightTrigger._PROPERTIES,
              LightTrigger._REFERENCES,
              LightTrigger._DEFAULTS,
              14L,
              null
            );
            
            
            @Override 
            @NotNull 
            public BasicMetaObject<GPlumTrigger> getMetaObject() {
              return META;
            }
          }
          
          // The child meta objects fix which element kinds a view can hold: columns, rules and
          // triggers. Reading LightTrigger.META here initializes LightTrigger first.
          @SuppressWarnings({"rawtypes"})
          static BasicMetaObject<GPlumView> META = new BasicMetaObject<GPlumView>(
            ObjectKind.VIEW,
            GPlumView.class,
            LightView::new,
            LightView::importProperties,
            LightView._PROPERTIES,
            LightView._REFERENCES,
            LightView._DEFAULTS,
            7223L,
            new BasicMetaObject[]{LightViewColumn.META, LightRule.META, LightTrigger.META}
          );
          
          @Override 
          @NotNull 
          public BasicMetaObject<GPlumView> getMetaObject() {
            return META;
          }
          
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        final static class LightMatView extends BaseModel.LightBaseRegularElement implements GPlumMatView {
          
          private int myHashCode;
          
          @Override 
          @NotNull 
          public ObjectKind getKind() {
            return ObjectKind.MAT_VIEW;
          }

          @Override 
          @Nullable 
          public Schema getParent() {
            return null;
          }

          @Override 
          @Nullable 
          public ModNamingIdentifyingFamily<GPlumMatView> getParentFamily() {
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

          @Override 
          @NotNull 
          public List<ObjectKind> getFamilyKinds() {
            // These four kinds are reported even though getFamilies returns no family objects.
            return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.RULE, ObjectKind.TRIGGER);
          }

          @Override 
          @NotNull 
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }
          
          // The stored hash code starts at 0 and is only kept here. Nothing in this class computes
          // it.
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }
          
          @Override 
          @NotNull 
          public ModNamingFamily<BasicModKey> getKeys() {
            // Every family getter returns the same shared NullFamily instance, cast to the family
            // type the interface expects.
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override 
          @NotNull 
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override 
          @NotNull 
          public ModNamingFamily<BasicModCheck> getChecks() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }
          
          @Override 
          @NotNull 
          public ModPositioningNamingFamily<GPlumMatViewColumn> getColumns() {
            return (ModPositioningNamingFamily)NullFamily.INSTANCE;
          }

          @Override 
          @NotNull 
          public ModNamingIdentifyingFamily<GPlumIndex> getIndices() {
            return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          }

          @Override 
          @NotNull 
          public ModNamingIdentifyingFamily<GPlumRule> getRules() {
            return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          }

          @Override 
          @NotNull 
          public ModNamingIdentifyingFamily<GPlumTrigger> getTriggers() {
            return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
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

          @Override 
          @NotNull 
          public String identity() {
            // The no-argument form always includes the surrogate part of the identity.
            return identity(true);
          }

          @Override 
          @NotNull 
          public Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override 
          @NotNull 
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull 
          public String calculateDisplayOrder() {
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          @NotNull 
          public String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          @NotNull 
          public String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isObfuscated() {
            return GPlumGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean obfuscated) {
            GPlumGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return GPlumGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            GPlumGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          @Override
          public boolean isTemporary() {
            return GPlumGeneratedModelUtil.isTemporary(this);
          }

          @Override
          public void setTemporary(boolean temporary) {
            GPlumGeneratedModelUtil.setTemporary(this, temporary);
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }
          
          
          // All seven flags start false. Bits 0 to 6 hold, in order: faceless, invalid, outdated,
          // nameQuoted, nameScripted and nameSurrogate, with bit 0 set to false here and not
          // exposed below. Each mask is 1 shifted left by its bit, so the highest possible value
          // is 127 and the cast to byte never makes it negative. For example, nameSurrogate plus
          // outdated gives 64 | 8 = 72.
          private byte _compact0 = (byte)(
                                          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
                                                                                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
                                                                                                      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
                                                                                                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                                                                                                                                                  PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                                                                                                                                                        PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                                                                                                                                                                                              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1)
          );
          
          private long myObjectId = Long.MIN_VALUE;
          
          @Override 
          public long getObjectId() {
            return myObjectId;
          }
          
          @Override 
          public void setObjectId(long objectId) {
            // checkFrozen runs before the write, so if it throws, the old id is kept.
            checkFrozen();
            myObjectId = objectId;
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
            // The name goes through deduplicate here, just as the initial NO_NAME value does.
            myName = deduplicate(name);
          }
          
          @Override 
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }
          
          @Override 
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // applyCompact replaces only the bits under mask 64; the other six flags in the byte
            // are left as they are.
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
            // A null comment is accepted and passed to deduplicateNullable instead of being
            // rejected.
            myComment = deduplicateNullable(comment);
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
          
          // Unlike the id fields, this length starts at 0, with no sentinel value.
          private int mySourceTextLength = 0;
          
          @Override 
          public int getSourceTextLength() {
            return mySourceTextLength;
          }
          
          @Override 
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            mySourceTextLength = sourceTextLength;
          }
          
          @NotNull 
          private List<SourceError> myErrors = immutable(Collections.emptyList());
          
          @Override 
          @NotNull 
          public List<SourceError> getErrors() {
            return myErrors;
          }
          
          @Override 
          public void setErrors(@Nullable List<SourceError> errors) {
            checkFrozen();
            // Whatever list comes in goes through immutable, so callers should treat the stored
            // errors as read-only.
            myErrors = immutable(errors);
          }
          
          public void setErrors(SourceError... errors) {
            // Passing a null array throws NullPointerException from Arrays.asList before the list
            // setter runs.
            setErrors(Arrays.asList(errors));
          }
          
          @Override 
          public boolean isInvalid() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }
          
          @Override 
          public void setInvalid(boolean invalid) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 2, 4);
          }
          
          @NotNull 
          private List<String> myOptions = immutable(Collections.emptyList());
          
          @Override 
          @NotNull 
          public List<String> getOptions() {
            return myOptions;
          }
          
          @Override 
          public void setOptions(@Nullable List<String> options) {
            checkFrozen();
            myOptions = immutable(options);
          }
          
          @Override 
          public void setOptions(String... options) {
            // The varargs form wraps the array with Arrays.asList and relies on the list setter
            // for the frozen check and the immutable copy.
            setOptions(Arrays.asList(options));
          }
          
          private long myTablespaceId = Long.MIN_VALUE;
          
          @Override 
          public long getTablespaceId() {
            return myTablespaceId;
          }
          
          @Override 
          public void setTablespaceId(long tablespaceId) {
            checkFrozen();
            // Long.MIN_VALUE is the starting tablespace id, matching the database element's
            // default.
            myTablespaceId = tablespaceId;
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
            myOwner = deduplicateNullable(owner);
          }
          
          @Override 
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }
          
          @Override 
          public void setFaceless(boolean faceless) {
            checkFrozen();
            // Faceless is the lowest flag exposed here, at bit 1 (mask 2); bit 0 is used by no
            // accessor in this class.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 2);
          }
        }
      }
    }
  }
}
