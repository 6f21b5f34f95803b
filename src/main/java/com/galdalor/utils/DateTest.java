/*
 * Parses a fixed UTC date-time string with DateUtils and prints the resulting Date.
 */
package com.galdalor.utils;

import java.util.Date;

public class DateTest {

    public static void main(String[] args){
        
        Date d = DateUtils.getInstance().dateFromUTCString("1983-02-11 11:11:11");
        System.out.println(d.toString());
    }
}
