/*
 * Gson model of one channel entry of an app, with each field read under the key that EasConstants
 * names; once read, only the upgrade policy and upgrade text can be changed.
 */
package com.solvavo.eas.meta.json.modal;

import com.google.gson.annotations.SerializedName;
import com.solvavo.eas.custom.code.EasConstants;

public class NativeAppChannelsInfo {
    @SerializedName(EasConstants.CHANNEL_ID)
    private String systemChannelId;
    @SerializedName(EasConstants.APP_VERSION)
    private String systemAppVersion;
    /**
     * Gson leaves this primitive false when the key is missing or null, so an absent flag reads as
     * not upgradable.
     */
    @SerializedName(EasConstants.IS_UPGRADABLE)
    private boolean upgradable;
    @SerializedName(EasConstants.RELATIVE_PATH)
    private String relativepath;
    @SerializedName(EasConstants.UPGRADE_POLICY)
    private String upgradePolicy;
    @SerializedName(EasConstants.UPGRADE_TEXT)
    private String upgradeText;

    public String getSystemChannelId() {
	return systemChannelId;
    }

    public String getSystemAppVersion() {
	return systemAppVersion;
    }

    public boolean isUpgradable() {
	return upgradable;
    }

    public String getRelativepath() {
	return relativepath;
    }

    public String getUpgradePolicy() {
	return upgradePolicy;
    }

    /**
     * Only policy and text have setters, so a caller can overwrite them after parsing while every
     * other field keeps what the JSON gave.
     */
    public void setUpgradePolicy(String upgradePolicy) {
	this.upgradePolicy = upgradePolicy;
    }

    public String getUpgradeText() {
	return upgradeText;
    }

    public void setUpgradeText(String upgradeText) {
	this.upgradeText = upgradeText;
    }
}
