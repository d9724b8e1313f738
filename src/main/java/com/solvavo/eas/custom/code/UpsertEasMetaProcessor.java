/*
 * Prepares an upsert of native app metadata before the request runs. The JSON payload is bound to
 * a FabricApp, and a lookup by its app id decides whether a parent record exists; if one does, the
 * operation is switched to update. For each channel entry that is upgradable, the stored upgrade
 * policy and text are read and copied onto it. Whenever that step does not throw, the matching
 * stored channel rows are deleted. The resulting upgrade values are then written into the same
 * index of the payload's channel array, and the chain runs last with the edited payload.
 */
package com.solvavo.eas.custom.code;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.eas.custom.code.utils.EasUtils;
import com.solvavo.eas.meta.json.modal.FabricApp;
import com.solvavo.eas.meta.json.modal.NativeAppChannelsInfo;
import com.solvavo.middleware.api.OperationsEnum;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.objectservice.ObjectServicePreProcessor;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpsertEasMetaProcessor implements ObjectServicePreProcessor {
    private static final Logger LOGGER = LogManager.getLogger(UpsertEasMetaProcessor.class);
    
    @Override
    public void execute(FabricRequestManager fabricRequestManager, FabricResponseManager fabricResponseManager,
	    FabricRequestChain fabricRequestChain) throws Exception {

	JsonElement payloadAsJson = fabricRequestManager.getPayloadHandler().getPayloadAsJson();
	Gson gson = new Gson();
	// Gson binds the payload to the typed model while jsonObject below keeps the raw tree; changes
	// to the typed model reach the request only when they are copied into that tree.
	FabricApp fabricApp = gson.fromJson(payloadAsJson, FabricApp.class);
	JsonObject jsonObject= payloadAsJson.getAsJsonObject();
	// Evaluated once before the loop; its result only decides whether the operation name is
	// changed at the end.
	boolean isParentPresent=fetchParentRecord(fabricApp.getSystem_FabricAppId(),fabricRequestManager);
	LOGGER.info("Post request recevied for app {} " , fabricApp.getSystem_FabricAppId());
	// Index i is used both in the typed list and in the payload's channel array, so the two must
	// hold the same channels in the same order.
	for(int i=0;i<fabricApp.getNativeAppChannelsInfo().size();i++){
	    NativeAppChannelsInfo nativeChannelsInfo=fabricApp.getNativeAppChannelsInfo().get(i);
	    // The delete runs whenever the policy step did not fail, including for channels that are
	    // not upgradable. A failed read skips the delete, but the payload still receives the
	    // channel's own upgrade values.
	    if(fetchAndUpdateExistingPolicyInfo(fabricRequestManager,nativeChannelsInfo,fabricApp))
		deleteMetaService(fabricRequestManager,nativeChannelsInfo,fabricApp);
	    JsonObject payloadChannelsInfo = jsonObject.getAsJsonArray(EasConstants.NATIVE_APP_CHANNELS_INFO).get(i).getAsJsonObject();
	    setExistingUpgradeInfoInPayload(nativeChannelsInfo, payloadChannelsInfo);
	    jsonObject.getAsJsonArray(EasConstants.NATIVE_APP_CHANNELS_INFO).set(i, payloadChannelsInfo);
	}
	LOGGER.info("Executing the request for app {}", fabricApp.getSystem_FabricAppId());
	if(isParentPresent){
	    // Switches the requested operation to update, so the chain writes over the existing parent
	    // instead of running the operation it was called with.
	    fabricRequestManager.getServicesManager().updateOperation(OperationsEnum.update.toString());
	}
	fabricRequestChain.execute();
    }



    private void setExistingUpgradeInfoInPayload(NativeAppChannelsInfo existingChannelsInfo,
	    JsonObject updatedChannelsInfo) {
	// Copies the typed channel's values into the raw JSON; for an upgradable channel with a stored
	// row, these are the stored values, which replace what the client sent.
	updatedChannelsInfo.addProperty(EasConstants.UPGRADE_POLICY,existingChannelsInfo.getUpgradePolicy());
	updatedChannelsInfo.addProperty(EasConstants.UPGRADE_TEXT, existingChannelsInfo.getUpgradeText());
    }



    /**
     * Runs a get on the current object filtered by app id and returns true only when the first
     * entry of the response's nativeappinfo array binds with a non-null app id. An empty array, a
     * missing field or an unparseable response throws, and the catch turns that into false.
     */
    private boolean fetchParentRecord(String fabricAppId, FabricRequestManager fabricRequestManager) {
	try {
	    ServicesManager servicesManager = fabricRequestManager.getServicesManager();
	    Gson gson = new Gson();
	    String filter = EasConstants.FABRIC_APPID + EasConstants.EQUALS + filterLiteral(fabricAppId);
	    String response=EasUtils.invokeDeleteOperationForUpsert(servicesManager,filter,servicesManager.getOperationData().getObjectId(),OperationsEnum.get.toString(),null);
	    FabricApp fabricApp = gson.fromJson(new JsonParser().parse(response).getAsJsonObject().
		    getAsJsonArray("nativeappinfo").get(0).getAsJsonObject().toString(), FabricApp.class);
	    if(fabricApp.getSystem_FabricAppId()==null)
    		return false;
	    LOGGER.debug("Get response for nativeappinfo with appId {}" , fabricAppId);
	    return true;
	} catch (Exception e) {
	    LOGGER.error("exception occurred while getting appinfo with appId {}" , fabricAppId,e);
	    return false;
	}
    }

    /**
     * Builds a filter that matches one channel row: app id, channel id and app version all equal,
     * and the soft delete flag equal to the NULL or the ZERO constant. The braces group that OR,
     * so it applies only to the flag and not to the AND terms before it.
     */
    private String generateFilterForNativeChannelsAppInfo(FabricApp fabricApp, NativeAppChannelsInfo nativeChannelsInfo) {
	return EasConstants.FABRIC_APPID + EasConstants.EQUALS + filterLiteral(fabricApp.getSystem_FabricAppId())
	+ EasConstants.AND + EasConstants.CHANNEL_ID + EasConstants.EQUALS + filterLiteral(nativeChannelsInfo.getSystemChannelId())
	+ EasConstants.AND + EasConstants.APP_VERSION + EasConstants.EQUALS + filterLiteral(nativeChannelsInfo.getSystemAppVersion()) +
	EasConstants.AND + EasConstants.OPEN_BRACE + EasConstants.SOFT_DELETE_FLAG + EasConstants.EQUALS + EasConstants.NULL +
	EasConstants.OR + EasConstants.SOFT_DELETE_FLAG + EasConstants.EQUALS + EasConstants.ZERO + EasConstants.CLOSE_BRACE;
    }

    // A value as a string literal of a filter, in quotes with its own quotes doubled; no value stays null
    private String filterLiteral(String value) {
	// Example: a'b becomes 'a''b', so the inner quote cannot end the literal early; null becomes
	// the NULL constant without quotes.
	return value == null ? EasConstants.NULL : "'" + value.replace("'", "''") + "'";
    }


    // Returns false when the channel's existing policy could not be read
    private boolean fetchAndUpdateExistingPolicyInfo(FabricRequestManager fabricRequestManager,
	    NativeAppChannelsInfo nativeChannelsInfo, FabricApp fabricApp) {
	try {
	    ServicesManager servicesManager = fabricRequestManager.getServicesManager();
	    String filter = generateFilterForNativeChannelsAppInfo(fabricApp, nativeChannelsInfo);
	    Map<String, Object> properties = new HashMap<>();
	    properties.put(EasConstants.FABRIC_APPID, fabricApp.getSystem_FabricAppId());
	    // Non-upgradable channels skip the lookup and keep the upgrade values sent in the payload,
	    // yet the method still returns true.
	    if( nativeChannelsInfo.isUpgradable()){
		String existingPolicy = EasUtils.invokeServiceAndGetJson(servicesManager, filter,
			EasConstants.NATIVE_APP_CHANNELS_INFO, EasConstants.GET, EasConstants.EAS_META_SERVICE_NAME, properties);
		// A response without the channel array, or with an empty one, leaves the channel's values
		// unchanged.
		JsonArray jsonArray= new Gson().fromJson(existingPolicy, JsonObject.class).getAsJsonArray(EasConstants.NATIVE_APP_CHANNELS_INFO);
		if(jsonArray!= null && jsonArray.size()>0)
		    addExistingPolicyInfoToNativeChannelsInfo(nativeChannelsInfo, jsonArray);
	    }
	    return true;
	} catch (Exception e) {
	    LOGGER.error("exception occurred while fetching for appGuid {} and for channel {}" , fabricApp.getSystem_FabricAppId() , nativeChannelsInfo.getRelativepath(),e);
	    return false;
	}
    }



    private void addExistingPolicyInfoToNativeChannelsInfo(NativeAppChannelsInfo nativeChannelsInfo,
	    JsonArray jsonArray) {
	// When several rows match, only the first one supplies the policy and text.
	NativeAppChannelsInfo existingNativeAppInfo = new Gson().fromJson(jsonArray.get(0).toString(), NativeAppChannelsInfo.class);
	nativeChannelsInfo.setUpgradePolicy(existingNativeAppInfo.getUpgradePolicy());
	nativeChannelsInfo.setUpgradeText(existingNativeAppInfo.getUpgradeText());
    }



    /**
     * Deletes the stored channel rows matched by the same filter used for the policy lookup.
     * Failures are logged and swallowed, so the upsert still goes ahead.
     */
    private void deleteMetaService(FabricRequestManager fabricRequestManager, NativeAppChannelsInfo nativeChannelsInfo,
	    FabricApp fabricApp) {
	LOGGER.debug("Checking and deleting the existing channels for app {} and for channel {}" , fabricApp.getSystem_FabricAppId() , nativeChannelsInfo.getRelativepath());
	try {
	    ServicesManager servicesManager = fabricRequestManager.getServicesManager();
	    String filter = generateFilterForNativeChannelsAppInfo(fabricApp, nativeChannelsInfo);
	    Map<String, Object> properties = new HashMap<>();
	    properties.put(EasConstants.FABRIC_APPID, fabricApp.getSystem_FabricAppId());
	    String response=EasUtils.invokeDeleteOperationForUpsert(servicesManager,filter,EasConstants.NATIVE_APP_CHANNELS_INFO,"delete",properties);
	    LOGGER.debug("Delete response {} for appGuid {} and for channel {}" , response,fabricApp.getSystem_FabricAppId() , nativeChannelsInfo.getRelativepath());
	} catch (Exception e) {
	    LOGGER.error("exception occurred while deleting for appGuid {} and for channel {}" , fabricApp.getSystem_FabricAppId() , nativeChannelsInfo.getRelativepath(),e);
	}
    }
}
