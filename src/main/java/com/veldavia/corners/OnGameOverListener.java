/*
 * Called at game end with the colour and how it ended.
 */
package com.veldavia.corners;

public interface OnGameOverListener
{
    void onGameOver(int color, GameResult result);
}
