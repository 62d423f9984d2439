package com.solvebex.pokerninja.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One playing card, drawn as a solid card whose colour tells its state, with its rank and suit as
 * text.
 */
public class CardView extends View {

    // 0 normal, 1 selected while swiping, 2 a new hand, 3 no hand, 4 a hand already found
    private static final int[] STATE_COLORS = {Color.WHITE, 0xFFFFE082, 0xFF81C784, 0xFFE57373, 0xFF90CAF9};
    // rank = card / 4, 0 is the ace
    private static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    // suit = card % 4; hearts and diamonds are red
    private static final String[] SUITS = {"\u2660", "\u2665", "\u2666", "\u2663"};

    /**
     * Must be 0 to 51: 49 draws rank 49 / 4 = 12, the K, in suit 49 % 4 = 1, in red. Larger values
     * overrun RANKS.
     */
    private int mCard;
    /**
     * Index into STATE_COLORS, 0 to 4. It starts at 0, the normal colour.
     */
    private int mCardState;
    private int mPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCardRect = new RectF();

    public CardView(Context context, int card) {
        super(context);
        mCard = card;
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCard(int card) {
        mCard = card;
        invalidate();
    }

    public void setCardState(int cardState) {
        mCardState = cardState;
        invalidate();
    }

    // The inset of the drawn card inside its cell.
    public void setPadding(int padding) {
        mPadding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The padding comes off all four sides, so it must stay under half the smaller side.
        mCardRect.set(mPadding, mPadding, getWidth() - mPadding, getHeight() - mPadding);
        mPaint.setColor(STATE_COLORS[mCardState]);
        float corner = mCardRect.width() / 10;
        canvas.drawRoundRect(mCardRect, corner, corner, mPaint);

        int suit = mCard % 4;
        mPaint.setColor(suit == 1 || suit == 2 ? 0xFFC62828 : Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The tighter side sets the size: a 100 by 140 card gets 40, since 100 / 2.5 is below 140
        // / 2.
        mPaint.setTextSize(Math.min(mCardRect.width() / 2.5f, mCardRect.height() / 2));
        // drawText puts the baseline at y, so lowering it by a third of the text size brings the
        // glyphs near the middle.
        canvas.drawText(RANKS[mCard / 4] + SUITS[suit], mCardRect.centerX(), mCardRect.centerY() + mPaint.getTextSize() / 3, mPaint);
    }
}
