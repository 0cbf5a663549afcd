/*
 * Holds the three H.264 NAL unit header fields as plain ints.
 */
package com.pelvania.MyCCTV;

class NAL {
	int forbidden_zero_bit;
	int nal_ref_idc;
	int nal_unit_type;
}
