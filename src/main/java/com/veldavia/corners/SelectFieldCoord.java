package com.veldavia.corners;

/**
 * A highlighted cell and its colour.
 */
public class SelectFieldCoord extends FieldCoord
{
    public int color;
}
