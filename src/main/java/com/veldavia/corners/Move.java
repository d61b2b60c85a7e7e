package com.veldavia.corners;

import java.util.List;

/**
 * One move. Squares are numbered y * n + x without the border, n squares a row.
 */
public class Move
{
    /** source square, -1 while the move is empty */
    public byte src;

    /** destination square */
    public byte dst;

    /** does the piece change on this move? */
    public boolean transformation;

    /** piece bit before the change */
    public byte initFigure;

    /** piece bit after the change */
    public byte finalFigure;

    /** taken pieces, with border-offset coordinates */
    public List<Field> captured;

    /** landing squares of a capture in order; the last is dst */
    public List<Byte> fields;
}
