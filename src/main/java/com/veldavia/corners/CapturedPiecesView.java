/*
 * Draws how many white and black pieces have been captured as two rows of icons cut from a skin
 * bitmap, with white just above black at the bottom of the view. Setters store values and
 * invalidate; onDraw keeps the canvas and repaints, sizing icons so maxPieces fit across and both
 * rows fit vertically. Only the background is drawn while maxPieces is not positive or the skin is
 * null or recycled.
 */
package com.veldavia.corners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CapturedPiecesView extends View {

    /**
     * Valid only during onDraw, where draw and drawLine use it.
     */
    private Canvas canvas;

    private Bitmap piecesSkin;

    private int whitePieces = 0;
    private int blackPieces = 0;
    private int maxPieces = 0;
    private int checkerSize = 0;
    private int bgColor = 0;

    public CapturedPiecesView(Context context) {
        super(context);
    }

    public CapturedPiecesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;

        draw();
    }

    private void draw() {
        canvas.drawColor(bgColor);

        if (maxPieces > 0) {
            if (piecesSkin != null && !piecesSkin.isRecycled()) {
                setSize();
                drawLine(true);
                drawLine(false);
            }
        }
    }

    private void drawLine(boolean white) {
        int y = getHeight() - (white ? checkerSize * 2 : checkerSize);
        int pieces = white ? whitePieces : blackPieces;
        // Skin cells are width/4 square, white first and black second, e.g. a 400-pixel-wide skin
        // gives source rectangles (0,0,100,100) and (100,0,200,100).
        int skinOffset = piecesSkin.getWidth() / 4;

        Rect skin = white ? new Rect(0, 0, skinOffset, skinOffset) : new Rect(skinOffset, 0, skinOffset * 2, skinOffset);

        for (int i = 0 ; i < pieces ; i++) {
            Rect dst = new Rect(checkerSize * i, y, checkerSize * (i + 1), checkerSize + y);
            canvas.drawBitmap(piecesSkin, skin, dst, null);
        }
    }

    private void setSize() {
        if (maxPieces > 0) {
            // E.g. width 600 and maxPieces 12 give 50; with height 80 the cap lowers it to 40 so
            // both rows fit.
            checkerSize = (int) Math.floor(getWidth()/(double)maxPieces);
            if (checkerSize > getHeight()/2) {
                checkerSize = (int) Math.floor(getHeight()/2.0);
            }
        }
    }

    public void setPiecesCount(int white, int black) {
        whitePieces = white;
        blackPieces = black;

        invalidate();
    }

    public void setMaxPieces(int maxPieces) {
        this.maxPieces = maxPieces;
        // A new maximum also clears both counts.
        whitePieces = 0;
        blackPieces = 0;

        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setPiecesSkin(Bitmap piecesSkin) {
        this.piecesSkin = piecesSkin;

        invalidate();
    }
}
