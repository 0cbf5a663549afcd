/*
 * H.264 SEI message. h264Stream holds them, but nothing in the app reads their contents, so the
 * class has no fields.
 */
package com.pelvania.MyCCTV;

class SEI {
}
