/*
 * Cuts a file into pieces of a given byte count. separatorFile reads the source name and length,
 * works out the block count, then for each block copies one byte range into a new file beside the
 * source. Pieces are named with ".part1", ".part2" and so on, or ".bak" when there is only one
 * block. Every block is blockSize bytes except the last, which takes the remainder. FileName,
 * FileSize and BlockNum are set on each call, so one instance holds the state of its latest split.
 */
package com.pritero.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * 
* @ClassName: FileSplit 
* @Description: 文件切割
*
 */
public class FileSplit
{
	String FileName = null;//文件名称（包含扩展名）
	long FileSize = 0; //文件字节总长度
	long BlockNum = 0; //要分割的文件块数 ---取整数
	/**
	 * 
	* @Description: 文件分割
	* @param String fileAndPath-文件及其路径,long blockSize-每块大小
	* @return  boolean true or false 
	 */
	public boolean separatorFile(String fileAndPath,long blockSize)
	{
		getFileAttribute(fileAndPath);
	 	
		//获取文件块数
 	 	BlockNum = getBlockNum(blockSize);
 	 	// A single block covers the whole file, so the source is copied whole to a ".bak" file.
 	 	if(BlockNum==1)
 	 	{
 	 		blockSize=FileSize;
 	 	}
 	 	
 	 	//分割文件
 	 	long writeTotal = 0;
 	 	for (int i = 1; i <= BlockNum; i++)
 	 	{
 			long writeSize = 0;
			if( i < BlockNum )
			{
				writeSize = blockSize;
			}
			else
			{
				// The last block takes what is left: 2500 bytes split by 1024 gives 1024, 1024,
				// then 452.
				writeSize=FileSize-writeTotal;
			}
			String FileCurrentNameAndPath="";
			if(BlockNum==1)
			{
				FileCurrentNameAndPath=fileAndPath+".bak";
			}
			else
			{
				FileCurrentNameAndPath = generateSeparatorFileName(fileAndPath, i);
			}
			// Stops at the first failed piece; pieces already written stay on disk.
			if(! writeFile(fileAndPath, FileCurrentNameAndPath, writeSize, writeTotal))
			{
				return false ;
			}
			writeTotal += writeSize;//写指针移动
 	 	}
 	 	return true;
	}
	
	private void getFileAttribute(String fileAndPath)
 	{
		 File file =new File(fileAndPath);//依据路径构建文件对象
		 this.FileName = file.getName();   //获得文件名
		 this.FileSize = file.length();    //获得文件长度
 	}
	
	/**
	 * Ceiling division: 2500/1024 gives 3, 2048/1024 gives 2, and 500/1024 gives 1; a blockSize of
	 * 0 with a non-empty file throws ArithmeticException.
	 */
	private long getBlockNum(long blockSize)
 	{
 	 	long fileSize=this.FileSize;
 		//获取文件块数
		if(fileSize>blockSize)
 	 	{
			if(fileSize%blockSize>0)
 	 		{
 	 			return (long) ( fileSize / blockSize + 1 );//有余数，块数加一
 	 		}
			else
 	 		{
 	 			return (long) ( fileSize / blockSize );//除得尽
			}
 	 	}
		else
 	 	{
 	 		return 1;//如果文件内容小于一个数据块，则BlockNum＝1
 	 	}
 	}
	
	private String generateSeparatorFileName(String fileAndPath, int currentBlock)
 	{
 		String separatorFileName=null;
 	 	separatorFileName = fileAndPath + ".part" + currentBlock;
		return separatorFileName;
 	}
	
	/**
	 * Reads the source from beginPos in 1024-byte chunks and writes until blockSize bytes are out,
	 * then keeps reading to end of file without writing.
	 */
	private boolean writeFile(String fileAndPath,String fileSeparateName,long blockSize,long beginPos)
 	{
		RandomAccessFile raf = null;
		FileOutputStream fos=null;
 		byte[] bt = new byte[1024];
 		long writeByte = 0 ;
 		try
 		{
 			raf = new RandomAccessFile(fileAndPath, "r"); 
 			raf.seek(beginPos);//指针移动到读漏开始位置
 			fos=new FileOutputStream(fileSeparateName);//输出流建立一个文件
 			while(true)
 			{
 				int len = raf.read(bt); //read方法返回值为本次读取的字节数
 				if(len > 0)
 				{
 					if(writeByte < blockSize)
 					{
 						writeByte += len;
 						if( writeByte <= blockSize)
 						{
							fos.write(bt, 0, len);
 						}
 						else
 						{
 							// Trims the chunk that crosses the block boundary: with blockSize 1500
 							// the second read makes the count 2048, so 1024 - 548 = 476 bytes are
 							// written, for 1500 in all.
 							len = len - (int)(writeByte - blockSize) ;//只写入本块剩余的字节数
 							fos.write(bt, 0, len);
 						}
 					}//END if(writeByte<blockSize)
 				}//END if(len>0)
 				else
 				{
 					break;
 				}
			}//END while(true)
 			fos.close();
 			raf.close();
 			return true ;
 		}//END try
 		catch(Exception e)
 		{
 			e.printStackTrace();
 			return false ;
 		}
 		finally
 		{
 			try
 			{
				if( fos!=null) fos.close();
 				if( raf!=null) raf.close();
 			}
 			catch(Exception f)
 			{
 				f.printStackTrace();
 			}
 		}
 	}
}
