package com.lanterix.android.util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 拆分，连接字符串用
 */
public class ObjectUtil implements Serializable{
	/**序列化*/
	private static final long serialVersionUID = 9021652198327064333L;
	
	
	/**
	 * 字符串化对象并去空格 [适用所有类型对象]<br>
	 * 原理：字符串化.
	 * @param object 对象
	 * @return String
	 */ 
	public static String trim(Object object){
		String lastStr = "";
		if (!isNull(object)){
			if (object instanceof String || object instanceof  Integer 
					|| object instanceof Long || object instanceof Float 
					|| object instanceof Double || object instanceof Short
					|| object instanceof Byte || 
					   (object instanceof Object && object != null && !object.equals(null))){
				StringBuffer sb = new StringBuffer();
				WeakReference<String> strWeakRef = 
						new WeakReference<String>(sb.append(object).toString().trim());//去头尾空格
				// Any object whose text form is "null" becomes an empty string.
				lastStr = strWeakRef.get().equals("null") ? "" :strWeakRef.get();
			}  
		}
		return lastStr;
	}
	
	/**
	 * 字符串化对象 [适用所有类型对象]<br>
	 * 原理：字符串化.
	 * @param object 对象
	 * @return String
	 */ 
	public static String toString(Object object){
		return trim(object);
	}
	
	/**
	 * 判断是否为null  [适用所有类型]<br>
	 * 原理：字符串化.
	 * @param object 对象
	 * @return 布尔值
	 */ 
	public static Boolean isNull(Object object){
		Boolean flag;
		// The string "null" counts as null, so text fields holding that word read as absent.
		if (object == null || object.equals(null) || object.equals("null")){
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	} 
	
	/**
	 * 判断是否为空 [适用所有类型]<br> 
	 * 原理：字符串化对象.
	 * @param object 对象
	 * @return 布尔值 
	 */
	public static Boolean isEmpty(Object object){
		Boolean flag;
		// Whitespace-only strings count as empty because trim removes the spaces first.
		if (object == null || object.equals(null) || object.equals("null") || trim(object).length() == 0){
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 拆分一个字符串对象 [适用所有类型对象]<br>
	 * 原理：字符串化.
	 * @param object 对象
	 * @param split 分割符字符串 
	 * @return String[]
	 */
	public static String[] split(Object object , String split){
		return split(object, split, 0);
	}
	
	/**
	 * 拆分一个字符串对象 [适用所有类型对象]<br> 
	 * 原理：字符串化.
	 * @param object 对象
	 * @param split 分割符字符串
	 * @param limit 拆分数量上限
	 * @return String[]
	 */
	public static String[] split(Object object , String split , int limit){
		// Empty input yields an empty array, never null.
		String[] returnStrArr = new String[]{};
		if (!isEmpty(object)){
			// Only a null or empty separator counts as none: a single space is a real separator.
			if (split != null && split.length() > 0){
				if (limit > 0){
					// The separator is a regular expression, so "." or "|" must be escaped by the
					// caller.
					returnStrArr =  trim(object).split(split , limit);
				}else{
					returnStrArr =  trim(object).split(split);
				}
			}else{
				// An empty separator returns the whole trimmed text as a single element.
				returnStrArr = new String[] {trim(object) };
			}
		}
		WeakReference<String[]> strArrWeakRef = new WeakReference<String[]>(returnStrArr);
		return strArrWeakRef.get();
	}
	
	/**
	 * 重复连接一个字符串 [适用所有类型对象] <br> 
	 * 原理：字符串化.
	 * @param link 连接字符串
	 * @param length 重复次数
	 * @return String
	 */
	public static String link(String link , int length){
		String strNew = "";
		for (int i = 0; i < length;i++){
			strNew += link;
		}
		return strNew;
	}
	

	/**
	 * 连接一个字符串对象 object[]  [适用所有类型对象]<br> 
	 * 原理：字符串化.
	 * @param ary Object[] 数组对象
	 * @param link 连接字符串
	 * @return String
	 */
	public static String link(Object[] ary ,String link){
		String returnStr = "";
		if (ary != null){
			for (int i = 0; i < ary.length;i++){
				// Blank elements are skipped, but a blank first element makes the next one start
				// with the separator.
				if (!trim(ary[i]).equals("")){
					if (i == 0){
						returnStr = trim(ary[i]);
					}else{
						returnStr += (link + trim(ary[i]));
					}
				}
			}
		}
	    WeakReference<String> strArrWeakRef = new WeakReference<String>(returnStr);
		return strArrWeakRef.get();
	}
	
	/**
	 * 连接一个字符串对象 List<Object>  [适用所有类型对象]<br>  
	 * 原理：字符串化.
	 * @param vector List 对象
	 * @param link 连接字符串
	 * @return String
	 */
	public static String link(List<Object> vector ,String link){
		return link(vector.toArray(), link);
	}
	
	/**
	 * 前缀填充字符串 [适用所有类型对象] <br> 不够长度对象将在其前面填充前缀
	 * @param object 对象
	 * @param length 字符串长度
	 * @param prefix 字符前缀
	 * @return String
	 */
	public static String prefixString(Object object,int length,String prefix){
		String str = trim(object);
		String strNew = "";
		if (str.length() < length){
			// The prefix repeats once per missing character, so a multi-character prefix can
			// overshoot length.
			for (int i= 0; i < length - str.length(); i++){
				strNew += trim(prefix);
			}
			str = strNew + str;
		}
		WeakReference<String> strArrWeakRef = new WeakReference<String>(str);
		return strArrWeakRef.get();
	}
	
	/**
	 * 后缀填字符串 [适用所有类型对象]  <br>  超过长度对象将被切割并附加后缀
	 * @param object 对象
	 * @param length 字符串长度
	 * @param suffix 字符后缀
	 * @return String
	 */
	public static String suffixString(Object object,int length,String suffix){
		String str = trim(object);
		if (str.length() > length){
			str = substring(str, 0, length) + trim(suffix);
		} 
		WeakReference<String> strArrWeakRef = new WeakReference<String>(str);
		return strArrWeakRef.get();
	}
	
	/**
	 * 子字符串  [适用所有类型对象]<br>
	 * 原理： <br>
	 * String.substring
	 * @param object 对象
	 * @param beginIndex 起始位置
	 * @param endIndex 结束位置
	 * @return String
	 */
	public static String substring(Object object,int beginIndex,int endIndex){
		String str = trim(object);
		int lengh = str.length();
		// An out-of-range end is clamped to the string length, and a begin past the end returns
		// "".
		if (lengh > beginIndex && lengh >= endIndex && endIndex > beginIndex){
			str = str.substring(beginIndex, endIndex);
		}else if (lengh > beginIndex){
			str = str.substring(beginIndex, lengh);
		}else{
			str = "";
		}
		WeakReference<String> strArrWeakRef = new WeakReference<String>(str);
		return strArrWeakRef.get();
	}
	
	/**
	 * 子字符串  [适用所有类型对象]  <br>
	 * 原理： <br>
	 * String.substring 
	 * @param object 对象
	 * @param beginIndex 起始位置
	 * @return String
	 */
	public static String substring(Object object,int beginIndex){
		// End 0 is never greater than begin, so this always takes the rest of the string from
		// beginIndex.
		return substring(object, beginIndex, 0);
	}
	
	/**
	 * 转为数组 [适用所有类型对象]  <br>
	 * 原理：数组拆分成N等分，相应位拼接 
	 * @param ary 数组或列表
	 * @param parts 等分数量
	 * @param link 拼接字符串
	 * @return String[]
	 */
	@SuppressWarnings("unused")
	public static String[] toArray(Object[] ary,int parts,String link){
		int len = 0, index = 0;
		String[] strAry;
		if (isNull(ary)){
			strAry = new String[len];
		}else{//ary长度
			len = ary.length;
			// Ceiling division: 7 items in parts of 3 gives 3 groups, the last holding 1. parts of
			// 0 throws ArithmeticException.
			if (len % parts == 0){
				index = len / parts;
			}else{
				index = len / parts + 1;
			}
			strAry  = new String[index]; 
			index = 0;
			String item = "";
			for (int i = 0; i < ary.length; i++){
				if (i > 0 &&  i % parts == 0) {
					index = i / parts;
					item = "";
				}
				String str = ObjectUtil.trim(ary[i]);
				if (item.equals("")){
					item = str;
				}else{
					item += link + str;
				}
				strAry[index] = item;
			}
		} 
		WeakReference<String[]> strArrWeakRef = new WeakReference<String[]>(strAry);
		return strArrWeakRef.get();

	}
	
	/**  
	 * 转为数组 []  <br>
	 * 原理：数组拆分成N等分，相应位拼接
     * @param ary 列表或数组
     * @param parts 等分数量
     * @param link 拼接字符串
     * @return String[]
     */  
	public static String[] toArray(List<Object> ary,int parts,String link){  
        return toArray(ary.toArray(), parts, link);  
    }  
	
	/**
	 * 转为数组 [单字符拆分]  <br>
	 * 原理：数组拆分成N等分
	 * @param object 对象
	 * @param parts 等分数量
	 * @return String[]
	 */
	public static String[] toArray(Object object, int parts){ 
		String s = ObjectUtil.trim(object);
		int len = s.length();
		int index = 0;
		// Same ceiling split on characters, e.g. "abcdefg" with parts 3 gives "abc", "def", "g".
		if (len % parts == 0){
			index = len / parts;
		}else{
			index = len / parts + 1;
		}
		String[] strAry = new String[index];
		for (int i = 0; i < strAry.length; i++) {    
	        if ((i + 1) * parts > len)    
	            strAry[i] = s.substring(i * parts, len);    
	        else    
	        	strAry[i] = s.substring(i * parts, (i + 1) * parts);    
	    }
		WeakReference<String[]> strArrWeakRef = new WeakReference<String[]>(strAry);
		return strArrWeakRef.get();		
	}
	
	/**
	 * 整型  [适用所有类型对象]  <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @param defaultVal 默认值
	 * @return int 
	 */	
	public static int toInt(Object object,int defaultVal){ 
		int intValue = defaultVal;
		String str = trim(object);
		if (str.length() > 0){//忽略或捕获转换错误
			try{
				if (NumberUtil.isIntegerOrLong(str)){
					// Text that matches the pattern but overflows int, e.g. "99999999999", throws
					// and keeps defaultVal.
					intValue = Integer.parseInt(str);
				}
			}catch(Exception e){
				
			}
		}
		return intValue;
	}
	
	/**
	 * 整型  [适用所有类型对象]  <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @return int 
	 */
	public static int toInt(Object object){
		return toInt(object, 0);
	}
	
	/**
	 * 长整型  [适用所有类型对象] <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @param defaultVal 默认值
	 * @return long 
	 */	
	public static long toLong(Object object,long defaultVal){ 
		long longValue = defaultVal;
		String str = trim(object);
		if (str.length() > 0){//忽略或捕获转换错误
			try{
				if (NumberUtil.isIntegerOrLong(str)){
					longValue = Long.parseLong(str);
				}
			}catch(Exception e){
				
			}
		}
		return longValue;
	}
	
	/**
	 * 长整型  [适用所有类型对象] <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @return long 
	 */
	public static long toLong(Object object){
		return toLong(object, 0);
	}
	
	/**
	 * 浮点型  [适用所有类型对象] <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @param defaultVal 默认值
	 * @return float 
	 */	
	public static float toFloat(Object object,float defaultVal){ 
		float floatValue = defaultVal;
		String str = trim(object);
		if (str.length() > 0){//忽略或捕获转换错误
			try{
				// Scientific notation such as "1e3" fails the pattern and yields defaultVal even
				// though parseFloat accepts it.
				if (NumberUtil.isfloatOrDouble(str)){
					floatValue = Float.parseFloat(str);
				}
			}catch(Exception e){
				
			}
		}
		return floatValue;
	}
	
	/**
	 * 浮点型  [适用所有类型对象] <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @return float 
	 */
	public static float toFloat(Object object){
		return toFloat(object, (float)0);
	}
	
	/**
	 * 双精度型  [适用所有类型对象]<br>
	 * 原理：对象转换
	 * @param object 对象
	 * @param defaultVal 默认值
	 * @return double 
	 */	
	public static double toDouble(Object object,double defaultVal){ 
		double doubleValue = defaultVal;
		String str = trim(object);
		if (str.length() > 0){//忽略或捕获转换错误
			try{
				if (NumberUtil.isfloatOrDouble(str)){
					doubleValue = Double.parseDouble(str);
				}
			}catch(Exception e){
				
			}
		}
		return doubleValue;
	}
	
	/**
	 * 双精度型  [适用所有类型对象] <br>
	 * 原理：对象转换
	 * @param object 对象
	 * @return double 
	 */
	public static double toDouble(Object object){
		return toDouble(object,0);
	}
	
	
	
	/**
	 * 格式化布尔值 [适用所有类型对象] <br>
	 * 原理： <br>
	 * 对象转换.
	 * @param object 对象
	 * @return Boolean
	 */
	public static Boolean parseBoolean(Object object){
		Boolean flag;
		if (isNull(object)){
			flag = false;
		}else{
			String str = trim(object);
			// Only the exact forms "true", "TRUE" and "1" count; "True" or "yes" give false.
			if (str.equals("true") || str.equals("TRUE") || str.equals("1")){
				flag = true;
			}else{
				flag = false;
			}
		}
		return flag;
	} 
	

	
}
