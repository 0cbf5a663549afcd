/*
 * Holds an H.264 prediction weight table: luma and chroma log2 denominators, plus weights and
 * offsets per reference index for lists l0 and l1. Each list is sized for 64 indexes, with one
 * pair per index in the chroma arrays.
 */
package com.pelvania.MyCCTV;

class PWT {
	int luma_log2_weight_denom;
    int chroma_log2_weight_denom;
    int luma_weight_l0_flag;
    int[] luma_weight_l0 = new int[64];
    int[] luma_offset_l0 = new int[64];
    int chroma_weight_l0_flag;
    int[][] chroma_weight_l0 = new int[64][2];
    int[][] chroma_offset_l0 = new int[64][2];
    int luma_weight_l1_flag;
    int[] luma_weight_l1 = new int[64];
    int[] luma_offset_l1 = new int[64];
    int chroma_weight_l1_flag;
    int[][] chroma_weight_l1 = new int[64][2];
    int[][] chroma_offset_l1 = new int[64][2];
}
