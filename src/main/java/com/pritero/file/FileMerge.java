/*
 * Joins the pieces in one directory back into a single file. setDir stores the input and output
 * directories, which are joined to file names by plain string concatenation, so each needs its own
 * trailing separator. getFileAttribute must run before CombFile: it lists and sorts the pieces,
 * records each name with its size, and derives the output name. CombFile then copies the pieces in
 * that sorted order into one output file, placing each piece right after the bytes of the one
 * before it.
 */
package com.pritero.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * 
* @ClassName: FileMerge 
* @Description: 文件合并
*
 */
public class FileMerge
{
	String inPutDirectory=null;//输入目录
	String outPutDirectory=null;//拼接后文件输出目录
	int FileNum=0;//小文件数量
	String[] separatedFiles;//存放分割后的文件名数组
	String[][] separatedFilesAndSize;//小文件名及文件大小数组
	String fileRealName="";//去掉分割标志后的文件名
	
	public FileMerge()
	{
		super();
	}
	
	public void setDir(String intput,String output)
	{
		inPutDirectory=intput;
		outPutDirectory=output;
	}
	
	/**
	 * Keeps the first two dot-separated tokens, so "data.zip.part10" gives "data.zip"; a name with
	 * fewer than two tokens throws NoSuchElementException.
	 */
	private String getRealName(String sFileName)
	{
 		StringTokenizer st = new StringTokenizer(sFileName, ".");
 		return st.nextToken() + "." + st.nextToken();
	}
	
	private long getFileSize(String FileName)
	{
		String s=this.inPutDirectory+FileName;
		File f=new File(s);
		return f.length();
	}
	
	private void getFileAttribute()
	{
		File file = new File(this.inPutDirectory);
 	 	// file.list() returns null when the input path is not a directory, so the input must be an
 	 	// existing directory.
 	 	this.separatedFiles = new String[file.list().length];
 	 	this.separatedFiles = file.list();
 	 	this.separatedFilesAndSize = new String[separatedFiles.length][2];
 	 	// Shorter names first, so part2 comes before part10.
 	 	Arrays.sort(this.separatedFiles, new Comparator<String>() {
 	 		public int compare(String a, String b) {
 	 			// Sorts by length first, so "x.part2" (7 chars) precedes "x.part10" (8 chars);
 	 			// names of equal length compare as text.
 	 			return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
 	 		}
 	 	});
 	 	this.FileNum=this.separatedFiles.length;
 	 	for(int i=0;i<this.FileNum;i++)
 	 	{
 	 		this.separatedFilesAndSize[i][0]=this.separatedFiles[i];
 	 	 	this.separatedFilesAndSize[i][1]=String.valueOf(getFileSize(separatedFiles[i]));
 		}
 	 	// An empty input directory makes FileNum 0, and this index of -1 throws.
 	 	this.fileRealName = getRealName(this.separatedFiles[FileNum - 1]);
	}
	
	private boolean CombFile()
	{
		RandomAccessFile raf = null;
		long alreadyWrite = 0;
		FileInputStream fis=null;
		byte[] bt = new byte[1024];
		try
		{
			raf = new RandomAccessFile(this.outPutDirectory + this.fileRealName, "rw");//追加方式写入
			int i=0;
			for(i=0;i<this.FileNum;i++)
			{
				// Each piece starts at the sum of the recorded sizes before it, so pieces of 1024
				// and 500 bytes put the third one at offset 1524.
				raf.seek(alreadyWrite);
				fis = new FileInputStream(this.inPutDirectory +this.separatedFilesAndSize[i][0]);
				int len=0;
				while((len = fis.read(bt))>0)
				{
					raf.write(bt, 0, len);
				}
				fis.close();
				alreadyWrite+= Long.parseLong(this.separatedFilesAndSize[i][1]);
			}
			raf.close();
			return true ;
		}
		catch(Exception e)
		{
 			e.printStackTrace();
 		 	return false ;
 		}
		finally
		{
 			try
 			{
				if( raf!=null) raf.close();
 				if( fis!=null) fis.close();
 			}
 			catch( IOException f)
 			{
 				f.printStackTrace();
 			}
		}
	}
}
