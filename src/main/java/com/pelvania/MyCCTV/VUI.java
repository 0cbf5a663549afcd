/*
 * Holds video usability information as plain package-access int fields named after the H.264 VUI
 * syntax elements (aspect ratio, signal type, chroma location, timing, bitstream limits); it has
 * no methods, so whichever code parses the stream fills these fields directly.
 */
package com.pelvania.MyCCTV;

class VUI
{
	int sar_width;
	int sar_height;
	int video_format;
	int video_full_range_flag;
	int colour_description_present_flag;
	int aspect_ratio_info_present_flag;
	int aspect_ratio_idc;
	int colour_primaries;
	int transfer_characteristics;
	int matrix_coefficients;
	int motion_vectors_over_pic_boundaries_flag;
	int max_bytes_per_pic_denom;
	int max_bits_per_mb_denom;
	int log2_max_mv_length_horizontal;
	int log2_max_mv_length_vertical;
	int num_reorder_frames;
	int max_dec_frame_buffering;
	
	// flags
	int overscan_info_present_flag;
	int overscan_appropriate_flag;
	int video_signal_type_present_flag;
	int chroma_loc_info_present_flag;
	int timing_info_present_flag;
	int fixed_frame_rate_flag;
	int nal_hrd_parameters_present_flag;
	int vcl_hrd_parameters_present_flag;
	int low_delay_hrd_flag;
	int pic_struct_present_flag;
	int bitstream_restriction_flag;
	
	// chroma
	int chroma_sample_loc_type_top_field;
	int chroma_sample_loc_type_bottom_field;
	
	// timing
	int num_units_in_tick;
	int time_scale;

};
