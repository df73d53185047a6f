/*
 * Static helpers for text files and folders: read a file as lines or as one string, write one line
 * by append or overwrite, test whether a path exists, list files recursively, and make or delete a
 * folder. Errors are printed and swallowed; the readers then return null or an empty string, and
 * the other methods carry on silently.
 */
package com.pritero.file;

import com.pritero.util.Common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * 
* @ClassName: FileWriters 
* @Description: 文件读写
*
 */
public class FileWriters
{
	/**
	 * Appended after each line and then split on, so a line that itself contains this text would
	 * be split there.
	 */
	private static String SPILTSTR="<asdfghjklpoiyttrerweqw124354587hjbvdsfsdf>";//分隔字符串
	public FileWriters()
	{
		
	}
	public static String[] readFileByLine(String path)
	{
		String temp;
		String[] arry=null;
		BufferedReader br=null;
		try
		{
			// Nothing is read, and null is returned, when the trimmed path is null.
			path=Common.strTrim(path);
			if(path!=null)
			{
				br=new BufferedReader(new FileReader(path));
				String total="";
				while(true)
				{
					temp=br.readLine();
					if(temp==null)
					{
						break;
					}
					else
					{
						total+=temp+SPILTSTR;
					}
				}
				// split drops trailing empty strings, so blank lines at the end of the file are
				// lost, while an empty file gives a single empty element.
				arry=total.split(SPILTSTR);
			}
		}
		catch(Exception e){e.printStackTrace();}
		// Closed outside the try, so the reader is also closed after a read failure.
		if(br!=null)
		{
			try
		    {
				br.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return arry;
	}
	/**
	 * Lines are joined with no separator, so "ab" and "cd" on two lines give "abcd"; a failed read
	 * gives "".
	 */
	public static String readFileByString(String path)
	{
		String content="";
		String[] arry=FileWriters.readFileByLine(path);
		if(arry!=null)
		{
			for(int i=0;i<arry.length;i++)
			{
				content+=arry[i];
				arry[i]=null;
			}
		}
		return content;
	}  
	/**
	 * add true appends and false overwrites; the trimmed text is written followed by the platform
	 * line separator, and the file is created if missing, which needs an existing parent folder.
	 */
	private static void writeFile(String path,String log,boolean add)
	{
		FileWriter w=null;
		BufferedWriter bf=null;
		File f;
		path=Common.strTrim(path);
		if(path!=null)
		{
			log=Common.strTrim(log);
			if(log!=null)
			{
				try
				{
					f=new File(path);
					if(f!=null)
					{
						if(f.exists() || f.createNewFile())
						{
							w=new FileWriter(f,add);
							bf=new BufferedWriter(w);
							bf.write(log);
							bf.newLine();
							bf.flush();
							
						}
					}
				}
				catch(Exception e)
			    {
					e.printStackTrace();
			    }
				try
				{
					if(bf!=null)
					{
						bf.close();
					}
					if(w!=null)
					{
						w.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns false for a null path.
	 */
	public static boolean isExists(String path)
	{
		boolean flag=false;
		if(path!=null)
		{
			try
			{
				File f=new File(path);
				if(f.exists())
				{
					flag=true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return flag;
	}
	public static void writeFileByAdd(String path,String log)
	{
		writeFile(path,log,true);
	}
	public static void writeFileByNews(String path,String log)
	{
		writeFile(path,log,false);
	}
	/**
	 * Depth-first walk that adds absolute paths of files, not folders, to the caller's list
	 * without clearing it; a path that is not a readable directory adds nothing.
	 */
	public static void readFileList(String strPath, ArrayList<String> filelist)
	{   
        File dir = new File(strPath);   
        File[] files = dir.listFiles();//获取当前目录下的所有文件或者目录   
        if (files==null) return;   
        for (int i = 0; i < files.length; i++) 
        {   
            if (files[i].isDirectory()) 
            { // 判断是文件还是文件夹   
            	readFileList(files[i].getAbsolutePath(), filelist);// 递归遍历子目录   
            } 
            else 
            {     
            	filelist.add(files[i].getAbsolutePath());   
            }   
        }   
    }
	public static void newFolder(String folderPath)
	{   
	    try 
		{   
		    String filePath = folderPath;   
		    File myFilePath = new File(filePath);   
		    if (!myFilePath.exists()) 
		    {   
		        // mkdir creates only the last path level, so nothing is made if a parent is
		        // missing.
		        myFilePath.mkdir();   
		    }   
		} 
		catch (Exception e) 
		{   
			e.printStackTrace(); 
		} 
	}
	public static void delFolder(String folderPath)
	{   
	    try 
		{   
		    String filePath = folderPath;   
		    File delPath = new File(filePath);   
		    if (delPath.exists()) 
		    {   
		    	// delete removes a file or an empty directory only; a non-empty directory stays in
		    	// place with no error.
		    	delPath.delete();   
		    }   
		} 
		catch (Exception e) 
		{   
			e.printStackTrace(); 
		} 
	}
}
