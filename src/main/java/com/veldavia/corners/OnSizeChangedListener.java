/*
 * Called on a board resize; MainActivity re-sizes the board to its width.
 */
package com.veldavia.corners;

public interface OnSizeChangedListener
{
    void onSizeChanged();
}
