package com.solvebex.pokerninja;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class provides a way to compare 2 int[] objects used in the
 * TreeSet-s in the app.
 */
public class Compare2DArray implements Comparator, Serializable {

    /**
     * Orders arrays element by element, lexicographically; when one is a prefix of the other, the
     * shorter sorts first. Arrays with equal contents compare as 0, so a TreeSet keeps only one of
     * them.
     */
    @Override
    public int compare(Object lhsO, Object rhsO) {
        int[] lhs = (int[]) lhsO;
        int[] rhs = (int[]) rhsO;
        for (int i = 0; i < lhs.length && i < rhs.length; i++) {
            if (lhs[i] != rhs[i]) {
                return lhs[i] - rhs[i];
            }
        }
        return (lhs.length - rhs.length);
    }
}
