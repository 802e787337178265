/*
 * Builds the parameters for an item statistics event. The constructor copies the action and origin
 * fields from a StatItem, and chainable setters override them or add optional fields.
 * appendParams, called from StatEventBase.build, writes them into params under short keys. Only
 * non-empty values are written, except the item's three ids.
 */
package com.zaltatro.fanxing.core.stat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.tracking.event.StatItem;

public class ItemStatEvent extends StatEventBase {

	protected String action;
	protected String fromType;
	protected String fromOrigin;
	protected String fromSource;

	protected String shareType;

	/**
	 * kidId, shareType and several other fields have no setter here, so they are set only by
	 * direct field access from subclasses or the package.
	 */
	protected String kidId;

	protected StatItem item;

	protected String statType;

	protected String scidAlbumId;
	protected String scidAlbumIdValue;

	protected String sarType;
	protected String sptType;

	protected String svar1Value;
	protected String svar2Value;
	protected String svar3Value;
	protected String svar4Value;
	protected String ivar1Value;
	protected String ivar2Value;
	protected String ivar3Value;
	protected String ivar4Value;
	protected String ivar5Value;
	protected String styleType;

	/**
	 * item may be null; then ft, fo and action start unset and the a, b and r keys are omitted.
	 */
	public ItemStatEvent(Context context, StatItem item) {
		super(context);
		this.item = item;
		if (item != null) {
			fromType = item.getFromType();
			fromOrigin = item.getFromOrigin();
			action = item.getAction();
		}
	}

	/**
	 * Setters return this so calls chain, e.g. new ItemStatEvent(ctx,
	 * item).setStatType(st).setFromSource(fs).
	 */
	public ItemStatEvent setSptType(String spt) {
		this.sptType = spt;
		return this;
	}

	public ItemStatEvent setFromSource(String fs) {
		this.fromSource = fs;
		return this;
	}

	/**
	 * Writes scidAlbumIdValue, emitted as "scid_albumid", and not scidAlbumId, which is emitted as
	 * "sn".
	 */
	public ItemStatEvent setScidAlbumId(String scid) {
		this.scidAlbumIdValue = scid;
		return this;
	}

	public ItemStatEvent setStatType(String st) {
		this.statType = st;
		return this;
	}

	public ItemStatEvent setSvar1Value(String svar1) {
		this.svar1Value = svar1;
		return this;
	}

	public ItemStatEvent setSvar2Value(String svar2) {
		this.svar2Value = svar2;
		return this;
	}

	public ItemStatEvent setSvar4Value(String svar4) {
		this.svar4Value = svar4;
		return this;
	}

	/**
	 * Replaces the origin copied from the item in the constructor.
	 */
	public ItemStatEvent setFromOrigin(String fo) {
		this.fromOrigin = fo;
		return this;
	}

	@Override
	protected void appendParams() {
		// The three item ids are added whenever item exists, even if empty; every other key below
		// is added only for a non-empty value.
		if (item != null) {
			params.addString("a", item.getAid());
			params.addString("b", item.getBid());
			params.addString("r", item.getRid());
		}
		if (!TextUtils.isEmpty(fromType))
			params.addString("ft", fromType);

		if (!TextUtils.isEmpty(fromOrigin))
			params.addString("fo", fromOrigin);

		if (!TextUtils.isEmpty(action))
			params.addString("action", action);

		if (!TextUtils.isEmpty(kidId))
			params.addString("kid", kidId);

		if (!TextUtils.isEmpty(scidAlbumId))
			params.addString("sn", scidAlbumId);

		if (!TextUtils.isEmpty(statType))
			params.addString("st", statType);

		if (!TextUtils.isEmpty(sarType))
			params.addString("sar", sarType);

		if (!TextUtils.isEmpty(fromSource))
			params.addString("fs", fromSource);

		if (!TextUtils.isEmpty(shareType))
			params.addString("sh", shareType);

		if (!TextUtils.isEmpty(svar1Value))
			params.addString("svar1", svar1Value);

		if (!TextUtils.isEmpty(scidAlbumIdValue))
			params.addString("scid_albumid", scidAlbumIdValue);

		if (!TextUtils.isEmpty(svar2Value))
			params.addString("svar2", svar2Value);

		if (!TextUtils.isEmpty(svar3Value))
			params.addString("svar3", svar3Value);

		if (!TextUtils.isEmpty(svar4Value))
			params.addString("svar4", svar4Value);

		if (!TextUtils.isEmpty(ivar1Value))
			params.addString("ivar1", ivar1Value);

		if (!TextUtils.isEmpty(ivar2Value))
			params.addString("ivar2", ivar2Value);

		if (!TextUtils.isEmpty(ivar3Value))
			params.addString("ivar3", ivar3Value);

		if (!TextUtils.isEmpty(ivar4Value))
			params.addString("ivar4", ivar4Value);

		if (!TextUtils.isEmpty(ivar5Value))
			params.addString("ivar5", ivar5Value);

		if (!TextUtils.isEmpty(styleType))
			params.addString("sty", styleType);

		if (!TextUtils.isEmpty(sptType))
			params.addString("spt", sptType);
	}
}
