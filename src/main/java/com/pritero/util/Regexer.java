/*
 * Null-tolerant wrappers around java.util.regex for whole-string matching, case-insensitive
 * removal, and extraction of capture groups from the first match or from every match. Errors from
 * bad patterns are caught, so callers get false or null instead of an exception.
 * numberOfSingleGroups builds on singleGroups.
 */
package com.pritero.util;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regexer {

	public static boolean isRegex(String str,String regex){
		System.currentTimeMillis();
		boolean flag = false;
		
		// matches tests the whole string, not a substring; null arguments or an invalid pattern
		// give false.
		if(((str!=null)&& (regex!=null))){
			try{
				flag=str.matches(regex);
			}catch(Exception ex){
			}
		}
		return flag;
	}
	public static String replace(String str,String regex){
		if(((str!=null)&& (regex!=null)))
		{
			try{
				// Every case-insensitive match is deleted; an invalid pattern leaves str as given.
				str= Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{// 任一参数为空时返回null
			str=null;
		}
		return str;
	}
	public static boolean is_regex(String str,String regex){
		
		boolean flag = false;
		if(((str!=null)&& (regex!=null))){
			try{
				flag=str.matches(regex);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return flag;
	}
	public static String numberOfSingleGroups(final String original, final String regex, final int i){
		
		String result = null;
		
		if(((regex!=null)&&(original!=null)))	{
	    	
	    	String[] arry=singleGroups(original,regex);
	    	// i is 1-based: 1 picks the first group, and 0 or a value past the group count gives
	    	// null.
	    	if( (arry!=null)&&(i>=1)&&(i<=arry.length))
	    	{
	    		result=arry[i-1];
	    	}
    	}
		return result;
	}
	public static String[] singleGroups(final String original, final String regex){
    
		String[] arry=null;
		if(((original!=null)&&(regex!=null)))	{
			try{
	    		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(original);
	    		// Only the first match is used; no match gives null and a pattern without groups
	    		// an empty array, e.g. ("id=42;n=7", "(\w+)=(\d+)") gives ["id", "42"].
	    		if(m.find()){
	    			arry=new String[m.groupCount()];
	    			for(int i=1; i<=m.groupCount(); i++){
	    				arry[i-1]=new String(m.group(i));
	    			}
	    		}
	    	}catch (Exception ex){
				ex.printStackTrace();
			}
	    }
    	return arry;
    }
	public static String[] regexAllNumberGroup(String original,String regex, final int i){
    	
    	String[] array=null;
    	    if((original!=null)&&(regex!=null))
    	    {
	    		try{
		        	ArrayDeque<String> Q=new ArrayDeque<String>();
		    		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(original);
		    		while(m.find()){
		    			// Collects group i of every match in order, e.g. ("a1b2", "([a-z])(\d)",
		    			// 2) gives ["1", "2"]; no match gives an empty array, while a group index
		    			// the pattern lacks throws at the first match, so null is returned.
		    			Q.add( new String(m.group(i)));
		    		}
		    		int n=0;
		    		array=new String[Q.size()];
		    		while(!Q.isEmpty()){
		    			array[n]=Q.poll().toString();
		    			n++;
		    		}
		    		Q.clear();
	    		}catch (Exception ex){
	    			ex.printStackTrace();
	    		}
    	    }
    	    return array;
    }
	
}
