/*
 * Holds the syntax elements of an H.264 picture parameter set as plain int fields. The arrays are
 * allocated at fixed sizes when the object is created: eight slice-group entries, 256 slice-group
 * ids, six 4x4 scaling lists of 20 values and two 8x8 lists of 64. Writing beyond those sizes
 * throws ArrayIndexOutOfBoundsException rather than growing an array.
 */
package com.pelvania.MyCCTV;

class PPS {
    int pic_parameter_set_id;
    int seq_parameter_set_id;
    int entropy_coding_mode_flag;
    int pic_order_present_flag;
    int num_slice_groups_minus1;
    int [] run_length_minus1 = new int[8];
    int [] top_left = new int[8];
    int [] bottom_right = new int[8];
    int slice_group_change_direction_flag;
    int slice_group_change_rate_minus1;
    int pic_size_in_map_units_minus1;
    int [] slice_group_id = new int[256];
    int num_ref_idx_l0_active_minus1;
    int num_ref_idx_l1_active_minus1;
    int weighted_pred_flag;
    int weighted_bipred_idc;
    int pic_init_qp_minus26;
    int pic_init_qs_minus26;
    int chroma_qp_index_offset;
    int deblocking_filter_control_present_flag;
    int constrained_intra_pred_flag;
    int redundant_pic_cnt_present_flag;

    int []pic_scaling_list_present_flag = new int[8];
    int [][] ScalingList4x4 = new int[6][20];
    int []	 UseDefaultScalingMatrix4x4Flag = new int[6];
    int [][] ScalingList8x8 = new int[2][64];
    int []	 UseDefaultScalingMatrix8x8Flag = new int[2];
    int	 second_chroma_qp_index_offset;
    int	 pic_scaling_matrix_present_flag;
    int	 transform_8x8_mode_flag;
}
