package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
	
	static final class ForeignServer extends BaseRegularElement<GPlumForeignServer> implements GPlumForeignServer {
		/**
		 * User mappings are the only child family of a server; getFamilyKinds, getFamilies and
		 * familyOf all expose just this one.
		 */
		private final BaseNamingIdentifyingFamily<UserMapping> myUserMappings = new BaseNamingIdentifyingFamily<>(this, ObjectKind.USER_MAPPING, UserMapping::new);
		
		@Override
		public @NotNull ObjectKind getKind() {
			return ObjectKind.SERVER;
		}
		
		/**
		 * Construction registers this server in its database's id index under the delegate's
		 * current object id, so the parent chain must already resolve to a Database.
		 */
		private ForeignServer(@NotNull BaseFamily<ForeignServer> parentFamily, @Nullable BasicDataObject delegate) {
			super(parentFamily, delegate);
			((Database) getDatabase()).registerIdentifiedElement(getObjectId(), this);
		}
		
		@Override
		public @NotNull ForeignDataWrapper getParent() {
			// The family that owns a server is always its foreign data wrapper, so the parent is
			// read from there rather than stored.
			return (ForeignDataWrapper) getParentFamily().owner;
		}
		
		@Override
		public @NotNull BaseNamingIdentifyingFamily<ForeignServer> getParentFamily() {
			return ((BaseNamingIdentifyingFamily<ForeignServer>) super.getParentFamily());
		}
		
		@Override
		public @NotNull BasicElement getDasParent() {
			return getParent();
		}
		
		@Override
		public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
			getDelegate().exportProperties(consumer);
		}
		
		@Override
		public void importProperties(@NotNull Map<String, String> _properties) {
			getMetaObject().dataDeserializer.accept(this, _properties);
		}
		
		@Override
		public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
			return GPlumGeneratedModelUtil.getDasChildren((BasicModElement) this, kind);
		}
		
		@Override
		public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
			// Children are the union of all families, which here means exactly the user mappings.
			return JBIterable.from(getFamilies()).flatten(Functions.id());
		}
		
		@Override
		public @NotNull List<@NotNull ObjectKind> getFamilyKinds() {
			return Collections.singletonList(ObjectKind.USER_MAPPING);
		}
		
		@Override
		public @NotNull List<@NotNull ? extends @NotNull ModFamily<? extends BasicModElement>> getFamilies() {
			return Collections.singletonList(myUserMappings);
		}
		
		public boolean hasChildren() {
			return !myUserMappings.isEmpty();
		}
		
		@Override
		public @Nullable String getRealName() {
			return GPlumGeneratedModelUtil.getRealName(this);
		}
		
		@Override
		public @Nullable String getNaturalName() {
			return GPlumGeneratedModelUtil.getNaturalName(this);
		}
		
		@Override
		public @NotNull String identity() {
			// The plain identity includes surrogate parts; call identity(false) to leave them out.
			return identity(true);
		}
		
		@Override
		public @NotNull Iterable<? extends @NotNull BasicElement> getPredecessors() {
			return GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
		}
		
		@Override
		public @NotNull boolean isElementSurrogate() {
			return GPlumGeneratedModelUtil.isElementSurrogate(this);
		}
		
		public @NotNull String calculateDisplayOrder() {
			return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
		}
		
		public @NotNull String identity(boolean includingSurrogate) {
			return GPlumGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
		}
		
		public @NotNull String getDisplayName() {
			return GPlumGeneratedModelUtil.getDisplayName(this);
		}
		
		@Override
		public boolean isAutoCreated() {
			return GPlumGeneratedModelUtil.getAutoCreated(this);
		}
		
		@Override
		public BasicDatabase getDatabase() {
			BasicElement parent = getParent();
			return parent != null ? parent.getDatabase() : null;
		}
		
		@Override
		public @Nullable BasicSchema getSchema() {
			GPlumForeignDataWrapper foreignDataWrapper = getForeignDataWrapper();
			return foreignDataWrapper != null ? foreignDataWrapper.getSchema() : null;
		}
		
		@Override
		public @NotNull ModNamingIdentifyingFamily<? extends GPlumUserMapping> getUserMappings() {
			return myUserMappings;
		}
		
		@Override
		public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
			if (kind == ObjectKind.USER_MAPPING) {
				return myUserMappings;
			}
			// Any kind other than USER_MAPPING has no family under a server.
			return null;
		}
		
		@Override
		public long getObjectId() {
			return getDelegate().getObjectId();
		}
		
		@Override
		public void setObjectId(long objectId) {
			// Object ids are indexed by the owning database, so the delegate must not be touched
			// when the id is unchanged. The equality check also keeps a no-op call from marking
			// the element modified.
			if (getDelegate().getObjectId() == objectId) {
				return;
			}
			// Every setter calls modifying(true) only after its no-change check, so assigning an
			// equal value never flags the element as changed.
			modifying(true);
			Database database = (Database) getDatabase();
			// The old id is unregistered before the delegate changes, while getObjectId() still
			// returns the old value. Reversing these steps would leave a stale index entry under
			// the old id.
			database.unregisterIdentifiedElement(getObjectId());
			getDelegate().setObjectId(objectId);
			// Registration reads the id back from the delegate, so this call must come after
			// setObjectId on it.
			database.registerIdentifiedElement(getObjectId(), this);
		}
		
		@Override
		public @NotNull String getName() {
			return getDelegate().getName();
		}
		
		@Override
		public void setName(@NotNull String name) {
			if (getDelegate().getName().equals(name)) {
				return;
			}
			modifying(true);
			// The previous name is captured before the delegate is overwritten because
			// handleRename needs both the old and new names.
			String oldName = getName();
			getDelegate().setName(name);
			GPlumGeneratedModelUtil.handleRename(this, oldName);
		}
		
		@Override
		public boolean isNameSurrogate() {
			return getDelegate().isNameSurrogate();
		}
		
		@Override
		public void setNameSurrogate(boolean nameSurrogate) {
			if (getDelegate().isNameSurrogate() == nameSurrogate) {
				return;
			}
			modifying(true);
			getDelegate().setNameSurrogate(nameSurrogate);
		}
		
		@Override
		public boolean isNameScripted() {
			return getDelegate().isNameScripted();
		}
		
		@Override
		public void setNameScripted(boolean nameScripted) {
			if (getDelegate().isNameScripted() == nameScripted) {
				return;
			}
			modifying(true);
			getDelegate().setNameScripted(nameScripted);
		}
		
		@Override
		public boolean isNameQuoted() {
			return getDelegate().isNameQuoted();
		}
		
		@Override
		public void setNameQuoted(boolean nameQuoted) {
			if (getDelegate().isNameQuoted() == nameQuoted) {
				return;
			}
			modifying(true);
			getDelegate().setNameQuoted(nameQuoted);
		}
		
		@Override
		public @Nullable String getComment() {
			return getDelegate().getComment();
		}
		
		@Override
		public void setComment(@Nullable String comment) {
			// eq treats two nulls as equal, so clearing an already empty comment is a no-op.
			if (eq(getDelegate().getComment(), comment)) {
				return;
			}
			modifying(true);
			getDelegate().setComment(comment);
		}
		
		@Override
		public boolean isOutdated() {
			return getDelegate().isOutdated();
		}
		
		@Override
		public void setOutdated(boolean outdated) {
			if (getDelegate().isOutdated() == outdated) {
				return;
			}
			modifying(true);
			getDelegate().setOutdated(outdated);
		}
		
		@Override
		public long getStateNumber() {
			return getDelegate().getStateNumber();
		}
		
		@Override
		public void setStateNumber(long stateNumber) {
			if (getDelegate().getStateNumber() == stateNumber) {
				return;
			}
			modifying(true);
			getDelegate().setStateNumber(stateNumber);
		}
		
		@Override
		public @Nullable String getOwner() {
			return getDelegate().getOwner();
		}
		
		@Override
		public void setOwner(@Nullable String owner) {
			if (eq(getDelegate().getOwner(), owner)) {
				return;
			}
			modifying(true);
			getDelegate().setOwner(owner);
		}
		
		@Override
		public boolean isFaceless() {
			return getDelegate().isFaceless();
		}
		
		@Override
		public void setFaceless(boolean faceless) {
			if (getDelegate().isFaceless() == faceless) {
				return;
			}
			modifying(true);
			getDelegate().setFaceless(faceless);
		}
		
		@Override
		public @Nullable String getType() {
			return getDelegate().getType();
		}
		
		@Override
		public void setType(@Nullable String type) {
			if (eq(getDelegate().getType(), type)) {
				return;
			}
			modifying(true);
			getDelegate().setType(type);
		}
		
		@Override
		public @Nullable String getVersion() {
			return getDelegate().getVersion();
		}
		
		@Override
		public void setVersion(@Nullable String version) {
			if (eq(getDelegate().getVersion(), version)) {
				return;
			}
			modifying(true);
			getDelegate().setVersion(version);
		}
		
		@Override
		public @NotNull List<String> getOptions() {
			return getDelegate().getOptions();
		}
		
		
		@Override
		public void setOptions(@Nullable List<String> options) {
			// Only an empty-to-empty assignment is skipped here. Any other call marks the element
			// modified, even when the new list has the same contents as the current one.
			if (options.isEmpty() && getDelegate().getOptions().isEmpty()) {
				return;
			}
			modifying(true);
			getDelegate().setOptions(options);
		}
		
		@Override
		public void setOptions(String... options) {
			// Varargs convenience that routes through the list setter, so the same empty-list rule
			// applies.
			setOptions(Arrays.asList(options));
		}
	}
	
}
