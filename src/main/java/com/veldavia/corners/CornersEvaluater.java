package com.veldavia.corners;

import java.util.ArrayList;

/**
 * Scores piece placement from white's view using per-square tables.
 */
public class CornersEvaluater extends Evaluater
{
    @Override
    public float evaluate(int colour)
    {
        byte i;
        float x,y;
        //perebor vseh figur i ocinka ih polozhenija na doske
        float ocinka = 0;
        ArrayList<Field> figures;
        figures = board.getWhiteFigures();
        if(figures.size() > 0)
        {
            for(i = 0; i < figures.size(); i++)
            {
                // Subtracting 2 strips the border so the coordinates index the 8x8 tables.
                x = figures.get(i).x - 2;
                y = figures.get(i).y - 2;
                ocinka +=  CornersFieldsValues.WHITE_CHECKER_FIELDS[(int)y][(int)x];
            }
        }
        figures = board.getBlackFigures();

        if(figures.size() > 0)
        {
            for(i = 0; i < figures.size(); i++)
            {
                x = figures.get(i).x - 2;
                y = figures.get(i).y - 2;
                ocinka -=  CornersFieldsValues.BLACK_CHECKER_FIELDS[(int)y][(int)x];
            }
        }

        // For black (colour 2) the score is negated so higher is better for the side asked.
        if (colour == 2)return -ocinka;
        else
            return ocinka;
    }
}
