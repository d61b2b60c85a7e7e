package com.veldavia.corners;

import java.util.ArrayList;

/**
 * Start positions, move helpers and the move notations.
 */
public class Types
{
    /** corners: 12 white men in the bottom-left 3 x 4 block, 12 black men in the top-right one */
    public static final int[][] INIT_CORNERS_POSITION_1 = new Board(false).getPosition();

    /** international draughts: 20 men a side on the dark squares (x + y odd) of its four rows */
    public static final int[][] INIT_INTER_CHECKERS_POSITION = new Board(true).getPosition();

    /**
     * Runs after both field initialisers above, so the arrays already hold their border. They are
     * the live arrays of throwaway boards; Board.setPosition copies them and leaves them
     * unchanged.
     */
    static
    {
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 4; x++)
            {
                // Array row 7 is screen row 5: white fills a1-d3, and black fills e6-h8.
                INIT_CORNERS_POSITION_1[7 + y][2 + x] = 5;
                INIT_CORNERS_POSITION_1[2 + y][6 + x] = 6;
            }
        }
        for (int y = 2; y < 12; y++)
        {
            for (int x = 2; x < 12; x++)
            {
                // Array rows 6 and 7 stay empty as the two middle rows.
                if ((x + y) % 2 == 1 && (y < 6 || y > 7))
                {
                    INIT_INTER_CHECKERS_POSITION[y][x] = y < 6 ? 6 : 5;
                }
            }
        }
    }

    /** a move with no source yet: square 0 is a real square */
    public static Move getEmptyMove()
    {
        Move move = new Move();
        // dst is -1 too, but moveIsEmpty looks only at src.
        move.src = -1;
        move.dst = -1;
        return move;
    }

    public static boolean moveIsEmpty(Move move)
    {
        return move.src < 0;
    }

    public static boolean moveIsCapture(Move move)
    {
        return move.captured != null && move.captured.size() > 0;
    }

    /** the copy owns its lists, so the caller may go on changing the move it copied */
    public static Move copyMove(Move move)
    {
        Move copy = new Move();
        copy.src = move.src;
        copy.dst = move.dst;
        copy.transformation = move.transformation;
        copy.initFigure = move.initFigure;
        copy.finalFigure = move.finalFigure;
        // New lists, but the same Field objects, so changing a captured Field shows in both moves.
        copy.captured = move.captured == null ? null : new ArrayList<>(move.captured);
        copy.fields = move.fields == null ? null : new ArrayList<>(move.fields);
        return copy;
    }

    /** algebraic: "c3-d4" for a plain move, "c3:e5:g3" for a capture, on any board size */
    public static String moveToStr(Move move, byte boardSize)
    {
        // n = boardSize + 1, the number of squares a row.
        return moveToStr(move, boardSize + 1, false, ":");
    }

    public static String moveToStrRussian(Move move)
    {
        return moveToStr(move, 8, false, ":");
    }

    public static String moveToStrBrazilian(Move move)
    {
        return moveToStr(move, 8, false, "x");
    }

    /** dark squares numbered 1-32 */
    public static String moveToStrCheckers(Move move)
    {
        return moveToStr(move, 8, true, "x");
    }

    /** dark squares numbered 1-50 */
    public static String moveToStrInternational(Move move)
    {
        return moveToStr(move, 10, true, "x");
    }

    private static String moveToStr(Move move, int n, boolean numbers, String captureSign)
    {
        String text = squareToStr(move.src, n, numbers);

        // A move without landing squares prints as src-dst even when it jumps, so b3 over c3 and
        // e3 prints as b3-f3.
        if (move.fields == null || move.fields.isEmpty())
        {
            return text + "-" + squareToStr(move.dst, n, numbers);
        }
        for (byte field : move.fields)
        {
            text += captureSign + squareToStr(field, n, numbers);
        }
        return text;
    }

    /**
     * Column letters from a at the left and row numbers from 1 at the bottom, or the number of a
     * dark square counted row by row from the top left.
     */
    private static String squareToStr(int square, int n, boolean numbers)
    {
        if (numbers)
        {
            // Only one square in two of a row is dark, hence the x / 2. With 10 squares a row, b4
            // is square 61: 6 * 5 + 1 / 2 + 1 = 31.
            return Integer.toString(square / n * (n / 2) + square % n / 2 + 1);
        }
        // With n = 8, square 43 is column 3 and row 5, giving d and 8 - 5 = 3, so d3.
        return (char) ('a' + square % n) + Integer.toString(n - square / n);
    }

    /**
     * Reads back what moveToStr writes.
     */
    public static Move strToMove(String text, byte boardSize)
    {
        int n = boardSize + 1;
        // Reads only the algebraic form, with '-' or ':' between squares.
        String[] squares = text.split("[-:]");
        Move move = getEmptyMove();

        if (text.contains(":"))
        {
            move.fields = new ArrayList<>();
        }
        for (int i = 0; i < squares.length; i++)
        {
            // The inverse of squareToStr: d3 with n = 8 is (8 - 3) * 8 + 3 = 43.
            byte square = (byte) ((n - Integer.parseInt(squares[i].substring(1))) * n + squares[i].charAt(0) - 'a');

            if (i == 0)
            {
                move.src = square;
            }
            else if (move.fields != null)
            {
                // Every square after the first is a landing square; a plain move keeps fields
                // null.
                move.fields.add(square);
            }
            // The last square read becomes dst.
            move.dst = square;
        }
        return move;
    }
}
