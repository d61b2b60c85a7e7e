package com.veldavia.corners;

import java.util.List;

/**
 * Generates the legal moves of one side.
 */
public abstract class Generator
{
    public static final int[] DX_DIRECTION = {-1, 1};

    public static final int[] DY_DIRECTION = {-1, 1};

    public NotationType notationType;

    /**
     * colour is 1 for white or 2 for black; returns that side's moves.
     */
    public abstract List<Move> generate(Board board, int colour);
}
