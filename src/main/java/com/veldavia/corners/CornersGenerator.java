/*
 * Generates moves for the corners game, where pieces move orthogonally. For each piece of the side
 * to move it adds a one-square step into every empty neighbour, then jumpMoves adds each square
 * reachable by a chain of jumps over any occupied neighbour into the empty square beyond. Squares
 * are encoded as (y-2)*8 + (x-2), so playing coordinates start at 2. The grid must extend two
 * cells past each playing edge, since neighbours up to two away are read without bounds checks.
 */
package com.veldavia.corners;

import java.util.ArrayList;
import java.util.List;

public class CornersGenerator extends Generator
{
    public CornersGenerator()
    {
        notationType = NotationType.Russian;
    }

    @Override
    public List<Move> generate(Board pos, int colour)
    {
        byte i;
        List<Move> moves = new ArrayList<Move>();
        Move m = Types.getEmptyMove();
        int[][] position = pos.getPosition();
        List<Field> figures = pos.getBlackFigures();//определяем кто ходит
        if(colour == 1)
        {
            figures = pos.getWhiteFigures();
        }

        for(i = 0; i < figures.size(); i++)
        {
            byte y = figures.get(i).y;
            byte x = figures.get(i).x;

            // For example, a piece at x=4, y=5 gets src 3*8+2 = 26, and a step down to y=6 then
            // gives dst (5-1)*8+2 = 34.
            m.src = (byte)((y - 2)*8 + x - 2);
            //fly
            if(position[y+1][x] == 0)
            { //check for fly
                m.dst = (byte)((y - 1)*8 + x - 2);
                moves.add(Types.copyMove(m));
            }//end fly

            if(position[y-1][x] == 0)
            { //check for fly
                m.dst = (byte)((y - 3)*8 + x - 2);
                moves.add(Types.copyMove(m));
            }//end fly

            if(position[y][x+1] == 0)
            { //check for fly
                m.dst = (byte)((y - 2)*8 + x - 1);
                moves.add(Types.copyMove(m));
            }//end fly

            if(position[y][x-1] == 0)
            { //check for fly
                m.dst = (byte)((y - 2)*8 + x - 3);
                moves.add(Types.copyMove(m));
            }//end fly
            //хапалка
            jumpMoves(moves,x,y, x, y, position);
            //конец хапалки
        }

        return moves;
    }

    /**
     * Recursively extends jump chains: _x,_y stay the origin piece and x,y is the current landing
     * square. Each reachable square is stored as a single origin-to-landing move, without the
     * intermediate path.
     */
    private void jumpMoves(List<Move> moves, int _x, int _y, int x, int y, int[][] position)
    {

        Move m = Types.getEmptyMove();
        //<U>, <D>, <R>, <L>,
        //удар
        m.src = (byte)((_y - 2)*8 + _x - 2);
        // The jumped cell only has to be non-zero, so own pieces can be jumped too; the board is
        // never modified during the search, so the origin square stays occupied and cannot be
        // landed on.
        if(position[y+1][x] != 0 && position[y+2][x] == 0)
        {
            boolean hasMove = false;
            // Skipping landings already listed for this origin is what stops the recursion from
            // bouncing back and forth between two squares forever; it also drops a jump whose
            // square was already added as a step.
            for(int k = 0; k < moves.size(); ++k)
            {
                Move listedMove = moves.get(k);

                // y*8 + x - 2 is the encoding of (x, y+2): with x=4, y=5 it is 42.
                if(listedMove.src == m.src && listedMove.dst == (y*8 + x - 2))
                {
                    hasMove = true;
                    break;
                }
            }
            if (hasMove == false)
            {
                m.dst = (byte)(y*8 + x - 2);
                moves.add(Types.copyMove(m));
                //продолжим прыгать
                jumpMoves(moves, _x, _y, x, y+2, position);
            }
        }

        if(position[y-1][x] != 0 && position[y-2][x] == 0)
        {
            boolean hasMove = false;
            for(int k = 0; k < moves.size(); ++k)
            {
                Move listedMove = moves.get(k);

                if(listedMove.src == m.src && listedMove.dst == ((y-4)*8 + x - 2))
                {
                    hasMove = true;
                    break;
                }
            }

            if (hasMove == false)
            {
                m.dst = (byte)((y-4)*8 + x - 2);
                moves.add(Types.copyMove(m));
                //продолжим прыгать
                jumpMoves(moves, _x, _y, x, y-2, position);
            }
        }

        if(position[y][x+1] != 0 && position[y][x+2] == 0)
        {
            boolean hasMove = false;
            for(int k = 0; k < moves.size(); ++k)
            {
                Move listedMove = moves.get(k);

                if(listedMove.src == m.src && listedMove.dst == ((y-2)*8 + x))
                {
                    hasMove = true;
                    break;
                }
            }

            if (hasMove == false)
            {
                m.dst = (byte)((y-2)*8 + x);
                moves.add(Types.copyMove(m));
                //продолжим прыгать
                jumpMoves(moves, _x, _y, x + 2, y, position);
            }
        }

        if(position[y][x-1] != 0 && position[y][x-2] == 0)
        {
            boolean hasMove = false;
            for(int k = 0; k < moves.size(); ++k)
            {
                Move listedMove = moves.get(k);

                if(listedMove.src == m.src && listedMove.dst == ((y-2)*8 + x - 4))
                {
                    hasMove = true;
                    break;
                }
            }

            if (hasMove == false)
            {
                m.dst = (byte)((y-2)*8 + x - 4);
                moves.add(Types.copyMove(m));
                //продолжим прыгать
                jumpMoves(moves, _x, _y, x-2, y, position);
            }
        }
    }
}
