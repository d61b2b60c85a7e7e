/*
 * How a game ended: DrawRepetitionPosition is a draw, None a win.
 */
package com.veldavia.corners;

public enum GameResult
{
    None, DrawRepetitionPosition
}
