package com.veldavia.corners;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The computer player: a negamax search with alpha-beta pruning over the corners moves, scored by
 * CornersEvaluater, that plays its best move on the board view.
 */
public class Player
{
    /**
     * Plies searched: the root move plus two replies.
     */
    private static final int DEPTH = 3;

    public int color;

    private final CheckersGraphBoard graphBoard;

    /**
     * Corners moves only; setPosition likewise builds an 8x8 board.
     */
    private final Generator generator = new CornersGenerator();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Board board = new Board(false);

    /** a search plays its move only while this is still the number it started with */
    private volatile int searchNumber = 0;

    public Player(CheckersGraphBoard graphBoard, int color)
    {
        this.graphBoard = graphBoard;
        this.color = color;
    }

    /** copies the position into the player's own board */
    public void setPosition(int[][] position, int color)
    {
        // A fresh board, so a search still running keeps the board it started on.
        board = new Board(false);
        board.setPosition(position);
        this.color = color;
    }

    /** searches on a background thread, then plays the best move on the main looper */
    public void search()
    {
        // Taken on the calling thread; any later search or stopSearch makes this result stale.
        final int number = ++searchNumber;
        final Board searchBoard = board;
        final int searchColor = color;

        new Thread(new Runnable()
        {
            public void run()
            {
                final Move best = bestMove(searchBoard, searchColor);

                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Checked on the main looper; null means the side had no move.
                        if (best != null && number == searchNumber)
                        {
                            graphBoard.makeMove(best);
                        }
                    }
                });
            }
        }).start();
    }

    /** a running search drops its result */
    public void stopSearch()
    {
        searchNumber++;
    }

    private Move bestMove(Board searchBoard, int colour)
    {
        Evaluater evaluater = new CornersEvaluater();
        evaluater.board = searchBoard;
        Move best = null;
        float alpha = -Float.MAX_VALUE;

        for (Move move : generator.generate(searchBoard, colour))
        {
            searchBoard.makeMove(move);
            // 3 - colour swaps 1 and 2, and the child sees the window negated.
            float value = -negamax(searchBoard, evaluater, 3 - colour, DEPTH - 1, -Float.MAX_VALUE, -alpha);
            searchBoard.unmakeMove();

            // best == null takes the first move even when every score is -Float.MAX_VALUE.
            if (best == null || value > alpha)
            {
                alpha = value;
                best = move;
            }
        }
        return best;
    }

    private float negamax(Board searchBoard, Evaluater evaluater, int colour, int depth, float alpha, float beta)
    {
        if (depth == 0)
        {
            return evaluater.evaluate(colour);
        }
        List<Move> moves = generator.generate(searchBoard, colour);

        if (moves.isEmpty())
        {
            // With no moves, the position is scored as it stands, from colour's side.
            return evaluater.evaluate(colour);
        }
        for (Move move : moves)
        {
            searchBoard.makeMove(move);
            float value = -negamax(searchBoard, evaluater, 3 - colour, depth - 1, -beta, -alpha);
            searchBoard.unmakeMove();

            if (value > alpha)
            {
                alpha = value;
                // Cut-off: the opponent already has a better line, so the remaining moves cannot
                // change the result.
                if (alpha >= beta)
                {
                    break;
                }
            }
        }
        return alpha;
    }
}
