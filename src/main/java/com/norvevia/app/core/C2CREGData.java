/*
 * Holds fixed registration values: service IDs 1 to 5, account suffixes, the server address with
 * default credentials, and the camera ID for each line.
 */
package com.norvevia.app.core;

public interface C2CREGData {
	
	// service ID
	public final static int DISCOVERYctrl 	= 1;
	public final static int LIVEctrl 		= 2;
	public final static int PLAYBACKctrl 	= 3;
	public final static int PTZctrl 		= 4;
	public final static int CONFIGctrl 		= 5;
	
	public final static String uid_append1	= "@customer.c2c.example";
	public final static String uid_append2	= "@twentyfour.c2c.example";
	
	public final static String SERVER_ADDR	= "c2c-server.example";
	public final static String DEFAULT_ACC	= "YOUR_ACCOUNT";
	public final static String DEFAULT_PWD	= "YOUR_PASSWORD";
	
	/**
	 * Equals CAMID entries 0 and 1.
	 */
	public final static String LINE01_CAMID	= "10000001@camera.c2c.example";
	
	/**
	 * Each of the fourteen entries repeats its neighbour in pairs, so index n maps to camera
	 * 10000001 plus n/2 rounded down: index 5 gives 10000003 and index 13 gives 10000007.
	 */
	public final static String[] CAMID = new String[]{
		"10000001@camera.c2c.example",
		"10000001@camera.c2c.example",
		"10000002@camera.c2c.example",
		"10000002@camera.c2c.example",
		"10000003@camera.c2c.example",
		"10000003@camera.c2c.example",
		"10000004@camera.c2c.example",
		"10000004@camera.c2c.example",
		"10000005@camera.c2c.example",
		"10000005@camera.c2c.example",
		"10000006@camera.c2c.example",
		"10000006@camera.c2c.example",
		"10000007@camera.c2c.example",
		"10000007@camera.c2c.example",
	};

}
