/*
 * Checks UpsertEasMetaProcessor on a create of nativeappinfo with one channel. Each case looks at
 * three things after the processor runs: the payload's first channel, edited in place, the host's
 * held records, and the operation the chain would run. The tests expect an upgradable channel to
 * take the policy and text of its stored row. A channel's earlier rows should be deleted whether
 * or not it is upgradable, and the operation should turn into update when the app already has a
 * record.
 */
package com.solvavo.eas.custom.code;

import static com.solvavo.eas.custom.code.EasConstants.NATIVE_APP_CHANNELS_INFO;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.manager.impl.FabricRequestManagerImpl;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UpsertEasMetaProcessorTest {
    /**
     * Stored row for the same app, channel and version as the payload's channel, with a policy and
     * text unlike any payload value, so a copied value can be told apart.
     */
    private static final String OLD_ROW = "{System_FabricAppId: 'app', System_ChannelId: 'ios', System_AppVersion: '2',"
	    + " Upgrade_Policy: 'mandatory', Upgrade_Text: 'old'}";
    private JsonObject records;
    private String operation;

    // Runs a create of nativeappinfo with one channel as the host does; returns the channel that the chain gets
    private JsonObject run(String channel, String records) throws Exception {
	// Kept in the field so the tests can see what the processor deleted from the held records.
	this.records = JsonParser.parseString(records).getAsJsonObject();
	JsonObject payload = JsonParser.parseString("{System_FabricAppId: 'app', nativeappchannelsinfo: [{System_ChannelId: 'ios',"
		+ " System_AppVersion: '2', " + channel + "}]}").getAsJsonObject();
	// Identity and client app properties are null, so a case passes only if the processor does not
	// read them on this path.
	ServicesManager servicesManager = new ServicesManager(
		new OperationData(EasConstants.EAS_META_SERVICE_NAME, "nativeappinfo", "create", "POST"), null, null, this.records);
	// The chain reads the operation id only when called, so it sees the new OperationData that
	// updateOperation puts in place before it.
	new UpsertEasMetaProcessor().execute(
		new FabricRequestManagerImpl(servicesManager, new MockHttpServletRequest(), payload), null,
		() -> operation = servicesManager.getOperationData().getOperationId());
	// Read after the processor, because the expected changes are made to the payload object
	// itself.
	return payload.getAsJsonArray(NATIVE_APP_CHANNELS_INFO).get(0).getAsJsonObject();
    }

    @Test
    public void upgradableChannelTakesItsOldPolicyAndTextAndAnExistingAppIsUpdated() throws Exception {
	JsonObject channel = run("IsUpgradable: true, Upgrade_Policy: 'optional'", "{nativeappinfo: [{System_FabricAppId: 'app'}],"
		+ " nativeappchannelsinfo: [" + OLD_ROW + ", {System_FabricAppId: 'app', System_ChannelId: 'ios', System_AppVersion: '2',"
		+ " SoftDeleteFlag: 1}]}");
	assertEquals("mandatory", channel.get(EasConstants.UPGRADE_POLICY).getAsString());
	assertEquals("old", channel.get(EasConstants.UPGRADE_TEXT).getAsString());
	assertEquals("update", operation);
	// The row that stays is the one with SoftDeleteFlag 1, so only OLD_ROW was deleted.
	assertEquals(1, records.getAsJsonArray(NATIVE_APP_CHANNELS_INFO).get(0).getAsJsonObject().get(EasConstants.SOFT_DELETE_FLAG).getAsInt());
	assertEquals(1, records.getAsJsonArray(NATIVE_APP_CHANNELS_INFO).size());
    }

    @Test
    public void withoutTheAppsRecordTheOperationStays() throws Exception {
	// Records hold no nativeappchannelsinfo key here, and the stub answers an empty list for it.
	run("IsUpgradable: true", "{nativeappinfo: []}");
	assertEquals("create", operation);
    }

    @Test
    public void channelThatIsNotUpgradableKeepsItsOwnPolicyAndTextButLosesItsOldRows() throws Exception {
	JsonObject channel = run("IsUpgradable: false, Upgrade_Policy: 'optional', Upgrade_Text: 'new'",
		"{nativeappinfo: [{System_FabricAppId: 'app'}], nativeappchannelsinfo: [" + OLD_ROW + "]}");
	assertEquals("optional", channel.get(EasConstants.UPGRADE_POLICY).getAsString());
	assertEquals("new", channel.get(EasConstants.UPGRADE_TEXT).getAsString());
	// OLD_ROW is deleted even though its values were not copied.
	assertEquals("[]", records.get(NATIVE_APP_CHANNELS_INFO).toString());
    }

    @Test
    public void channelIdWithSpacesAndQuotesFindsOnlyItsOwnOldRow() throws Exception {
	// The id holds spaces and an apostrophe, so a $filter must quote it and double the apostrophe
	// for the stub's parser to read it.
	String id = "\"iPhone and iPad's\"";
	JsonObject channel = run("System_ChannelId: " + id + ", IsUpgradable: true",
		"{nativeappchannelsinfo: [" + OLD_ROW.replace("'ios'", id) + ", " + OLD_ROW + "]}");
	assertEquals("mandatory", channel.get(EasConstants.UPGRADE_POLICY).getAsString());
	// Only the ios row is left, so the filter matched the whole spaced id and not a part of it.
	assertEquals("[" + JsonParser.parseString(OLD_ROW) + "]", records.get(NATIVE_APP_CHANNELS_INFO).toString());
    }
}
