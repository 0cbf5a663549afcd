/*
 * A plain holder of a char array and four int fields, with no methods.
 */
package com.pelvania.MyCCTV;

class BS {
    char bitStream[];
    int p;
    int end;
    int start;
    int bits_left;
}
