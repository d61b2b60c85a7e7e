package com.veldavia.corners;

/**
 * Cell coordinates only, without piece data.
 */
public class FieldCoord
{
    /** field horizontal coordinat */
    public byte x;

    /** field vertical coordinat */
    public byte y;

}
