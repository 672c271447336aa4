/*
 * Regex checks for numeric strings, and formatting of byte counts as GB, MB, KB or plain byte text
 * with a chosen number of decimals.
 */
package com.lanterix.android.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil implements Serializable{	
	/**序列化*/
	private static final long serialVersionUID = 1531158637848381037L;
	/**字节B(bytes)*/
	public static final String UNIT_BYTE = "BYTE";
	/**千字节KB(kilobytes)*/
	public static final String UNIT_KB = "KB";
	/**兆字节MB(megabytes)*/
	public static final String UNIT_MB = "MB";
	/**吉字节GB(gigabytes)*/
	public static final String UNIT_GB = "GB";
	
	/**字符串表达式1：整数，字符串2：长整数*/
	public static final String REGULAR_INTEGER_OR_LONG = "^[+-]?[0-9]*$";
	/**字符串表达式3：浮点类型，字符串4：双精度类型*/
	public static final String REGULAR_FLOAT_OR_DOUBLE = "^[+-]?[0-9]+(\\.[0-9]+)?$";
	
	/**
	 * 判断字符串是由整数或长整型组成 [适用string long int,等准确数字类型]<br>
	 * 原理：正则表达式匹配.
	 * @param str 字符串
	 * @return 布尔值
	 */
	public static Boolean isIntegerOrLong(String str){
		// str must be non-null. A blank string gives false. The untrimmed string is matched, so "
		// 12" fails. Because the regex allows zero digits, "+" or "-" alone matches.
		Boolean flag = null;
		if (str.trim().length() == 0){
			flag = false;
		}else{
			Pattern p = Pattern.compile(REGULAR_INTEGER_OR_LONG);
			Matcher m = p.matcher(str);
			if (m.matches()){
				flag = true;
			}else{
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 判断字符串是由浮点型或双精度组成 [适用float double,等小数类型]<br>
	 * 原理：正则表达式匹配.
	 * @param str 字符串
	 * @return 布尔值
	 */
	public static Boolean isfloatOrDouble(String str){
		// At least one digit is needed before an optional fraction, so "1.5" matches but "1." and
		// ".5" do not.
		Boolean flag = null;
		if (str.trim().length() == 0){
			flag = false;
		}else{
			Pattern p = Pattern.compile(REGULAR_FLOAT_OR_DOUBLE);
			Matcher m = p.matcher(str);
			if (m.matches()){
				flag = true;
			}else{
				flag = false;
			}  
		}
		return flag;
	}
	
	/**
	 * 格式化显示字节长度 [BYTE,KB,MB,GB]<br>
	 * 原理：字节单位.
	 * @param length  字节大小
	 * @param decimal 小数点个数
	 * @return  String
	 */
	public static String formatBytes(long length,int decimal){
		return formatBytes(length, null, decimal);		
	}
	
	/**
	 * 格式化显示字节长度 [BYTE,KB,MB,GB]<br>
	 * 原理：字节单位.
	 * @param length  字节大小
	 * @param unit    字节单位 [BYTE,KB,MB,GB]
	 * @param decimal 小数点个数
	 * @return  String
	 */
	public static String formatBytes(long length,String unit,int decimal){
		String result = "0KB";
		// 判断字符串是由整数或长整型组成
		if (isIntegerOrLong(String.valueOf(length))){
			// A negative decimal count is treated as 0, which gives whole numbers.
			decimal = decimal < 0 ? 0 : decimal;
			long k = 1024;
			long m = k * k;
			long g = m * k;
			DecimalFormat format = new DecimalFormat();
			if (decimal == 0){
				format.applyPattern("#");
			}else{
				// For example, decimal 2 gives pattern "#.##", so 1536 bytes formats as "1.5 KB":
				// trailing zeros are dropped.
				format.applyPattern("#." + ObjectUtil.link("#",decimal));
			}
			String strGb = format.format(length * 1.0 / g) + " GB";
			String strMb = format.format(length * 1.0 / m) + " MB";
			String strKb = format.format(length * 1.0 / k) + " KB";
			// Uses the default locale's digit grouping, with no space before "Byte".
			String strB = NumberFormat.getNumberInstance().format(length) + "Byte";
			result = strKb;
			// Unit names are compared exactly and are case-sensitive; any other non-empty unit
			// gives the byte text.
			if (!StringUtil.isNullOrEmpty(unit)){
				if (unit.equals(UNIT_KB)){
					result = strKb;
				}else if (unit.equals(UNIT_MB)){
					result = strMb;
				}else if (unit.equals(UNIT_GB)){
					result = strGb;
				}else{
					result = strB;
				}	
			}else if (length >= g){
				result = strGb;
			}else if (length >= m){
				result = strMb;
			}else if (length < k){
				result = "1KB";
			}
		}
		return result;
	}
	
	
}
