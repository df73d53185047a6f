package com.pritero.util;

import java.io.UnsupportedEncodingException;

public class ChangeCharset {
   /**
    * * charEnum 编码枚举变量.
    */
	 public enum charEnum {
	
		 /**
		  * Each constant holds the standard charset name that toString() returns and that is
		  * passed to getBytes and new String.
		  */
		 US_ASCII("US-ASCII"),
		 ISO_8859_1("ISO-8859-1"),
		 UTF_8("UTF-8"),
		 UTF_16BE("UTF-16BE"),
		 UTF_16LE("UTF-16LE"),
		 UTF_16("UTF-16"),
		 GBK("GBK"),
		 GB2312("GB2312");
	
		 private String CharSet;
		 charEnum(String str){
		 	this.CharSet=str;
		 }
		 @Override
		 public String toString(){
		 	return String.valueOf(this.CharSet);
		 }
	}
	/**
	 * ASCII字符集,共128个字符,用7位表示,其编码范围为十进制0-127.
	 * @param src
	 * @return
	 */
	public static String toASCII(String src){
		  return changeCharset(src,charEnum.US_ASCII);
	}
	/**
	 * ASCII字符集的超集,表示西欧语言(包括丹麦语、荷兰语、英语、法语、德语、意大利语等),共256字符,编码范围0-255.
	 * @param src
	 * @return
	 */
	public static String toISO_8859_1(String src){
		  return changeCharset(src,charEnum.ISO_8859_1);
	}
	/**
	 * Unicode字符集的多字节扩展格式,使用1~6字节表示,
	 * 其编码范围为U+00000000 ~ U+FFFFFFFF, 目前只使用U+000000000~U+0010FFFF
	 * @param src
	 * @return
	 */
	public static String toUTF_8(String src){
		  return changeCharset(src,charEnum.UTF_8);
	}
	/**
	 * Unicode字符集的多字节格式,UTF-16有两种格式:UTF-16BE(big-endian)和UTF-16LE(little-endian)
	 * @param src
	 * @return
	 */
	public static String toUTF_16BE(String src){
		  return changeCharset(src,charEnum.UTF_16BE);
	}
	/**
     * Unicode字符集的多字节格式,UTF-16有两种格式:UTF-16BE(big-endian)和UTF-16LE(little-endian)
     * @param src
     * @return
     */
	public static String toUTF_16LE(String src){
		  return changeCharset(src,charEnum.UTF_16LE);
	}
	/**
	 * Unicode字符集的多字节格式，如果有字节次序标记，则表示该字节序标记所标识的字节序;
	 * 如果没有字节序标记，则默认使用big-endian
	 * @param src
	 * @return
	 */
	public static String toUTF_16(String src){
		  return changeCharset(src,charEnum.UTF_16);
	}
	/**
	 * GBK,一说为Extended GuoBiao,亦一说为Grand Interpretation
	 * @param src
	 * @return
	 */
	public static String toGBK(String src){
		  return changeCharset(src,charEnum.GBK);
	}
	/**
	 * 汉字信息交换用编码,又称国标码,简体中文字符集
	 * @param src
	 * @return
	 */
	public static String toGB2312(String src){
		  return changeCharset(src,charEnum.GB2312);
	}
	/**
	 * checkEncode 检查字符编码是否转换正确
	 * @param str 需转换的字符串
	 * @param newCharset charEnum枚举变量:编码 
	 * @return     boolean : 是否转换正确
	 * */
	public static Boolean checkEncode(String str,charEnum newCharset){
		
		 // Null input gives false, and so does any exception during the round trip, after its
		 // stack trace is printed.
		 Boolean result=false;
		 String charset=newCharset.toString();
		 if(str!=null&&charset!=null){
		 	try{
		 		
		 		// A round trip through the target charset gives back an equal string only if every
		 		// character can be encoded there; unmappable characters come back replaced, so the
		 		// result is false.
		 		if(str.equals(new String(str.getBytes(charset),charset))){
		 			
		 			result=true;
		 		}
		 	}catch (Exception ex){
		 			ex.printStackTrace();
		 	}
     	 } 
	 	return result;	
	} 
	  /**
	   * 将str字符串转换成newCharset字符集(charEnum)编码
	   * @param str  需转换的字符串
	   * @param newCharset charEnum枚举变量:编码
	   * @return 转换到某一编码的字符串
	   * */
	private static String changeCharset(String str,charEnum newCharset){
		 
		 try{
		 	String charset=newCharset.toString();
        	if(str!=null){
            	// getBytes() with no argument encodes with the platform default charset, and the
            	// bytes are then decoded as the target charset, so the result depends on the
            	// default; a charset name the runtime does not support yields null.
            	byte[] bs=str.getBytes();
             	return new String(bs,charset);
         	} 
		}catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		 }
		return null;
	}
}
