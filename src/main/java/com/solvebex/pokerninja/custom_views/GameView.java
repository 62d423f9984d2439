package com.solvebex.pokerninja.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.solvebex.pokerninja.fragments.GameFragment;

/**
 * The board: child i fills the cell at row i / columns and column i % columns of an even grid, so
 * that GameFragment can map a touch back to its card.
 */
public class GameView extends ViewGroup {

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered size whatever the spec's mode, so the board fills what its parent
        // gives.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Integer division: a width of 1003 over 5 columns measures each child 200 wide,
            // though layout makes some 201.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / GameFragment.gridColSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / GameFragment.gridRowSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / GameFragment.gridColSize;
            int col = i % GameFragment.gridColSize;
            // Rounding each edge up puts pixel x in the column columns * x / width, as the touch
            // mapping computes it.
            getChildAt(i).layout(edge(col, width, GameFragment.gridColSize), edge(row, height, GameFragment.gridRowSize),
                    edge(col + 1, width, GameFragment.gridColSize), edge(row + 1, height, GameFragment.gridRowSize));
        }
    }

    private static int edge(int cell, int size, int cells) {
        // Rounds cell * size / cells up: a width of 1003 over 5 columns gives edges 0, 201, 402,
        // 602, 803, 1003.
        return (cell * size + cells - 1) / cells;
    }
}
