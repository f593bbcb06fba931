/*
 * Holds user values in static fields, so every instance and caller shares one copy; setUserData
 * overwrites all five, and save blanks two of them through clear.
 */
package com.midemex.beenpc.sdk;

public class UserData {
	
	  public static String userid   = "0";
	  public static String server   = "0";
	  public static String sources  = "0";
	  public static String appver   = "1.0";
	  
	  public static String userlevel= "9"; 
	  
	  /**
	   * Although this is an instance method, it writes static fields, so the values are global
	   * rather than per object.
	   */
	  public void setUserData(String userid, String server, String sources, String appver, String userlevel){
		  UserData.userid = userid;
		  UserData.server = server;
		  UserData.sources = sources;
		  UserData.appver = appver;
		  UserData.userlevel = userlevel;
	  }
	  
	  public void save(){
		  clear();
	  }
	  
	  /**
	   * Only userid and server become empty; sources, appver and userlevel keep their values.
	   */
	  static void clear(){
		  userid   = "";
		  server   = "";
	  }
}
