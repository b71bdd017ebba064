/*
 * Holds two public constant int arrays, one of eight values and one of seven, kept in their listed
 * order and not changed by any code shown here.
 */
package com.welmevan.popmusic.collections;

public final class StyleableIds {

    //@formatter:off
    public static final int[] attrsGroupOne = new int[]{
          2130968625
        , 2130968627
        , 2130968655
        , 2130968656
        , 2130968658
        , 2130969141
        , 2130969142
        , 2130969296
    };

    public static final int[] attrsGroupTwo = new int[]{
          2130969268
        , 2130969269
        , 2130969270
        , 2130969271
        , 2130969272
        , 2130969273
        , 2130969274
    };
    //@formatter:on
}
