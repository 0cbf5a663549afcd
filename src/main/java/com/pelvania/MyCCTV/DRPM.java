/*
 * Plain holder of integer fields named after H.264 reference picture marking syntax, with no
 * behaviour.
 */
package com.pelvania.MyCCTV;

class DRPM {
	int memory_management_control_operation;
	int difference_of_pic_nums_minus1;
	int long_term_pic_num;
	int long_term_frame_idx;
	int max_long_term_frame_idx_plus1;
	
	int adaptive_ref_pic_marking_mode_flag;
	int no_output_of_prior_pics_flag;
	int long_term_reference_flag;
}
