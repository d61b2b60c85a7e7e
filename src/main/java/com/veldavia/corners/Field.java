package com.veldavia.corners;

/**
 * One board cell and its piece, with border-offset coordinates.
 */
public class Field
{
    /** field value */
    public byte figure;

    /** field horizontal coordinat */
    public byte x;

    /** field vertical coordinat */
    public byte y;

    /** may the piece move or capture? */
    public boolean enable;

    /** the number in list */
    public byte numInList;
}
