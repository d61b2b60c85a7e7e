package com.veldavia.corners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A position with a two-cell border, the moves made on it and the positions they led to.
 */
public class Board
{
    /** border cells: not empty and of no colour, so that every generator stops on them */
    public static final int BORDER = 16;

    private final CheckersPosition position;

    /**
     * Moves made since the last setPosition, in order; unmakeMove takes them back from the end.
     */
    private final List<Move> moves = new ArrayList<>();

    /** the whole array after each move, the start position first */
    private final List<int[]> history = new ArrayList<>();

    /**
     * A new board holds only the border: 10x10 squares when international, else 8x8.
     */
    public Board(boolean international)
    {
        position = new CheckersPosition(international);
        int size = position.elements.length;

        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                // A board of 8 squares a row is a 12 x 12 array, so only indices 2 to 9 stay
                // inside the border.
                if (y < 2 || x < 2 || y >= size - 2 || x >= size - 2)
                {
                    position.elements[y][x] = BORDER;
                }
            }
        }
        // The start position is history entry 0, so isDraw counts it.
        history.add(snapshot());
    }

    /** squares a row less one */
    public byte getBoardSize()
    {
        // An 8-square board is a 12-cell array, so 12 - 5 = 7; callers add 1 to get n.
        return (byte) (position.elements.length - 5);
    }

    public int[][] getPosition()
    {
        // The live array, not a copy: writes to it change this board but add nothing to its
        // history.
        return position.elements;
    }

    /**
     * Copies the values in, so the array given never changes through this board, and starts the
     * move history from them.
     */
    public void setPosition(int[][] values)
    {
        // Only as many rows and columns as values has are written, so each row must fit the array.
        for (int y = 0; y < values.length; y++)
        {
            System.arraycopy(values[y], 0, position.elements[y], 0, values[y].length);
        }
        // The old moves do not lead to the new position, so moves and history start over.
        moves.clear();
        history.clear();
        history.add(snapshot());
    }

    public ArrayList<Field> getWhiteFigures()
    {
        return getFigures(1);
    }

    public ArrayList<Field> getBlackFigures()
    {
        return getFigures(2);
    }

    private ArrayList<Field> getFigures(int colour)
    {
        ArrayList<Field> figures = new ArrayList<>();
        int[][] elements = position.elements;

        for (int y = 2; y < elements.length - 2; y++)
        {
            for (int x = 2; x < elements.length - 2; x++)
            {
                // The low two bits hold the side and the bits in 12 the piece; border (16) and
                // empty (0) cells have neither.
                if ((elements[y][x] & 3) == colour && (elements[y][x] & 12) != 0)
                {
                    Field field = new Field();
                    field.figure = (byte) elements[y][x];
                    // Array coordinates with the border included, as Move.captured uses them.
                    field.x = (byte) x;
                    field.y = (byte) y;
                    field.enable = true;
                    field.numInList = (byte) figures.size();
                    figures.add(field);
                }
            }
        }
        return figures;
    }

    /**
     * Moves the piece from src to dst, removes the captured pieces and promotes it when the move
     * says so.
     */
    public void makeMove(Move move)
    {
        // Square 42 with n = 8 is array cell [42 / 8 + 2][42 % 8 + 2], that is [7][4].
        int n = getBoardSize() + 1;
        int[][] elements = position.elements;
        int figure = elements[move.src / n + 2][move.src % n + 2];

        // The source is cleared before the destination is written, so a move that ends where it
        // began keeps its piece.
        elements[move.src / n + 2][move.src % n + 2] = 0;
        if (move.captured != null)
        {
            for (Field field : move.captured)
            {
                elements[field.y][field.x] = 0;
            }
        }
        if (move.transformation)
        {
            // Clears the old piece bit and sets the new one, leaving the colour bits alone.
            figure = figure & ~move.initFigure | move.finalFigure;
        }
        elements[move.dst / n + 2][move.dst % n + 2] = figure;

        moves.add(move);
        history.add(snapshot());
    }

    /**
     * Takes the last move back exactly, captured pieces and promotion included.
     */
    public void unmakeMove()
    {
        // Needs at least one move made; with none this throws.
        Move move = moves.remove(moves.size() - 1);
        history.remove(history.size() - 1);

        int n = getBoardSize() + 1;
        int[][] elements = position.elements;
        int figure = elements[move.dst / n + 2][move.dst % n + 2];

        elements[move.dst / n + 2][move.dst % n + 2] = 0;
        if (move.transformation)
        {
            figure = figure & ~move.finalFigure | move.initFigure;
        }
        // Captured pieces go back last, with the values stored in their Field.
        elements[move.src / n + 2][move.src % n + 2] = figure;
        if (move.captured != null)
        {
            for (Field field : move.captured)
            {
                elements[field.y][field.x] = field.figure;
            }
        }
    }

    public List<Move> getMoves()
    {
        return moves;
    }

    public int getCountMoves()
    {
        return moves.size();
    }

    public String getMovesAsString()
    {
        List<String> text = new ArrayList<>();

        for (Move move : moves)
        {
            // Algebraic notation, the form strToMove reads and saveGame stores.
            text.add(Types.moveToStr(move, getBoardSize()));
        }
        return String.join(" ", text);
    }

    /**
     * The current position, with the same side to move, has stood three times.
     */
    public boolean isDraw()
    {
        int last = history.size() - 1;
        int count = 0;

        // Steps by two so only positions with the same side to move are compared, and the current
        // one counts itself. After 8 moves that return to the start, entries 8, 4 and 0 match,
        // which makes 3.
        for (int i = last; i >= 0; i -= 2)
        {
            if (Arrays.equals(history.get(i), history.get(last)))
            {
                count++;
            }
        }
        return count >= 3;
    }

    private int[] snapshot()
    {
        int size = position.elements.length;
        // Flattened so that Arrays.equals compares whole positions.
        int[] values = new int[size * size];

        for (int y = 0; y < size; y++)
        {
            System.arraycopy(position.elements[y], 0, values, y * size, size);
        }
        return values;
    }
}
