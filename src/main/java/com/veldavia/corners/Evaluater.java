package com.veldavia.corners;

/**
 * Evaluators score the board from the side given to evaluate.
 */
public abstract class Evaluater
{
    /** cost of checker piece */
    public int checkerValue;

    /** cost of queen piece */
    public int queenValue;

    /** evaluater ONLY material */
    public boolean onlyMaterial;
	
    /** current board */
    public Board board;

    public abstract float evaluate(int colour);
}
