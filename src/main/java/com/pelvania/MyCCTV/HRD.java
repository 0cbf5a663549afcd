/*
 * Plain holder of integer fields plus three parallel 32-entry arrays; it has no behaviour of its
 * own.
 */
package com.pelvania.MyCCTV;

class HRD {
    int     cpb_cnt_minus1;
    int     bit_rate_scale;
    int     cpb_size_scale;

    int     cpb_removal_delay_length_minus1;
    int     dpb_output_delay_length_minus1;
    int     time_offset_length;
    int     initial_cpb_removal_delay_length_minus1;

    int     bit_rate_value_minus1[] = new int[32];
    int     cpb_size_value_minus1[] = new int[32];
    int     cbr_flag[] = new int[32];
};
