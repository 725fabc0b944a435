/*
 * Static string checks for counting a character, testing for empty, digit-only and phone-number
 * strings, and masking a phone number.
 */
package com.oblaria.shuttlebusdriver.common;

public class StrUtil {

    /**
     * Counts by repeated indexOf from just past each hit, so "a,b,c" with ',' gives 2 and null
     * gives 0.
     */
    public static int charCount(String src, char c) {
        if(src == null)
            return 0;
        int count = 0;
        int pos = src.indexOf(c);
        while(pos >= 0) {
            ++count;
            pos = src.indexOf(c, pos + 1);
        }
        return count;
    }
    
    public static boolean isEmpty(String str) {
    	return str == null || str.length() == 0;
    }
    
    /**
     * Checks the bytes of the platform default encoding, so only ASCII 0-9 pass and signs or
     * decimal points fail.
     */
    public static boolean isNumber(String str) {
        if(str == null || str.length() == 0)
            return false;
        byte [] bs = str.getBytes();
        for(byte c : bs) {
            if(c < '0' || c > '9')
                return false;
        }
        return true;
    }
    

	/**
	 * Accepts exactly 11 ASCII digits beginning with 1.
	 */
	public static boolean isPhoneNumber(String str) {
		if (isEmpty(str))
			return false;

		byte[] bs = str.getBytes();
		if (bs.length != 11)
			return false;

		if (bs[0] != '1')
			return false;

		for (byte c : bs) {
			if (c < '0' || c > '9') {
				return false;
			}
		}

		return true;
	}


	/**
	 * Keeps characters 0-2 and everything from index 7, so "13812345678" becomes "138****5678".
	 * Non-empty input shorter than 7 characters throws.
	 */
	public static String protectPhoneNumber(String phone) {
		if(isEmpty(phone))
			return "";
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}


}
