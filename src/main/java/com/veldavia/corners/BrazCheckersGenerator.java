/*
 * Builds the list of legal moves for one side from a bordered board array, in which playable cells
 * start at index 2 and are numbered (y-2)*(boardSize+1)+(x-2). generate walks the side's enabled
 * figures, sending queens to queenMoves and checkers to checkersCaptures. Those two recurse
 * through capture chains and collect finished chains in one list shared by all figures, while
 * plain steps go into a separate result list. While a chain is explored the recursion empties the
 * mover's cell and sets bit 0x80 on cells, restoring both afterwards. If any capture was found,
 * only the chains with the most captured pieces are returned; otherwise the quiet moves are.
 */
package com.veldavia.corners;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrazCheckersGenerator extends Generator {

    /**
     * Row stride for square numbering is boardSize+1; generate overwrites this from the board
     * before either helper runs, and both helpers read it.
     */
    private byte boardSize = 7;

    public BrazCheckersGenerator() {
        notationType = NotationType.Brazilian;
    }

    /**
     * Returns the quiet moves for color (1 for white, anything else for black), or, when at least
     * one capture exists, only the capture chains of maximal length; returns an empty LinkedList
     * when the figure list is empty.
     */
    @Override
    public List<Move> generate(Board board, int color) {

        List<Move> result = new ArrayList<>();
        List<Move> captured = new ArrayList<>();

        // Scratch move reused for every figure; only copies made by Types.copyMove are stored.
        Move move = Types.getEmptyMove();

        byte figureColor, opponentColor, fieldX, fieldY;
        // Colours are bit flags 1 and 2 in a cell value, so an opponent piece is tested with (cell
        // & opponentColor) == opponentColor.
        opponentColor = (byte) (color == 1 ? 2 : 1);

        boardSize = board.getBoardSize();

        // The capture helpers write into this array during their search and restore each changed
        // cell before returning.
        int[][] position = board.getPosition();

        // Disabled entries are skipped.
        List<Field> figures = board.getBlackFigures();

        if (color == 1) {
            figures = board.getWhiteFigures();
            figureColor = 1;
        } else {
            figureColor = 2;
        }

        if (figures.size() == 0) {
            return new LinkedList<>();
        }

        byte direction;
        for (byte i = 0; i < figures.size(); i++) {
            if (figures.get(i).enable) {
                fieldY = figures.get(i).y;
                fieldX = figures.get(i).x;

                // Square number of the figure, e.g. boardSize 7, x=4, y=3 gives (3-2)*8+(4-2) =
                // 10; the resets that follow matter because the scratch move still holds the
                // previous figure's values.
                move.src = (byte) ((fieldY - 2) * (boardSize + 1) + (fieldX - 2));
                move.transformation = false;
                move.captured = null;
                move.fields = null;

                // Bit 8 in the cell marks a queen and bit 4 a plain checker; a cell with neither
                // produces no moves.
                if ((position[fieldY][fieldX] & 8) == 8) {
                    // queen moves

                    queenMoves(fieldX, fieldY, position, opponentColor, captured, result, Types.getEmptyMove());

                } else {
                    if ((position[fieldY][fieldX] & 4) == 4) {
                        // checker moves

                        checkersCaptures(fieldX, fieldY, position, opponentColor, captured, Types.getEmptyMove());

                        // Plain steps are added only while no capture has been found for this or
                        // any earlier figure; once captures exist, generate returns only them
                        // anyway.
                        if (captured.size() == 0) {
                            // simple checker moves

                            direction = (byte) (figureColor == 1 ? -1 : 1);

                            // White steps toward lower rows and promotes on reaching row 2, black
                            // steps upward and promotes at row boardSize+2; && binds tighter than
                            // ||, so each side is checked on its own.
                            if ((figureColor == 1) && ((fieldY + direction) == 2) || ((figureColor == 2) && ((fieldY + direction) == (boardSize + 2)))) {
                                move.transformation = true;
                                move.initFigure = 4;
                                move.finalFigure = 8;
                            }

                            // Right-forward step into an empty cell; the column fieldX+1 becomes
                            // fieldX-1 after the border offset, e.g. white at x=4, y=5 with
                            // boardSize 7 gives (5-2-1)*8+3 = 19.
                            if (position[fieldY + direction][fieldX + 1] == 0) {
                                move.dst = (byte) ((fieldY - 2 + direction) * (boardSize + 1)
                                        + (fieldX - 1));
                                // Promoting moves go to the front of the list, ordinary ones to
                                // the back.
                                if (move.transformation) {
                                    result.add(0, Types.copyMove(move));
                                } else {
                                    result.add(Types.copyMove(move));
                                }
                            }

                            // Left-forward step under the same rules, with destination column
                            // fieldX-3.
                            if (position[fieldY + direction][fieldX - 1] == 0) {
                                move.dst = (byte) ((fieldY - 2 + direction) * (boardSize + 1)
                                        + (fieldX - 3));
                                if (move.transformation) {
                                    result.add(0, Types.copyMove(move));
                                } else {
                                    result.add(Types.copyMove(move));
                                }
                            }
                        }
                    }
                }
            }

        }

        // Every chain is appended only when its capture count is at least that of the last entry,
        // so the list never decreases in count and its last element holds the maximum.
        if (captured.size() > 0) {
            List<Move> longestCaptures = new LinkedList<>();

            // Example: counts 1, 2, 2 give maxCaptures 2 and both two-capture chains are returned;
            // the shorter chain still in the list is dropped here.
            int maxCaptures = captured.get(captured.size() - 1).captured.size();

            for (int i = 0; i < captured.size(); i++) {
                if (captured.get(i).captured.size() >= maxCaptures) {
                    longestCaptures.add(captured.get(i));
                }
            }

            return longestCaptures;
        } else {
            return result;
        }
    }

    /**
     * Depth-first search of a checker's capture chains from (fieldX, fieldY); move is empty for
     * the first jump, otherwise it is the chain so far, and each chain that cannot be extended is
     * appended to captures.
     */
    private void checkersCaptures(byte fieldX, byte fieldY, int[][] position, byte opponentColor, List<Move> captures, Move move) {
        byte cx, cy;
        Field captured;

        // Working move for this level: it keeps the chain's original source square and is rebuilt
        // for each direction tried.
        Move prevMove = Types.getEmptyMove();
        if (!Types.moveIsEmpty(move)) {
            prevMove.src = move.src;
        } else {
            prevMove.src = (byte) ((fieldY - 2) * (boardSize + 1) + (fieldX - 2));
        }

        // Tries the four combinations of DY_DIRECTION and DX_DIRECTION; a jump needs an opponent
        // piece alongside whose cell lacks bit 0x80, and an empty (0) cell directly behind it.
        for (byte dy = 0; dy <= 1; dy++) {
            for (byte dx = 0; dx <= 1; dx++) {
                if ((position[fieldY + DY_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]] & opponentColor) == opponentColor) {
                    if ((position[fieldY + DY_DIRECTION[dy] * 2][fieldX + DX_DIRECTION[dx] * 2] == 0)
                            && ((position[fieldY + DY_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]] & 0x80) == 0)) {

                        // Reset because the previous direction may have flagged prevMove as
                        // promoting.
                        prevMove.transformation = false;

                        cx = (byte) (fieldX + DX_DIRECTION[dx] * 2);
                        cy = (byte) (fieldY + DY_DIRECTION[dy] * 2);

                        prevMove.dst = (byte) ((cy - 2) * (boardSize + 1)
                                + (cx - 2));

                        captured = new Field();
                        captured.x = (byte) (fieldX + DX_DIRECTION[dx]);
                        captured.y = (byte) (fieldY + DX_DIRECTION[dy]);
                        captured.figure = (byte) position[fieldY + DY_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]];
                        captured.enable = false;
                        captured.numInList = 0;

                        byte dst = prevMove.dst;
                        prevMove.captured = new LinkedList<>();
                        prevMove.fields = new LinkedList<>();

                        // Copies the parent chain's captured pieces and landing fields into fresh
                        // lists, so sibling branches never alter each other's lists; only the
                        // Field references are shared.
                        if (!Types.moveIsEmpty(move)) {
                            for (byte j = 0; j < move.captured.size(); j++) {
                                prevMove.captured.add(move.captured.get(j));
                            }
                            for (byte j = 0; j < move.fields.size(); j++) {
                                prevMove.fields.add(move.fields.get(j));
                            }
                        }

                        // Promotion when this jump lands on the mover's far row: row boardSize+2
                        // for black (opponent 1), row 2 for white (opponent 2).
                        if (((opponentColor == 1) && ((fieldY + DY_DIRECTION[dy] * 2) == (boardSize + 2)))
                                || ((opponentColor == 2) && ((fieldY + DY_DIRECTION[dy] * 2) == 2))) {
                            prevMove.transformation = true;
                            prevMove.initFigure = 4;
                            prevMove.finalFigure = 8;
                        }

                        prevMove.captured.add(captured);
                        prevMove.fields.add(dst);

                        // Size before recursing; if the recursive call appends nothing, this chain
                        // could not be extended and is itself a finished capture.
                        int size = captures.size();

                        // lift the moving piece and mark the captured one so it cannot be taken twice
                        byte f = (byte) position[fieldY][fieldX];
                        position[fieldY][fieldX] = 0;
                        byte captFigure = (byte) position[fieldY + DX_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]];
                        position[fieldY + DX_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]] = (byte) (captFigure | 0x80);

                        checkersCaptures(cx, cy, position, opponentColor, captures, prevMove);

                        // Restoring before the next direction keeps sibling branches and later
                        // figures working on the original board.
                        position[fieldY][fieldX] = f;
                        position[fieldY + DX_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]] = (byte) (position[fieldY + DX_DIRECTION[dy]][fieldX + DX_DIRECTION[dx]] & 0x7f);

                        // A finished chain is kept only if it captures at least as many pieces as
                        // the last entry, e.g. with a two-capture chain already stored, a single
                        // capture is dropped.
                        if ((size >= captures.size())
                                && ((captures.size() <= 0)
                                || (prevMove.captured.size() >= captures.get(captures.size() - 1).captured.size()))) {
                            captures.add(Types.copyMove(prevMove));
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists a queen's quiet slides into result and, with the same recursion as checkersCaptures,
     * its capture chains into captures; move is empty on the first call, otherwise it is the chain
     * so far.
     */
    private void queenMoves(byte fieldX, byte fieldY, int[][] position, byte opponentColor, List<Move> captures, List<Move> result, Move move) {
        byte number, cx, cy, size, f, captFigure;
        Field captured;
        boolean captureOnly;

        Move prevMove = Types.getEmptyMove();
        // A continuation inherits the chain's source square and promotion fields.
        if (!Types.moveIsEmpty(move)) {
            prevMove.src = move.src;
            prevMove.initFigure = move.initFigure;
            prevMove.finalFigure = move.finalFigure;
            prevMove.transformation = move.transformation;
        } else {
            prevMove.src = (byte) ((fieldY - 2) * (boardSize + 1) + (fieldX - 2));
        }

        // Decided once on entry, so captures found later in this call do not stop quiet slides in
        // its remaining directions; generate discards those when any capture exists.
        captureOnly = (captures.size() > 0) || (!Types.moveIsEmpty(move) && Types.moveIsCapture(move));

        for (byte dy = 0; dy <= 1; dy++) {
            for (byte dx = 0; dx <= 1; dx++) {
                number = 1;
                // Slides over empty cells along the diagonal, inserting each as a quiet
                // destination at the front of result; number ends at the first non-empty cell.
                while (position[fieldY + DY_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number] == 0) {
                    if (!captureOnly) {
                        prevMove.dst = (byte) ((fieldY - 2 + DY_DIRECTION[dy] * number) * (boardSize + 1)
                                + (fieldX - 2 + DX_DIRECTION[dx] * number));
                        result.add(0, Types.copyMove(prevMove));
                    }
                    number++;
                }
                // Only an opponent piece at the end of the slide can be jumped; any other
                // non-empty cell ends this direction.
                if ((position[fieldY + DY_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number] & opponentColor) == opponentColor) {
                    // A cell carrying 0x80 cannot be captured and, being non-zero, also stops the
                    // slide, so the queen cannot pass over it.
                    if ((position[fieldY + DY_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number] & 0x80) == 0) {
                        //maybe capture

                        captured = new Field();
                        captured.x = (byte) (fieldX + DX_DIRECTION[dx] * number);
                        captured.y = (byte) (fieldY + DX_DIRECTION[dy] * number);
                        captured.figure = (byte) position[fieldY + DY_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number];
                        captured.enable = false;
                        captured.numInList = 0;

                        // landing fields behind the captured piece
                        int step = 1;
                        // Every empty cell behind the jumped piece is a separate landing choice,
                        // e.g. two empty cells there give two branches, each recursed into.
                        while (position[fieldY + DY_DIRECTION[dy] * (number + step)][fieldX + DX_DIRECTION[dx] * (number + step)] == 0) {
                            cx = (byte) (fieldX + DX_DIRECTION[dx] * (number + step));
                            cy = (byte) (fieldY + DY_DIRECTION[dy] * (number + step));

                            prevMove.dst = (byte) ((cy - 2) * (boardSize + 1) + (cx - 2));

                            byte dst = prevMove.dst;
                            prevMove.captured = new LinkedList<>();
                            prevMove.fields = new LinkedList<>();

                            if (!Types.moveIsEmpty(move)) {
                                for (byte j = 0; j < move.captured.size(); j++) {
                                    prevMove.captured.add(move.captured.get(j));
                                }
                                for (byte j = 0; j < move.fields.size(); j++) {
                                    prevMove.fields.add(move.fields.get(j));
                                }
                            }

                            prevMove.captured.add(captured);
                            prevMove.fields.add(dst);

                            size = (byte) captures.size();

                            // Emptying the origin lets later jumps of the chain slide across or
                            // land on the square the queen started from.
                            f = (byte) position[fieldY][fieldX];
                            position[fieldY][fieldX] = 0;

                            captFigure = (byte) position[fieldY + DX_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number];
                            position[fieldY + DX_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number] = (byte) (captFigure | 0x80);

                            queenMoves(cx, cy, position, opponentColor, captures, result, prevMove);

                            position[fieldY][fieldX] = f;
                            position[fieldY + DX_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number] = (byte) (position[fieldY + DX_DIRECTION[dy] * number][fieldX + DX_DIRECTION[dx] * number] & 0x7f);

                            // Same rule as for checkers: only chains that cannot be extended and
                            // are not shorter than the last stored one are kept.
                            if ((size >= captures.size())
                                    && ((captures.size() <= 0)
                                    || (prevMove.captured.size() >= captures.get(captures.size() - 1).captured.size()))) {
                                captures.add(Types.copyMove(prevMove));
                            }

                            step++;
                        }
                    }
                }
            }
        }
    }
}
