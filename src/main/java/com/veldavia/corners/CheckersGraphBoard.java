/*
 * Draws a square board of skin tiles and pieces from a Board model, turns taps into moves picked
 * from the generator's legal moves, and applies them. A first tap puts a piece into selectFields,
 * later taps add capture hops, and a complete move goes to makeMove. makeMove either slides the
 * piece with a Timer whose ticks are posted to the main thread, or calls simpleMove directly.
 * simpleMove updates the model, capture counts, move text and listeners, checks for the end, then
 * passes the turn, switches clocks and starts a computer search. In History mode a parsed move
 * list is stepped forward and back on the same board.
 */
package com.veldavia.corners;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Squares are addressed three ways. Move indices use y * n + x, where n is getBoardSize() + 1. The
 * position array uses fig[y + 2][x + 2]. Screen cells equal (x, y), or (n - 1 - x, n - 1 - y)
 * while rotated. If getBoardSize() returns 7, index 19 is x 3, y 2, array cell [4][5], and rotated
 * screen cell (4, 5).
 */
public class CheckersGraphBoard extends View {

    /**
     * Holds the canvas passed to onDraw so the draw helpers can use it; it is only meant to be
     * drawn on during that call.
     */
    private Canvas canvas;

    private Board fBoard;

    /**
     * Side to move, 1 or 2; userTapped ignores taps while it is 0.
     */
    public int currentColor;

    /**
     * Pixel size of one square, recomputed by getFieldSize at each draw and animation tick.
     */
    private int fieldSize;

    /**
     * Board coordinates, not rotated. Entry 0 is the selected piece and later entries are capture
     * hops chosen so far; selectMove also stores last-move marks here.
     */
    private ArrayList<SelectFieldCoord> selectFields;

    /**
     * Destinations shown as dots by drawLegalMoves, also in board coordinates; rebuilt by
     * selectLegalMoves.
     */
    private ArrayList<SelectFieldCoord> legalMovesFields;

    private final int SELECTION_COLOR = 0xBB00FF00;

    private final int LEGAL_MOVES_COLOR = 0xDDFFFF00;

    /**
     * Timer, task and handler are replaced together by createAnimationTimer before each animated
     * move.
     */
    private Timer animationTimer;

    private AnimationTimerTask animationTimerTask;

    private Handler animationHandler;

    public ChessClock whiteClock;

    public ChessClock blackClock;

    /**
     * When true, makeMove slides the piece before applying it; otherwise the move is applied at
     * once.
     */
    public boolean animation;

    /**
     * When true, the dots in legalMovesFields are drawn over the pieces.
     */
    public boolean legalMoves;

    /**
     * When true, selectMove marks the source and destination of each applied move.
     */
    public boolean lastMove;

    /**
     * True from startAnimation until stopAnimation; taps and rotation are ignored meanwhile.
     */
    private boolean isAnimation;

    /**
     * Delay and period in milliseconds between animation ticks.
     */
    private int animationSpeed = 10;

    private int animationCheckerLeft = 0;

    private int animationCheckerTop = 0;

    /**
     * Pixels moved along each axis per tick, so a 125-pixel square takes 13 ticks, about 130 ms at
     * the default speed.
     */
    private int animationStep = 10;

    /**
     * Move being animated and the index of the capture leg in progress; both are reset once the
     * move is applied.
     */
    private Move currentMove;

    private int currentField;

    /**
     * Pieces taken from each side, summed from move.captured and handed to the captured pieces
     * view.
     */
    private int whiteCaptured = 0;

    private int blackCaptured = 0;

    private boolean isRotation = false;
    
    public Generator generator;

    private Bitmap currentFieldsSkin;

    private Bitmap currentFiguresSkin;

    /**
     * Edge length of one tile in both skin bitmaps, taken once from the default field skin, which
     * holds two tiles side by side.
     */
    private int fSkinSizeField;

    /**
     * Screen cells, already rotated, whose piece drawFigures covers with a plain square while its
     * copy is animated.
     */
    private ArrayList<FieldCoord> hiddenFigures;

    private String[] abbr;

    private long[] whiteKeys = new long[255];
    
    private long[] blackKeys = new long[255];
    
    private int whiteRepeatCount = 0;
    
    private int blackRepeatCount = 0;

    /**
     * Moves replayed in History mode; currentGameMove is how many of them are applied to fBoard,
     * from 0 to gameMoves.size().
     */
    private List<Move> gameMoves;

    private TextView gameTextView;
    
    private int currentGameMove = 0;
    
    public BoardMode mode;
    
    public Player player1;
    
    public Player player2;

    private OnMoveListener moveListener;
    
    private OnGameOverListener gameOverListener;
    
    private OnSizeChangedListener sizeChangedListener;
    
    private int topOffset = 0;
    
    private boolean internationalBoard = false;
    
    private CapturedPiecesView capturedPiecesView;
    
    public CheckersGraphBoard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        
        loadSkins();
        initBoard();
    }
    
    /**
     * The flag must be set before initBoard so the first Board is built with the right size.
     */
    public CheckersGraphBoard(Context context, AttributeSet attributeSet, boolean international) {
        super(context, attributeSet);
        
        internationalBoard = international;

        loadSkins();
        initBoard();
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture acts. Returning true keeps the rest of the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isAnimation) {
            userTapped(event);
        }

        return true;
    }
    
    public void setPosition(int[][] position) {
        fBoard.setPosition(position);
        invalidate();
    }
    
    public void setAbbr(String[] abbrValues) {
        this.abbr = abbrValues;
    }
    
    public String getMovesAsString() {
        return this.fBoard.getMovesAsString();
    }
    
    /**
     * Rebuilds gameMoves from a space-separated list, starting from the initial position with
     * color to move. Each typed move is matched against the generator's legal moves on a scratch
     * board. It is matched by source and hops, or by source and destination when it has no hops. A
     * token that matches nothing is skipped without stopping the replay.
     */
    public boolean setMovesFromString(String value, int color) {
        // split always returns at least one element, so success depends only on generator being
        // set.
        String[] movesList = value.split(" ");
        
        boolean success = false;
        
        if (movesList.length > 0 && generator != null) {
            this.gameMoves = new LinkedList<Move>();
            mode = BoardMode.History;

            currentColor = color;
            // Scratch board for matching only; the displayed board is reset afterwards by
            // firstMove.
            Board board = new Board(internationalBoard);
            board.setPosition(internationalBoard ? Types.INIT_INTER_CHECKERS_POSITION : Types.INIT_CORNERS_POSITION_1);
            byte boardSize = board.getBoardSize();

            for (int i = 0; i < movesList.length; i++) {
                Move typedMove = Types.strToMove(movesList[i], boardSize);

                List<Move> generatedMoves = generator.generate(board, color);
                
                for (int k = 0; k < generatedMoves.size(); k++) {
                    Move currentPossibleMove = generatedMoves.get(k);
                    
                    // Both sides of the comparison are indices built with the same board size, so
                    // equal values mean the same square.
                    if (typedMove.src == currentPossibleMove.src) {
                        boolean matched = false;

                        if (typedMove.fields != null && typedMove.fields.size() > 0) {
                            if (currentPossibleMove.fields != null && currentPossibleMove.fields.size() > 0) {
                                boolean hopsMatch = true;

                                // Only typedMove's hops are compared, so a typed prefix matches
                                // the first longer generated path with the same source, and a
                                // typed path longer than the generated one matches nothing.
                                for (int j = 0; j < typedMove.fields.size(); j++) {
                                    if (j >= currentPossibleMove.fields.size() || typedMove.fields.get(j).byteValue() != currentPossibleMove.fields.get(j).byteValue()) {
                                        hopsMatch = false;
                                        break;
                                    }
                                }
                                matched = hopsMatch;
                            }
                        } else {
                            // A typed move without hops is compared by destination alone.
                            if (typedMove.dst == currentPossibleMove.dst) {
                                matched = true;
                            }
                        }

                        if (matched) {
                            // Applying the match keeps the scratch board in step, so the next
                            // token is checked against the following position.
                            board.makeMove(currentPossibleMove);
                            this.gameMoves.add(currentPossibleMove);
                            break;
                        }
                    }
                }
                // The side flips after every token, matched or not, so a skipped token shifts the
                // color for the rest of the list.
                if (color == 1) {
                    color = 2;
                } else {
                    color = 1;
                }
            }

            // The displayed board starts at the initial position; nextMove and prevMove then walk
            // gameMoves.
            firstMove();
            invalidate();

            success = true;
        }
        
        // Runs even on failure; setGameTextFromMoves does nothing for a null or empty list.
        setGameTextFromMoves(this.gameMoves);
        
        return success;
    }

    public void setGameTextView(TextView textView) {
        gameTextView = textView;
        setGameText();
    }
    
    public TextView getGameTextView() {
        return this.gameTextView;
    }
    
    /**
     * Rewinds the history to its start by rebuilding fBoard through reset.
     */
    public void firstMove() {
        currentGameMove = 0;
        this.reset();
        invalidate();
    }
    
    /**
     * Calls nextMove until every stored move is applied; nextMove's bound check ends the loop.
     */
    public void lastMove() {
        if (this.gameMoves != null) {
            while (currentGameMove < this.gameMoves.size()) {
                nextMove();
            }
            invalidate();
        }
    }
    
    /**
     * Applies the next stored move to fBoard and advances the index; does nothing at the end of
     * the list.
     */
    public void nextMove() {
        if (this.gameMoves != null && currentGameMove < this.gameMoves.size()) {
            Move move = this.gameMoves.get(currentGameMove);
            this.fBoard.makeMove(move);
            currentGameMove++;
            
            invalidate();
        }
    }
    
    /**
     * Undoes the last applied move through the board's own undo and steps the index back; does
     * nothing at index 0.
     */
    public void prevMove() {
        if (this.gameMoves != null && this.gameMoves.size() > 0 && currentGameMove > 0) {
            if (currentGameMove <= this.gameMoves.size()) {
                this.fBoard.unmakeMove();
                currentGameMove--;
                
                invalidate();
            }
        }
    }

    public int getCountMoves() {
        return this.fBoard.getCountMoves();
    }
    
    /**
     * Rotation is refused during an animation because the sliding piece's pixel position was set
     * in the old orientation.
     */
    public void rotate() {
        if (!isAnimation) {
            isRotation = !isRotation;
            invalidate();
        }
    }
    
    public boolean getRotate() {
        return isRotation;
    }
    
    public void setRotate(boolean value) {
        isRotation = value;
        invalidate();
    }
    
    /**
     * Clears selection, hidden squares, repeat and capture counts, and builds a new Board at the
     * initial position. currentColor, mode and rotation are left as they were.
     */
    public void reset() {
        currentMove = Types.getEmptyMove();
        currentField = 0;

        whiteRepeatCount = 0;
        blackRepeatCount = 0;
        
        this.whiteCaptured = 0;
        this.blackCaptured = 0;

        clearSelectFields();
        clearHiddenFigures();
        clearLegalMovesFields();

        fBoard = new Board(internationalBoard);
        this.fBoard.setPosition((this.internationalBoard ? Types.INIT_INTER_CHECKERS_POSITION : Types.INIT_CORNERS_POSITION_1));
    }
    
    /**
     * History mode shows the stored replay list; other modes show the moves recorded by fBoard.
     */
    private void setGameText() {
        if (this.mode == BoardMode.History) {
            setGameTextFromMoves(this.gameMoves);
        } else {
            setGameTextFromMoves(this.fBoard.getMoves());
        }
    }

    /**
     * Numbers every pair of tokens and keeps each token from its third character on, unless it is
     * "o-o" or "o-o-o". Tokens shorter than four characters are dropped. "c3d4 f6e5" becomes "1.
     * d4 e5 ".
     */
    private void setGameTextFromText(String allMovesStr) {
        if (this.gameTextView != null && allMovesStr.length() > 0) {
            String[] movesList = allMovesStr.split(" ");
            String gameText = "";
            int turnNumber = 1;

            for (int i = 0; i < movesList.length; i++) {
                if (i % 2 == 0) {
                    if (i != 0) {
                        gameText += " ";
                    }
                    gameText += Integer.toString(turnNumber) + ". ";
                } else {
                    // The number advances after the second token of a pair, ready for the next
                    // pair.
                    turnNumber++;
                }
                
                // Castling
                if (movesList[i].equals("o-o") || movesList[i].equals("o-o-o")) {
                    gameText += movesList[i] + " ";
                } else {
                    // Not castling
                    if (movesList[i].length() >= 4) {
                        gameText += movesList[i].substring(2) + " ";
                    }
                }
            }

            this.gameTextView.setText(gameText);
        }
    }
    
    /**
     * Formats moves as numbered pairs with two spaces between pairs, such as "1. m1 m2  2. m3", in
     * the notation set for the board.
     */
    private void setGameTextFromMoves(List<Move> moves) {
        if (this.gameTextView != null && moves != null && moves.size() > 0) {
            String gameText = "";
            int turnNumber = 1;
            int turnCount = 0;

            for (int i = 0; i < moves.size(); i++) {
                // turnCount counts moves written: even counts start a numbered pair, odd counts
                // add the second move and bump the number.
                if (turnCount % 2 == 0) {
                    if (turnCount != 0) {
                        gameText += "  ";
                    }
                    gameText += Integer.toString(turnNumber) + ". ";
                } else {
                    gameText += " ";
                    turnNumber++;
                }
                
                Move move = moves.get(i);

                if (internationalBoard) {
                    gameText += Types.moveToStrInternational(move);
                } else {
                    // Outside the international board the notation comes from generator, so
                    // generator must be set before text is built.
                    switch (this.generator.notationType) {
                        case Russian:
                            gameText += Types.moveToStrRussian(move);
                            break;
                        case Brazilian:
                            gameText += Types.moveToStrBrazilian(move);
                            break;
                        case Checkers:
                            gameText += Types.moveToStrCheckers(move);
                            break;
                        default:
                            gameText += Types.moveToStr(move, this.fBoard.getBoardSize());
                            break;
                    }
                }
                turnCount++;
            }

            this.gameTextView.setText(gameText);
        }
    }
    
    /**
     * Both overloads change the existing layout params, so the view must already have them, as it
     * does once placed in a layout.
     */
    public void setSize(int value) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = value;
        lp.height = value;

        setLayoutParams(lp);
    }
    
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();

        lp.width  = width;
        lp.height = height;

        setLayoutParams(lp);
    }
    
    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }
    
    public void setOnGameOverListener(OnGameOverListener listener) {
        gameOverListener = listener;
    }
    
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }
    
    /**
     * Takes back one move. In any computer mode, player1's search is stopped first if it is
     * player1's turn. The selection and animation state are cleared, and the turn passes back.
     */
    public void unmakeMove() {
        if (this.mode != BoardMode.HumanVsHuman && currentColor == player1.color) {
            player1.stopSearch();
        }

        fBoard.unmakeMove();

        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();
        currentMove = Types.getEmptyMove();
        currentField = 0;

        // Flipping back gives the turn to the side whose move was undone.
        currentColor = (currentColor == 1) ? 2 : 1;

        invalidate();
    }
    
    /**
     * Applies a move, sliding it across the board first while animation is on. Highlights and
     * hidden squares are cleared first, so the last-move marks from selectMove replace the old
     * selection.
     */
    public void makeMove(Move move) {
        // Clearing first means the last-move marks added by selectMove are the only highlights
        // afterwards.
        clearSelectFields();
        clearLegalMovesFields();
        clearHiddenFigures();

        if (!Types.moveIsEmpty(move)) {
            if (animation) {
                animationMove(move);
            } else {
                simpleMove(move);
            }
        }
    }
    
    public void addSelectField(SelectFieldCoord selectFieldCoord) {
        selectFields.add(selectFieldCoord);
        invalidate();
    }
    
    public void addSelectField(byte fieldIndexX, byte fieldIndexY, int selectFieldColor) {
        SelectFieldCoord selectFieldCoord = new SelectFieldCoord();

        selectFieldCoord.x = fieldIndexX;
        selectFieldCoord.y = fieldIndexY;
        selectFieldCoord.color = selectFieldColor;

        selectFields.add(selectFieldCoord);
        invalidate();
    }
    
    public void clearSelectFields() {
        selectFields.clear();
        invalidate();
    }
    
    /**
     * Marks where the selected piece can go. Quiet moves mark their destination. Capture moves
     * mark every hop after the hops already chosen, but only if those chosen hops are a prefix of
     * the move's path. With only the piece selected, every hop of every capture path from it is
     * marked.
     */
    public void selectLegalMoves() {
        byte boardSize = fBoard.getBoardSize();
        // n = getBoardSize() + 1 is the divisor that turns a move index into x and y.
        boardSize++;

        List<Move> moves = generator.generate(fBoard, currentColor);

        if (moves.size() > 0 && selectFields.size() > 0) {
            for (int i = 0; i < moves.size(); i++) {
                if (selectFields.get(0).x == (moves.get(i).src % boardSize) && selectFields.get(0).y == (moves.get(i).src / boardSize)) {
                    if (Types.moveIsCapture(moves.get(i))) {
                        for (int j = 0; j < moves.get(i).fields.size(); j++) {
                            // selectFields[j + 1] is the chosen hop that fields[j] must match;
                            // past the end of the selection the hop is new and is marked.
                            if (j + 1 >= selectFields.size()) {
                                SelectFieldCoord selectField = new SelectFieldCoord();

                                selectField.x = (byte) (moves.get(i).fields.get(j) % boardSize);
                                selectField.y = (byte) (moves.get(i).fields.get(j) / boardSize);
                                selectField.color = LEGAL_MOVES_COLOR;

                                legalMovesFields.add(selectField);
                            } else {
                                // A matching hop is already on screen as a selection; the first
                                // mismatch means this path leaves the chosen route, so it is
                                // dropped.
                                if (selectFields.get(j + 1).x == (moves.get(i).fields.get(j) % boardSize) && (selectFields.get(j + 1).y == (moves.get(i).fields.get(j) / boardSize))) {
                                    continue;
                                }
                                else {
                                    break;
                                }
                            }
                        }
                    } else {
                        // Quiet moves have no hop list, so only the destination is marked.
                        SelectFieldCoord selectField = new SelectFieldCoord();

                        selectField.x = (byte) (moves.get(i).dst % boardSize);
                        selectField.y = (byte) (moves.get(i).dst / boardSize);
                        selectField.color = LEGAL_MOVES_COLOR;

                        legalMovesFields.add(selectField);
                    }
                }
            }
        }

        invalidate();
    }
    
    public void clearLegalMovesFields() {
        legalMovesFields.clear();

        invalidate();
    }
    
    /**
     * Unknown indices fall back to the default skin. fSkinSizeField is not recomputed, so each
     * skin is cut into tiles of the default skin's size.
     */
    public void setFieldsSkin(int skinIndex) {
        Resources resources = this.getResources();

        switch(skinIndex) {
            case 0:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.default_field_skin);
                break;
            case 1:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.red);
                break;
            case 2:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.blue);
                break;
            case 3:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.green);
                break;
            case 4:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.brown);
                break;
            case 5:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.maple);
                break;
            case 6:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.brown_2);
                break;
            case 7:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.oldpaper);
                break;
            case 8:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.metal);
                break;
            default:
                currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.default_field_skin);
                break;
        }

        invalidate();
    }
    
    /**
     * Figure skins hold four tiles in a row: white checker, black checker, white king, black king.
     * The same bitmap is passed to the captured pieces view so both stay in sync.
     */
    public void setFiguresSkin(int skinIndex) {
        Resources resources = this.getResources();

        switch(skinIndex) {
            case 0:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.default_figures_skin);
                break;
            case 1:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.white_red_new);
                break;
            case 2:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.glass);
                break;
            case 3:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.wood);
                break;
            case 4:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.white_black);
                break;
            case 5:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.white_red);
                break;
            case 6:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.easycheckers_1);
                break;
            case 7:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.sample);
                break;
            case 8:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.gold_silver);
                break;
            default:
                currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.default_figures_skin);
                break;
        }

        invalidate();
        
        if (this.capturedPiecesView != null) {
            this.capturedPiecesView.setPiecesSkin(this.currentFiguresSkin);
        }
    }
    
    /**
     * Square size is the view width divided by the square count, rounded up: 1000 pixels over 8
     * squares gives 125, 1001 gives 126. Only the width is read, so the board stays square
     * whatever the height.
     */
    public int getFieldSize() {
        byte boardSize = fBoard.getBoardSize();
        boardSize++;

        int w = getWidth();

        w = (int) Math.ceil((double) w / boardSize);

        return w;
    }
    
    /**
     * The new Board gets no starting position here; reset or setPosition must follow before play.
     * The captured pieces view is told the piece count per side for the chosen board.
     */
    public void setInternationalBoard(boolean value) {
        internationalBoard = value;
        fBoard = new Board(internationalBoard);
        
        invalidate();
        
        if (this.capturedPiecesView != null) {
            this.capturedPiecesView.setMaxPieces(value ? 20 : 12);
        }
    }
    
    public boolean getInternationalBoard() {
        return this.internationalBoard;
    }
    
    /**
     * Defaults: two humans, animation and last-move marks on, legal dots off, side 1 to move.
     */
    private void initBoard() {
        selectFields = new ArrayList<SelectFieldCoord>();
        legalMovesFields = new ArrayList<SelectFieldCoord>();
        hiddenFigures = new ArrayList<FieldCoord>();
        
        mode = BoardMode.HumanVsHuman;
        animation = true;
        legalMoves = false;
        lastMove = true;
        currentColor = 1;

        fBoard = new Board(internationalBoard);
        createAnimationTimer();
    }

    private void loadSkins() {
        Resources resources = this.getResources();

        currentFieldsSkin = BitmapFactory.decodeResource(resources, R.drawable.default_field_skin);
        currentFiguresSkin = BitmapFactory.decodeResource(resources, R.drawable.default_figures_skin);

        // The field skin holds two tiles in a row, so one tile is half its width.
        fSkinSizeField = currentFieldsSkin.getWidth() / 2;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        draw();
    }

    /**
     * Paint order matters. Highlights go under the pieces, legal dots over them, and the sliding
     * piece last so it stays on top.
     */
    private void draw() {
        fieldSize = getFieldSize();
        
        canvas.drawColor(0xFF888888);
        
        drawBoard();
        drawSelectFields();
        drawFigures();

        if (legalMoves) {
            drawLegalMoves();
        }

        if (isAnimation) {
            // The tick that ends an animation applies the move before the next frame. A frame can
            // still fall between, so errors from the sliding piece only drop that frame.
            try {
                drawAnimationChecker();
            } catch (Exception ex) {
                // Skip the frame if the animated piece can't be drawn.
            }
        }
    }
    
    /**
     * Paints each square with tile 1 of the field skin where row and column share parity and tile
     * 0 otherwise. Square (0, 0) gets tile 1 and (0, 1) gets tile 0.
     */
    private void drawBoard() {
        byte boardSize = fBoard.getBoardSize();
        boardSize++;

        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                int skinIndex = 0;

                if (i % 2 == 0) {
                    if (j % 2 == 0) {
                        skinIndex = 1;
                    } else {
                        skinIndex = 0;
                    }
                } else {
                    if (j % 2 == 0) {
                        skinIndex = 0;
                    } else {
                        skinIndex = 1;
                    }
                }

                // Source tiles sit side by side, so tile k spans k * fSkinSizeField to (k + 1) *
                // fSkinSizeField horizontally.
                Rect sRect = new Rect(skinIndex * fSkinSizeField, 0,  (skinIndex + 1) * fSkinSizeField, fSkinSizeField);
                Rect dRect = new Rect(j * fieldSize, i * fieldSize, (j + 1) * fieldSize, (i + 1) * fieldSize);

                canvas.drawBitmap(currentFieldsSkin, sRect, dRect, null);
            }
        }
    }
    
    private void drawFigures() {
        int[][] figuresArray = fBoard.getPosition();
        byte boardSize = fBoard.getBoardSize();

        boardSize++;

        Rect sourceRect = null;

        // The array has a two-cell border, so board rows and columns are read from index 2 to n +
        // 1.
        for (byte i = 2; i < boardSize + 2; i++) {
            for (byte j = 2; j < boardSize + 2; j++) {
                // Codes 5, 6, 9 and 10 select tiles 0 to 3 of the figures skin; any other code
                // draws nothing on that square.
                switch (figuresArray[i][j]) {
                    case 5:
                        sourceRect = new Rect(0, 0, fSkinSizeField, fSkinSizeField);
                        break;
                    case 6:
                        sourceRect = new Rect(fSkinSizeField, 0, fSkinSizeField * 2, fSkinSizeField);
                        break;
                    case 9:
                        sourceRect = new Rect(fSkinSizeField * 2, 0, fSkinSizeField * 3, fSkinSizeField);
                        break;
                    case 10:
                        sourceRect = new Rect(fSkinSizeField * 3, 0, fSkinSizeField * 4, fSkinSizeField);
                        break;
                    default:
                        continue;
                }
                
                FieldCoord coord = new FieldCoord();
                
                // Mirrors through n - 1: with n = 8 and array column j = 3, the unrotated x is 1
                // and the rotated x is 6.
                if (isRotation) {
                    coord.x = (byte) (boardSize + 3 - j - 2);
                    coord.y = (byte) (boardSize + 3 - i - 2);
                } else {
                    coord.x = (byte) (j - 2);
                    coord.y = (byte) (i - 2);
                }
                
                Rect drawRect = new Rect(coord.x * fieldSize, coord.y * fieldSize, (coord.x + 1) * fieldSize, (coord.y + 1) * fieldSize);

                // A hidden square gets tile 0 of the field skin in place of its piece, so the
                // piece seems to leave while its copy slides.
                if (fieldIsHidden(coord)) {
                    Rect hiddenRect = new Rect(0, 0, fSkinSizeField, fSkinSizeField);
                    canvas.drawBitmap(currentFieldsSkin, hiddenRect, drawRect, null);
                } else {
                    canvas.drawBitmap(currentFiguresSkin, sourceRect, drawRect, null);
                }
            }
        }
    }
    
    /**
     * Highlights are stored unrotated and mirrored here with getBoardSize(), which equals n - 1,
     * so (x, y) becomes (n - 1 - x, n - 1 - y).
     */
    private void drawSelectFields() {
        byte boardSize = fBoard.getBoardSize();

        if (selectFields.size() > 0) {
            for (int i = 0; i < selectFields.size(); i++) {
                SelectFieldCoord selectField = selectFields.get(i);

                byte iX;
                byte iY;

                if (isRotation) {
                    iX = (byte) (boardSize - selectField.x);
                    iY = (byte) (boardSize - selectField.y);
                } else {
                    iX = selectField.x;
                    iY = selectField.y;
                }

                Rect selectRect = new Rect(iX * fieldSize, iY * fieldSize, (iX + 1) * fieldSize, (iY + 1) * fieldSize);
                Paint selectPaint = new Paint();
                selectPaint.setColor(selectField.color);
                selectPaint.setStyle(Paint.Style.FILL);

                canvas.drawRect(selectRect, selectPaint);
            }
        }
    }

    /**
     * Draws each legal destination as a dot centred in its square, mirrored the same way as
     * highlights.
     */
    private void drawLegalMoves() {
        byte boardSize = fBoard.getBoardSize();

        if (legalMovesFields.size() > 0) {
            for (int i = 0; i < legalMovesFields.size(); i++) {
                SelectFieldCoord selectField = legalMovesFields.get(i);

                byte iX;
                byte iY;

                if (isRotation) {
                    iX = (byte) (boardSize - selectField.x);
                    iY = (byte) (boardSize - selectField.y);
                } else {
                    iX = selectField.x;
                    iY = selectField.y;
                }

                // fieldSize / 2 is integer division: with 125-pixel squares the centre is 62
                // pixels into the square and the radius is 31.
                float x = iX * fieldSize + fieldSize / 2;
                float y = iY * fieldSize + fieldSize / 2;
                float r = (float) (fieldSize / 2 * 0.5);

                Paint selectPaint = new Paint();
                selectPaint.setColor(selectField.color);
                selectPaint.setStyle(Paint.Style.FILL);

                canvas.drawCircle(x, y, r, selectPaint);
            }
        }
    }

    /**
     * Draws the moving piece at its current pixel position. The tile is read from the source
     * square, which still holds the piece because the move is applied to fBoard only after the
     * slide ends.
     */
    private void drawAnimationChecker() {
        int[][] figuresArray = fBoard.getPosition();

        byte boardSize = fBoard.getBoardSize();
        boardSize++;

        int y = currentMove.src / boardSize;
        int x = currentMove.src % boardSize;

        Rect sourceRect = null;

        // An unexpected code gives an empty source rectangle, so nothing is drawn.
        switch (figuresArray[y + 2][x + 2]) {
            case 5:
                sourceRect = new Rect(0, 0, fSkinSizeField, fSkinSizeField);
                break;
            case 6:
                sourceRect = new Rect(fSkinSizeField, 0, fSkinSizeField * 2, fSkinSizeField);
                break;
            case 9:
                sourceRect = new Rect(fSkinSizeField * 2, 0, fSkinSizeField * 3, fSkinSizeField);
                break;
            case 10:
                sourceRect = new Rect(fSkinSizeField * 3, 0, fSkinSizeField * 4, fSkinSizeField);
                break;
            default:
                sourceRect =  new Rect(0, 0, 0, 0);
                break;
        }
  
        Rect drawRect = new Rect(animationCheckerLeft, animationCheckerTop, animationCheckerLeft + fieldSize, animationCheckerTop + fieldSize);
        canvas.drawBitmap(currentFiguresSkin, sourceRect, drawRect, null);
    }
    
    /**
     * Linear search of hiddenFigures by screen cell; the list holds one entry during an animation
     * and none otherwise.
     */
    private boolean fieldIsHidden(FieldCoord coord) {
        boolean hidden = false;

        for (int i = 0; i < hiddenFigures.size(); i++) {
            if (hiddenFigures.get(i).x == coord.x && hiddenFigures.get(i).y == coord.y) {
                hidden = true;

                break;
            }
        }

        return hidden;
    }
    
    /**
     * Taps count only for a human side: in HumanVsHuman always, in HumanVsComp only for side 1, in
     * CompVsHuman only for side 2. The tapped cell is matched against the generated moves. It can
     * extend or finish a capture along the chosen hops, finish a quiet move from the selected
     * piece, or select a new piece that has a legal move.
     */
    private void userTapped(MotionEvent event) {
        byte boardSize = fBoard.getBoardSize();

        if (mode == BoardMode.HumanVsHuman || (mode == BoardMode.HumanVsComp && currentColor == 1) || (mode == BoardMode.CompVsHuman && currentColor == 2)) {
            if (generator != null && currentColor != 0) {
                // Pixels are divided by the square size: with 125-pixel squares a tap at (300,
                // 130) is cell (2, 1).
                byte iX = (byte) Math.floor(event.getX() / fieldSize);
                byte iY = (byte) Math.floor(event.getY() / fieldSize);

                // Taps are turned back into board coordinates so they compare directly with move
                // indices and selectFields.
                if (isRotation) {
                    iX = (byte) (boardSize - iX);
                    iY = (byte) (boardSize - iY);
                }

                List<Move> moves = generator.generate(fBoard, currentColor);

                if (moves.size() > 0) {
                    movesLoop:
                    for (int i = 0; i < moves.size(); i++) {
                        // With a selection, entry 0 is the piece and later entries are capture
                        // hops already tapped.
                        if (selectFields.size() > 0) {
                            if (Types.moveIsCapture(moves.get(i)) && moves.get(i).src % (boardSize + 1) == selectFields.get(0).x && moves.get(i).src / (boardSize + 1) == selectFields.get(0).y) {
                                int j = 0;

                                // The already selected capture path must be a prefix of this move.
                                for (j = 0; j < selectFields.size() - 1; j++) {
                                    if (moves.get(i).fields.get(j) % (boardSize + 1) != selectFields.get(j + 1).x || moves.get(i).fields.get(j) / (boardSize + 1) != selectFields.get(j + 1).y) {
                                        continue movesLoop;
                                    }
                                }

                                // After the prefix loop, j is the number of hops already chosen,
                                // so fields[j] is the only hop a tap may add next.
                                if (moves.get(i).fields.get(j) % (boardSize + 1) == iX && moves.get(i).fields.get(j) / (boardSize + 1) == iY) {
                                    // The tap lands on the final hop, so the whole capture is
                                    // played; otherwise the hop is added and the dots are rebuilt
                                    // from the longer prefix.
                                    if (j == moves.get(i).fields.size() - 1) {
                                        makeMove(moves.get(i));
                                    } else {
                                        addSelectField(iX, iY, SELECTION_COLOR);
                                        clearLegalMovesFields();
                                        selectLegalMoves();
                                    }
                                }
                            } else if (moves.get(i).src % (boardSize + 1) == selectFields.get(0).x && moves.get(i).src / (boardSize + 1) == selectFields.get(0).y && moves.get(i).dst % (boardSize + 1) == iX && moves.get(i).dst / (boardSize + 1) == iY) {
                                // A quiet move is made when the tap hits the destination of a move
                                // from the selected piece.
                                makeMove(moves.get(i));
                            } else if ((moves.get(i).src % (boardSize + 1) == iX && moves.get(i).src / (boardSize + 1) == iY)) {
                                // Tapping another piece that has a legal move drops the old
                                // selection and selects it. Returning stops the scan so no later
                                // move reacts to the new selection.
                                clearSelectFields();
                                clearLegalMovesFields();

                                addSelectField(iX, iY, SELECTION_COLOR);
                                selectLegalMoves();

                                return;
                            }
                        } else if (moves.get(i).src % (boardSize + 1) == iX && moves.get(i).src / (boardSize + 1) == iY) {
                            // With nothing selected, the first move starting at the tapped cell
                            // selects that piece.
                            clearSelectFields();
                            clearLegalMovesFields();

                            addSelectField(iX, iY, SELECTION_COLOR);
                            selectLegalMoves();

                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Starts sliding the move's piece from its source. It records the move, hides the source
     * square, places the moving copy at that square's pixel position, then starts fresh timer
     * ticks.
     */
    private void animationMove(Move move) {
        currentMove = move;
        currentField = 0;

        byte boardSize = fBoard.getBoardSize();
        boardSize++;

        FieldCoord coord = new FieldCoord();

        // The hidden cell and start position are screen cells, so they are mirrored when rotated.
        if (isRotation) {
            coord.x = (byte) (boardSize - 1 - (move.src % boardSize));
            coord.y = (byte) (boardSize - 1 - (move.src / boardSize));
        } else {
            coord.x = (byte) (move.src % boardSize);
            coord.y = (byte) (move.src / boardSize);
        }

        addHiddenFigure(coord);
        // fieldSize is refreshed here because the view may not have been drawn since its last size
        // change.
        fieldSize = getFieldSize();

        animationCheckerLeft = coord.x * fieldSize;
        animationCheckerTop = coord.y * fieldSize;

        // stopAnimation cancels the Timer, and a cancelled Timer cannot schedule again, so a new
        // one is made for every move.
        createAnimationTimer();
        startAnimation();
    }
    
    /**
     * Applies a move at once and runs the after-move steps: marks, capture counts, listener, move
     * text and the end-of-game check. It then hands the turn to the other side.
     */
    private void simpleMove(Move move) {
        if (!Types.moveIsEmpty(move)) {
            fBoard.makeMove(move);
            
            // selectMove runs after makeMove on the board but reads only the move, so the marks
            // show the move just played.
            selectMove(move);

            invalidate();
            
            
            if (Types.moveIsCapture(move)) {
                // currentColor is still the side that moved, so the pieces it took are added to
                // the other side's count.
                if (currentColor == 1) {
                    blackCaptured += move.captured.size();
                } else {
                    whiteCaptured += move.captured.size();
                }

                if (this.capturedPiecesView != null) {
                    this.capturedPiecesView.setPiecesCount(whiteCaptured, blackCaptured);
                }
            }

            // Clearing currentMove ends the animation state; currentField restarts at 0 for the
            // next move.
            this.currentMove = Types.getEmptyMove();
            this.currentField = 0;

            if (moveListener != null) {
                moveListener.onMove();
            }

            setGameText();
            
            generator.generate(fBoard, (currentColor == 1 ? 2 : 1));
            
            // A repeated position is reported as a draw. A finished corner is checked first, and
            // in both cases the turn does not pass.
            GameResult gameResult = isDraw();
            
            if (isGameOver()) {
                if (gameOverListener != null) {
                    // The listener receives the side that made the last move.
                    gameOverListener.onGameOver(currentColor, gameResult);
                }
            } else if (gameResult != GameResult.None) {
                if (gameOverListener != null) {
                    gameOverListener.onGameOver(currentColor, gameResult);
                }
            } else {
                // Only when play goes on does the turn pass, the clocks switch and a computer side
                // start thinking.
                currentColor = (currentColor == 1) ? 2 : 1;
                switchClocks();
                playerSearch();
            }
        }
    }

    /**
     * Board cells here are array indices minus 2. The first check needs code 5 on rows 0 to 2,
     * columns 4 to 7; the second needs code 6 on rows 5 to 7, columns 0 to 3. These cells are
     * fixed and do not depend on the board size.
     */
    private boolean isGameOver() {
        boolean gameOver = false;

        int[][] fig = fBoard.getPosition();
        
        // The game ends when one side has filled the opposite corner.
        if (fig[2][6] == 5 && fig[2][7] == 5 && fig[2][8] == 5 && fig[2][9] == 5
                && fig[3][6] == 5 && fig[3][7] == 5 && fig[3][8] == 5 && fig[3][9] == 5
                && fig[4][6] == 5 && fig[4][7] == 5 && fig[4][8] == 5 && fig[4][9] == 5) {
            gameOver = true;
        }
        else if (fig[7][2] == 6 && fig[7][3] == 6 && fig[7][4] == 6 && fig[7][5] == 6
                && fig[8][2] == 6 && fig[8][3] == 6 && fig[8][4] == 6 && fig[8][5] == 6
                && fig[9][2] == 6 && fig[9][3] == 6 && fig[9][4] == 6 && fig[9][5] == 6) {
            gameOver = true;
        }

        return gameOver;
    }

    /**
     * Maps the board's own repetition check to DrawRepetitionPosition; otherwise the result is
     * None.
     */
    private GameResult isDraw() {
        GameResult gameResult = GameResult.None;

        if (this.fBoard.isDraw()) {
            gameResult = GameResult.DrawRepetitionPosition;
        }
        
        return gameResult;
    }

    /**
     * Called after currentColor has changed. When it is 1, white's clock is stopped and black's
     * started; when it is 2, the reverse. Nothing happens unless both clocks are set.
     */
    private void switchClocks() {
        if (currentColor == 1) {
            if (whiteClock != null && blackClock != null) {
                whiteClock.stop();
                blackClock.start();
            }
        } else {
            if (whiteClock != null && blackClock != null) {
                blackClock.stop();
                whiteClock.start();
            }
        }
    }

    private void playerSearch() {
        // Perform search if current player is the computer.
        if ((mode == BoardMode.CompVsComp) || mode == BoardMode.HumanVsComp || mode == BoardMode.CompVsHuman) {
            // player1 is checked first and in every computer mode; it gets a copy of the position
            // from fBoard's getter and its own color.
            if (player1 != null && currentColor == player1.color) {
                player1.setPosition(fBoard.getPosition(), player1.color);
                player1.search();
                return;
            }
        }
        // player2 is only asked to search when both sides are computers.
        if (mode == BoardMode.CompVsComp) {
            if (player2 != null && currentColor == player2.color) {
                player2.setPosition(fBoard.getPosition(), player2.color);
                player2.search();
            }
        }
    }
    
    /**
     * Marks the move's source and destination as highlights when last-move marking is on; capture
     * hops are not marked.
     */
    private void selectMove(Move move) {
        if (lastMove) {
            byte boardSize = fBoard.getBoardSize();
            boardSize++;

            byte iSrcY = (byte) (move.src / boardSize);
            byte iSrcX = (byte) (move.src % boardSize);
            byte iDstY = (byte) (move.dst / boardSize);
            byte iDstX = (byte) (move.dst % boardSize);

            addSelectField(iSrcX, iSrcY, SELECTION_COLOR);
            addSelectField(iDstX, iDstY, SELECTION_COLOR);
        }
    }
    
    private void createAnimationTimer() {
        // A replaced Timer's thread would run on until it is cancelled.
        if (animationTimer != null) {
            animationTimer.cancel();
        }
        animationTimer = new Timer();
        // A TimerTask cannot be scheduled twice, so the task is renewed with the Timer.
        animationTimerTask = new AnimationTimerTask();
        // Ticks run on the Timer's thread. Posting through a main-looper Handler moves all board
        // and view work onto the UI thread.
        animationHandler = new Handler(getContext().getMainLooper());

        // The new Timer is idle until startAnimation, so the flag starts false.
        isAnimation = false;
    }
    
    private void startAnimation() {
        isAnimation = true;

        // First tick after animationSpeed milliseconds, then one every animationSpeed
        // milliseconds.
        animationTimer.schedule(animationTimerTask, animationSpeed, animationSpeed);
    }
    
    /**
     * purge drops the cancelled task from the Timer's queue.
     */
    private void stopAnimation() {
        animationTimer.cancel();
        animationTimer.purge();

        isAnimation = false;
    }
    
    private void addHiddenFigure(FieldCoord coord) {
        hiddenFigures.add(coord);
    }
    
    private void clearHiddenFigures() {
        hiddenFigures.clear();
    }

    public void setCapturedPiecesView(CapturedPiecesView capturedPiecesView) {
        this.capturedPiecesView = capturedPiecesView;
    }
    
    /**
     * Each tick moves the sliding piece one step along the current leg. A leg is one part of the
     * path: source to first hop, hop to hop, or source to destination for a quiet move. When a leg
     * is reached, the next begins; after the last one, the timer is stopped and simpleMove applies
     * the move.
     */
    class AnimationTimerTask extends TimerTask {
        @Override
        public void run() {
            animationHandler.post(new Runnable() {
                public void run()
                {
                    byte boardSize = fBoard.getBoardSize();
                    boardSize = (byte) (boardSize + 1);

                    fieldSize = getFieldSize();

                    // Leg start in array coordinates: the source for leg 0, otherwise the hop
                    // reached by the previous leg.
                    int x = (Types.moveIsCapture(currentMove) && currentField > 0 ? currentMove.fields.get(currentField - 1) : currentMove.src) % boardSize + 2;
                    int y = (Types.moveIsCapture(currentMove) && currentField > 0 ? currentMove.fields.get(currentField - 1) : currentMove.src) / boardSize + 2;

                    // Leg end: fields[currentField] for captures, or the destination when there
                    // are no hops.
                    int targetX = (Types.moveIsCapture(currentMove) && currentMove.fields != null && currentField < currentMove.fields.size() ? currentMove.fields.get(currentField) : currentMove.dst) % boardSize + 2;
                    int targetY = (Types.moveIsCapture(currentMove) && currentMove.fields != null && currentField < currentMove.fields.size() ? currentMove.fields.get(currentField) : currentMove.dst) / boardSize + 2;
                    
                    int dx;
                    int dy;

                    // Steps go right or down toward the target; equal x counts as right and equal
                    // y as down. Rotation flips both because screen axes are mirrored.
                    if (isRotation) {
                        dx = (targetX < x)? 1 : -1;
                        dy = (targetY >= y)? -1 :  1;
                    } else {
                        dx = (targetX < x)? -1 : 1;
                        dy = (targetY >= y)? 1 :  -1;
                    }

                    // Both axes move by the same step, so the piece travels diagonally.
                    animationCheckerLeft += animationStep * dx;
                    animationCheckerTop += animationStep * dy;

                    double nx;
                    double ny;

                    // The target is turned from array coordinates into screen pixels, mirrored
                    // when rotated.
                    if (isRotation) {
                        nx = (boardSize + 3 - targetX - 2) * fieldSize;
                        ny = (boardSize + 3 - targetY - 2) * fieldSize;
                    } else {
                        nx = (targetX - 2) * fieldSize;
                        ny = (targetY - 2) * fieldSize;
                    }

                    invalidate();

                    // A leg ends once either axis reaches or passes its target. From pixel 250
                    // toward 375 with 10-pixel steps, that is after 13 ticks at 380.
                    if ((dx > 0 && animationCheckerLeft >= nx) || (dx < 0 && animationCheckerLeft <= nx) || (dy > 0 && animationCheckerTop >= ny) || (dy < 0 && animationCheckerTop <= ny)) {
                        currentField++;

                        // Quiet moves end after one leg; captures end when every entry of fields
                        // has been reached.
                        if (!Types.moveIsCapture(currentMove) || currentField >= currentMove.fields.size()) {
                            stopAnimation();
                            simpleMove(currentMove);
                        }
                    }
                }
            });
        }
    }

    /**
     * The size listener is told after the new size is set, so getFieldSize already reflects it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (this.sizeChangedListener != null) {
            this.sizeChangedListener.onSizeChanged();
        }
    }
}
