/*
 * Called on a move; MainActivity scrolls the game text down.
 */
package com.veldavia.corners;

public interface OnMoveListener
{
    void onMove();
}
