/*
 * Keeps a public game time; start and stop have empty bodies, and getRemainedTime returns 0.
 */
package com.veldavia.corners;

public class ChessClock
{
	public int gameTime;
	
	public void start()
	{
		
	}
	
	public void stop()
	{
		
	}
	
	public int getRemainedTime()
	{
		return 0;
	}
}
