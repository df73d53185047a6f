/*
 * Loads an INI-style file into a map of sections, each mapping keys to string values, and answers
 * lookups from it. init opens root/config.ini as UTF-8 and read feeds each line to ParseLine; the
 * map is static, so all instances share it and repeated init calls merge sections, while cur_key
 * holds the section being filled.
 */
package com.pritero.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Config.java.for read ini files.
 */
public class Config{
	private static Map<String,Map<String,String>> map=new HashMap<String,Map<String,String>>();
	private String cur_key=null;
	
	public void init(String root){

		BufferedReader buff;
		try{
			buff = new BufferedReader( new InputStreamReader(new FileInputStream(root+"/config.ini"),"utf8"));
			read(buff);
		}catch(IOException ex){
			System.out.println(ex.getMessage());
			System.exit(-1);	
		}
	}
	public static String getConfig(String name,String client){
		
		if(!map.containsKey(name))
		{
			return null;	
		}
		
		if(!map.get(name).containsKey(client)){
			return null;
		}
		return map.get(name).get(client);
	}
	public Map getConfig(String name){
		if(!map.containsKey(name)){
			return null;	
		}
		return map.get(name);	
	}
	private void read(BufferedReader buff)throws IOException{
		String line;
		while( (line=buff.readLine())!=null){	
			ParseLine(line);
		}
	}
	
	private void ParseLine(String line){
		line=line.trim();
		
		if(line.matches("#.*$"))// 注释行
		{
			;
		}
		else if( line.matches("\\[\\S+\\]$"))// [节名]
		{
			// Section and key names are upper-cased, so getConfig finds them only by upper-case
			// names; e.g. "[db]" then "host = x # note" is stored under DB and HOST as "x".
			String key=line.replaceFirst("\\[(\\S+)\\]$","$1").toUpperCase();
			if(!map.containsKey(key))	{
				map.put(key,new HashMap<String,String>());
			}
			cur_key=key;
		}
		else if(line.matches("[\\w]+\\s*=.*$"))
		{
			line=line.replaceFirst("(.*)#.+","$1");//剔除注释.#后面的注释.												
			line=line.trim();		
			int i=line.indexOf("=");
			
			String key=line.substring(0,i).trim().toUpperCase();
			String val=line.substring(i+1,line.length()).trim();
			map.get(cur_key).put(key,val);
		}
	}
}
