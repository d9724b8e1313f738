/*
 * Gson model of one app read from JSON: its id and the list of its channels, each under the key
 * that EasConstants names.
 */
package com.solvavo.eas.meta.json.modal;

import com.google.gson.annotations.SerializedName;
import com.solvavo.eas.custom.code.EasConstants;

import java.util.List;

public class FabricApp {
    @SerializedName(EasConstants.FABRIC_APPID)
    private String fabricAppId;
    /**
     * A missing key leaves this list null, not empty.
     */
    @SerializedName(EasConstants.NATIVE_APP_CHANNELS_INFO)
    private List<NativeAppChannelsInfo> nativeAppChannelsInfo;

    public String getSystem_FabricAppId() {
	return fabricAppId;
    }

    public List<NativeAppChannelsInfo> getNativeAppChannelsInfo() {
	return nativeAppChannelsInfo;
    }
}
