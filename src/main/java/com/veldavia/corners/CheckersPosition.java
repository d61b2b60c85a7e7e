/*
 * Allocates a square int grid: 14 by 14 for international, else 12 by 12.
 */
package com.veldavia.corners;

public class CheckersPosition
{
	public int[][] elements;
	
	public CheckersPosition(boolean international)
	{
		if(international)
		{
			elements = new int[14][14];
		}
		else
		{
			elements = new int[12][12];
		}
	}
}
