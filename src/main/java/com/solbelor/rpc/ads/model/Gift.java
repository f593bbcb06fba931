/*
 * A gift code's reward as the ad server returns it: how many, and of which type.
 */
package com.solbelor.rpc.ads.model;

public class Gift {
	public int count;
	public int type;
}
