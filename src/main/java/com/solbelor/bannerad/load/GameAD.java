package com.solbelor.bannerad.load;

/**
 * One cached banner ad: the advertised game, where it is sold, and its poster.
 */
public class GameAD {
	public String packageName;
	public String marketLink;
	public String httpLink;
	public String imageLink;
	/**
	 * BannerAd never sets this, so ads it builds start at 0.
	 */
	public int showCount;
}
