/*
 * H.264 slice header. h264Stream holds one, but nothing in the app reads its syntax elements, so
 * it has no fields.
 */
package com.pelvania.MyCCTV;

class SLICE {
}
