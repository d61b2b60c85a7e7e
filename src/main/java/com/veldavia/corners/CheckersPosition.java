package com.veldavia.corners;

/**
 * Board array with border cells around the playable area.
 */
public class CheckersPosition
{
	public int[][] elements;
	
	public CheckersPosition(boolean isRussaniCheckers)
	{
		if(isRussaniCheckers)
		{
			elements = new int[14][14];
		}
		else
		{
			elements = new int[12][12];
		}
	}
}
