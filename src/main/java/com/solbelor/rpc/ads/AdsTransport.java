/*
 * Sends ad-server requests over a JSON-RPC channel and turns the JSON replies into response
 * objects. A shared instance holds the current AdServerConfig and a channel built from it.
 * setConfig rebuilds the channel, and isAmazon repoints the existing channel's base URL. Each
 * request method packs its arguments into one JSON object, invokes a named service and parses the
 * reply string. URI, I/O and JSON failures are wrapped in RpcException.
 */
package com.solbelor.rpc.ads;

import TeltaVel.AdResponse;
import TeltaVel.AdServerConfig;
import TeltaVel.JsonRpcClient;
import TeltaVel.MessageInfo;
import TeltaVel.RpcChannel;
import TeltaVel.UpgradeInfo;

import com.solbelor.rpc.ads.model.GameAdBanner;
import com.solbelor.rpc.ads.model.Gift;
import com.solbelor.rpc.exception.RpcException;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsTransport {

	public static final String RPC_GAME_LOAD_BANNER_ADS_SERVICE_NAME = "loadBannerads";
	public static final String RPC_GAME_GET_GIFT = "getGift";
	public static AdsTransport INSTANCE = new AdsTransport(new AdServerConfig());

	protected RpcChannel _rpcChannel;
	protected AdServerConfig _config;

	protected AdsTransport(AdServerConfig config) {
		this._config = config;
		try {
			this._rpcChannel = new JsonRpcClient(config);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the config and builds a new channel from it. On URISyntaxException the trace is
	 * printed and the earlier channel is kept.
	 */
	public void setConfig(AdServerConfig config){
		this._config=config;
		try {
			this._rpcChannel = new JsonRpcClient(config);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only true has an effect: the config switches to the Amazon server and its base URL is copied
	 * onto the live channel.
	 */
	public void isAmazon(boolean is){
		if(is){
			this._config.useAmazonServer();
			this._rpcChannel.setBaseUrl(this._config.getBaseUrl());	
		}
	}
	public AdResponse getGameBannerAds(String imei, String lan, String con,
			int os, String pname,String buildType,String imsi) throws RpcException {

		try {
			JSONObject json = new JSONObject();
			json.put("imei", imei);
			json.put("lan", lan);
			json.put("con", con);
			json.put("os", os);
			json.put("pname", pname);
			json.put("buildType", buildType);
			json.put("imsi", imsi);

			String reply = _rpcChannel.invoke(RPC_GAME_LOAD_BANNER_ADS_SERVICE_NAME,
					json.toString());

			JSONObject responseJson = new JSONObject(reply);
			JSONArray jsonArray = responseJson.getJSONArray("ads");
			
			AdResponse response = new AdResponse();
			response.banners = GameAdBanner
					.initGameAdBannersFromJSONArray(jsonArray);
			// The reply's "percentage" integer is stored as response.code.
			response.code = responseJson.getInt("percentage");
			try {
				response.messageInfo = MessageInfo.fromJson(responseJson.getJSONObject("adMessage"));
			} catch (Exception e) {
				// adMessage is optional
			}
			// adUpgrade and paymentPackage share one try, so a missing adUpgrade also skips
			// paymentPackage, while a parsed upgradeInfo is kept if only paymentPackage is absent.
			try {
				response.upgradeInfo = UpgradeInfo.fromJson(responseJson.getJSONObject("adUpgrade"));
				response.message = responseJson.getString("paymentPackage");
			} catch (Exception e) {
				// adUpgrade and paymentPackage are optional
			}
			return response;
		} catch (URISyntaxException e) {
			throw new RpcException(e);
		} catch (IOException e) {
			throw new RpcException(e);
		} catch (JSONException e) {
			throw new RpcException(e);
		}

	}
	public Gift getGift(String pname, String imei, String code)
			throws RpcException {
		try {
			JSONObject json = new JSONObject();
			json.put("pname", pname);
			json.put("imei", imei);
			json.put("code", code);

			String reply = _rpcChannel.invoke(RPC_GAME_GET_GIFT,
					json.toString());

			JSONObject responseJson = new JSONObject(reply);
			Gift gift = new Gift();
			// Both "count" and "type" are required; a missing one throws JSONException, which is
			// rethrown as RpcException.
			gift.count = responseJson.getInt("count");
			gift.type = responseJson.getInt("type");
			return gift;
		} catch (URISyntaxException e) {
			throw new RpcException(e);
		} catch (IOException e) {
			throw new RpcException(e);
		} catch (JSONException e) {
			throw new RpcException(e);
		}

	}	
}
