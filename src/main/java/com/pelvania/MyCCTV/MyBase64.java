/*
 * Converts between bytes and Base64 text in two alphabets, standard and URL-safe, which differ
 * only in the characters for values 62 and 63. Encoding looks up each 6-bit value in a byte table
 * built once in the static block, and decoding takes a character's index in the alphabet string as
 * its value.
 */
package com.pelvania.MyCCTV;

public class MyBase64 {
	
	static String charSet_original = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static String charSet_urlsafe  = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
	static byte[] encode_data_original = new byte[64];
	static byte[] encode_data_url_safe = new byte[64];
	
	static {
		for (int i=0; i<64; i++){
			encode_data_original[i] = (byte)charSet_original.charAt(i);
			encode_data_url_safe[i] = (byte)charSet_urlsafe.charAt(i);
		}
	}
	
	static String encode(String original){
		return encode(original.getBytes());
	}
	
	static String encode(byte[] input){
		return real_encode(input, encode_data_original);
	}
	
	static byte[] decode(String encoded) {
		return real_decode(encoded, charSet_original);
	}
	
    public static String encode_url(String input) {
        return encode_url(input.getBytes());
    }
    
    static String encode_url(byte[] input) {
        return real_encode(input, encode_data_url_safe);
    }

    public static byte[] decode_url(String encoded) {
        return real_decode(encoded, charSet_urlsafe);
    }
    
    protected static String real_encode( byte[] input, byte[] encode_map ) {
    	byte[] encode = null;
    	int i, pos = 0;
    	int len = input.length;
    	
    	// Four characters are written per started group of three bytes: 5 bytes give 1*4 + 4 = 8,
    	// and empty input gives an empty string.
    	encode = new byte[len/3*4 + (len%3>0? 4:0)];
    	
    	for(i=0; i<len/3; i++ ) {
	    	byte i0     = input[pos++];
	    	byte i1     = input[pos++];
	    	byte i2     = input[pos++];
	    	// The masks drop the sign bits that shifting a signed byte carries in; "Man" (77, 97,
	    	// 110) yields indexes 19, 22, 5 and 46, so "TWFu".
	    	encode[i*4+0] = encode_map[(i0 >> 2) & 077];
	    	encode[i*4+1] = encode_map[((i0 << 4) & 060) | ((i1 >> 4) & 017)];
	    	encode[i*4+2] = encode_map[((i1 << 2) & 074) | ((i2 >> 6) & 03)];
	    	encode[i*4+3] = encode_map[i2 & 077];
    	}
    	
    	// i equals len/3 here, so a leftover 1 or 2 bytes fill the last group, padded with zero
    	// bits and one '=' per missing byte.
    	switch( len%3 ) {
	    	case 2: {
		    	byte i0     = input[pos++];
		    	byte i1     = input[pos++];
		    	encode[i*4+0] = encode_map[(i0 >> 2) & 077];
		    	encode[i*4+1] = encode_map[((i0 << 4) & 060) | ((i1 >> 4) & 017)];
		    	encode[i*4+2] = encode_map[((i1 << 2) & 074) ];
		    	encode[i*4+3] = '=';
		    	break;
	    	}
	    	case 1: {
		    	byte i0     = input[pos++];
		    	encode[i*4+0] = encode_map[(i0 >> 2) & 077];
		    	encode[i*4+1] = encode_map[((i0 << 4) & 060) ];
		    	encode[i*4+2] = '=';
		    	encode[i*4+3] = '=';
		    	break;
	    	}
	    }
    	
    	return new String(encode);
    } 
    
    protected static byte[] real_decode(String encoded, String charSet_key) {
    	
    	int i, pos = 0;
    	int len = encoded.length();
    	// One output byte is dropped per trailing '=', and "==" matches both checks: "TQ==" gives
    	// 3 - 2 = 1 byte. Characters past the last multiple of four are never read.
    	int limit_len = len/4 * 3;
    	if( encoded.endsWith("=") )
    		limit_len --;
    	if( encoded.endsWith("==") ) 
    		limit_len --;
    	byte[] decode = new byte[limit_len];
    	
    	int pos2 = 0;
    	for( i=0; i<len/4; i++ ){
    		
        	int a = charSet_key.indexOf(encoded.charAt(pos++));
        	int b = charSet_key.indexOf(encoded.charAt(pos++));
        	int c, d;
        	
        	if( encoded.charAt(pos++) == '=' ) 
        		c = 0;
        	else
        		c = charSet_key.indexOf(encoded.charAt(pos-1));
        	
        	if( encoded.charAt(pos++) == '=' )
        		d = 0;
        	else
        		d = charSet_key.indexOf(encoded.charAt(pos-1));
        	
        	// Padding counts as 0, and these bounds stop before the bytes it would fill, so a
        	// padded last group writes only 1 or 2 bytes.
        	if( pos2 < limit_len )
        		decode[pos2++] = (byte)( (a << 2) & 0xfc | (b >> 4) & 0x03 );
        	
        	if( pos2 < limit_len )
        		decode[pos2++] = (byte)( (b << 4) & 0xf0 | (c >> 2) & 0x0f );
        	
        	if( pos2 < limit_len )
        		decode[pos2++] = (byte)( (c << 6) & 0xc0 | (d >> 0) & 0x3f );
    	}
    	
    	return decode;
    	
    }
}
