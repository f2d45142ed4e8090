package com.intellij.database.dialects.bigquery.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The light element classes are nested root, database, schema, then materialized view. Each keeps
 * its own stored hash code and, where it has a name, starts with NO_NAME.
 */
final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    private int myHashCode;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {
      private int myHashCode;
      @NotNull
      private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {
        private int myHashCode;
        @NotNull
        private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

        /**
         * The view type carries no state of its own here.
         */
        static final class LightView extends BaseModel.LightBaseRegularElement implements BigQueryView {
        }

        static final class LightMatView extends BaseModel.LightBaseRegularElement implements BigQueryMatView {
          private int myHashCode;
          // bit flags: 16 NameSurrogate, 8 NameScripted, 4 NameQuoted, 2 Outdated, 1 EnableRefresh
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          private int mySourceTextLength = 0;
          @Nullable
          private String myExpirationTimestamp = null;
          @Nullable
          private String myFriendlyName = null;
          @Nullable
          private String myLabels = null;
          private double myRefreshIntervalMinutes = 0.0;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.MAT_VIEW;
          }
          @Override
          @Nullable
          public Schema getParent() {
            // This light element keeps no parent link. Parent, parent family, database and schema
            // always come back null here.
            return null;
          }
          @Override
          @Nullable
          public ModNamingFamily<BigQueryMatView> getParentFamily() {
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
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            // Columns are declared as the only child kind, yet getFamilies is empty and getColumns
            // returns the shared null family. This element never holds children, matching
            // hasChildren.
            return Collections.singletonList(ObjectKind.COLUMN);
          }
          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }
          /**
           * The hash code is only stored and returned here, not computed from the fields. Whoever
           * sets it must refresh it when identifying properties change.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }
          public int getStoredHashCode() {
            return myHashCode;
          }
          @Override
          @NotNull
          public ModFamily<BasicModIndex> getIndices() {
            // A single shared NullFamily instance stands in for every family type. The raw cast
            // bridges the generic type and is unchecked, so callers get an empty family rather
            // than null.
            return (ModFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModNamingFamily<BasicModKey> getKeys() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModNamingFamily<BasicModCheck> getChecks() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModPositioningNamingFamily<BigQueryMatViewColumn> getColumns() {
            return (ModPositioningNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @Nullable
          public String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }
          @Override
          @Nullable
          public String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }
          @Override
          @NotNull
          public String identity() {
            // The no-argument identity includes the surrogate part of the name.
            return identity(true);
          }
          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
          }
          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }
          @NotNull
          public String calculateDisplayOrder() {
            return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }
          @NotNull
          public String identity(boolean includingSurrogate) {
            return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }
          @NotNull
          public String getDisplayName() {
            return BigQueryGeneratedModelUtil.getDisplayName(this);
          }
          @Override
          public boolean isInvalid() {
            return BigQueryGeneratedModelUtil.isInvalid(this);
          }
          @Override
          public void setInvalid(boolean invalid) {
            BigQueryGeneratedModelUtil.setInvalid(this, invalid);
          }
          @Override
          public boolean isObfuscated() {
            return BigQueryGeneratedModelUtil.isObfuscated(this);
          }
          @Override
          public void setObfuscated(boolean obfuscated) {
            BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
          }
          @Override
          public boolean isWithDebugInfo() {
            return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
          }
          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }
          @Override
          @NotNull
          public List<SourceError> getErrors() {
            return BigQueryGeneratedModelUtil.getErrors(this);
          }
          @Override
          public void setErrors(@NotNull List<SourceError> errors) {
            BigQueryGeneratedModelUtil.setErrors(this, errors);
          }
          public void setErrors(SourceError... errors) {
            // Arrays.asList wraps the varargs array as a fixed-size list backed by that array. The
            // result is then stored through the List overload.
            setErrors(Arrays.asList(errors));
          }
          @Override
          public boolean isSystem() {
            return BigQueryGeneratedModelUtil.isSystem(this);
          }
          @Override
          public void setSystem(boolean system) {
            BigQueryGeneratedModelUtil.setSystem(this, system);
          }
          @Override
          public boolean isTemporary() {
            return BigQueryGeneratedModelUtil.isTemporary(this);
          }
          @Override
          public void setTemporary(boolean temporary) {
            BigQueryGeneratedModelUtil.setTemporary(this, temporary);
          }
          @Override
          public boolean isAutoCreated() {
            // isAutoCreated is answered by getAutoCreated in the shared util, not by a field of
            // this class.
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          @Override
          @NotNull
          public String getName() {
            return myName;
          }
          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names are never null. deduplicate lets equal strings share one instance across the
            // model.
            myName = BigQueryImplModel.deduplicate(name);
          }
          @Override
          public boolean isNameSurrogate() {
            // Shift 4 with mask 16 selects the NameSurrogate bit of _compact0. Each getter and
            // setter pair must use the same shift and mask as the field layout, or it will read or
            // overwrite a neighbouring flag.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }
          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // Only the masked bit is replaced and the other four flags are kept. The int result is
            // narrowed back to byte, which is safe while all flags stay within bits 0 to 4.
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
          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }
          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Nullable text properties go through deduplicateNullable, so null stays null and
            // non-null values are shared.
            myComment = BigQueryImplModel.deduplicateNullable(comment);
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
          @Override
          public int getSourceTextLength() {
            return mySourceTextLength;
          }
          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            // The value is stored as given, with no range check. A negative length is kept and,
            // being non-zero, exported.
            mySourceTextLength = sourceTextLength;
          }
          @Override
          @Nullable
          public String getExpirationTimestamp() {
            return myExpirationTimestamp;
          }
          @Override
          public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
            checkFrozen();
            myExpirationTimestamp = BigQueryImplModel.deduplicateNullable(expirationTimestamp);
          }
          @Override
          @Nullable
          public String getFriendlyName() {
            return myFriendlyName;
          }
          @Override
          public void setFriendlyName(@Nullable String friendlyName) {
            checkFrozen();
            myFriendlyName = BigQueryImplModel.deduplicateNullable(friendlyName);
          }
          @Override
          @Nullable
          public String getLabels() {
            return myLabels;
          }
          @Override
          public void setLabels(@Nullable String labels) {
            checkFrozen();
            myLabels = BigQueryImplModel.deduplicateNullable(labels);
          }
          @Override
          public boolean isEnableRefresh() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }
          @Override
          public void setEnableRefresh(boolean enableRefresh) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(enableRefresh), 0, 1);
          }
          @Override
          public double getRefreshIntervalMinutes() {
            return myRefreshIntervalMinutes;
          }
          @Override
          public void setRefreshIntervalMinutes(double refreshIntervalMinutes) {
            checkFrozen();
            // The value is stored as given with no range check. Refresh interval and the
            // EnableRefresh flag are independent fields.
            myRefreshIntervalMinutes = refreshIntervalMinutes;
          }

          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            {
              String propName = getName();
              // The default name NO_NAME is not exported. On import, an absent Name becomes
              // NO_NAME again.
              if (propName != null && !BigQueryImplModel.eq(propName, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(propName));
            }
            {
              boolean propName = isNameSurrogate();
              if (propName) consumer.accept("NameSurrogate", PropertyConverter.export(propName));
            }
            {
              boolean propName = isNameScripted();
              if (propName) consumer.accept("NameScripted", PropertyConverter.export(propName));
            }
            {
              boolean propName = isNameQuoted();
              if (propName) consumer.accept("NameQuoted", PropertyConverter.export(propName));
            }
            {
              String propName = getComment();
              if (propName != null) consumer.accept("Comment", PropertyConverter.export(propName));
            }
            {
              boolean propName = isOutdated();
              if (propName) consumer.accept("Outdated", PropertyConverter.export(propName));
            }
            {
              int propName = getSourceTextLength();
              // A length of 0 is the default and is left out.
              if (propName != 0) consumer.accept("SourceTextLength", PropertyConverter.export(propName));
            }
            {
              String propName = getExpirationTimestamp();
              if (propName != null) consumer.accept("ExpirationTimestamp", PropertyConverter.export(propName));
            }
            {
              String propName = getFriendlyName();
              if (propName != null) consumer.accept("FriendlyName", PropertyConverter.export(propName));
            }
            {
              String propName = getLabels();
              if (propName != null) consumer.accept("Labels", PropertyConverter.export(propName));
            }
            {
              boolean propName = isEnableRefresh();
              if (propName) consumer.accept("EnableRefresh", PropertyConverter.export(propName));
            }
            {
              double propName = getRefreshIntervalMinutes();
              // The comparison uses double equality, so both 0.0 and -0.0 count as the default and
              // are skipped, while NaN is written out. A value of -0.0 therefore imports back as
              // 0.0.
              if (propName != 0.0) consumer.accept("RefreshIntervalMinutes", PropertyConverter.export(propName));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Every property is set, not only the keys present, so a missing key resets that
           * property to its default (NO_NAME, false, 0, 0.0 or null) and does not keep the current
           * value. This matches exportProperties, which omits exactly those defaults.
           */
          static void importProperties(@NotNull final BigQueryMatView _obj, @NotNull Map<String, String> _properties) {
            String v_Name = _properties.get("Name");
            String v_NameSurrogate = _properties.get("NameSurrogate");
            String v_NameScripted = _properties.get("NameScripted");
            String v_NameQuoted = _properties.get("NameQuoted");
            String v_Comment = _properties.get("Comment");
            String v_Outdated = _properties.get("Outdated");
            String v_SourceTextLength = _properties.get("SourceTextLength");
            String v_ExpirationTimestamp = _properties.get("ExpirationTimestamp");
            String v_FriendlyName = _properties.get("FriendlyName");
            String v_Labels = _properties.get("Labels");
            String v_EnableRefresh = _properties.get("EnableRefresh");
            String v_RefreshIntervalMinutes = _properties.get("RefreshIntervalMinutes");
            // Each setter calls checkFrozen before writing, so importing goes through the same
            // guard as a direct set. Names and strings are passed through deduplicate on the way
            // in.
            _obj.setName(v_Name != null ? PropertyConverter.importString(v_Name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(v_NameSurrogate != null ? PropertyConverter.importBoolean(v_NameSurrogate) : false);
            _obj.setNameScripted(v_NameScripted != null ? PropertyConverter.importBoolean(v_NameScripted) : false);
            _obj.setNameQuoted(v_NameQuoted != null ? PropertyConverter.importBoolean(v_NameQuoted) : false);
            _obj.setComment(v_Comment != null ? PropertyConverter.importString(v_Comment) : null);
            _obj.setOutdated(v_Outdated != null ? PropertyConverter.importBoolean(v_Outdated) : false);
            _obj.setSourceTextLength(v_SourceTextLength != null ? PropertyConverter.importInt(v_SourceTextLength) : 0);
            _obj.setExpirationTimestamp(v_ExpirationTimestamp != null ? PropertyConverter.importString(v_ExpirationTimestamp) : null);
            _obj.setFriendlyName(v_FriendlyName != null ? PropertyConverter.importString(v_FriendlyName) : null);
            _obj.setLabels(v_Labels != null ? PropertyConverter.importString(v_Labels) : null);
            _obj.setEnableRefresh(v_EnableRefresh != null ? PropertyConverter.importBoolean(v_EnableRefresh) : false);
            _obj.setRefreshIntervalMinutes(v_RefreshIntervalMinutes != null ? PropertyConverter.importDouble(v_RefreshIntervalMinutes) : 0.0);
          }

        }
      }
    }
  }

}
