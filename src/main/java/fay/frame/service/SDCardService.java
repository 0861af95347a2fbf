package fay.frame.service;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** 
* @ClassName: SDCardService 
* @Description: 描述：访问 虚拟 SD卡，创建，查找文件*  
*/
public class SDCardService
{
	public String sdCardPath;
	public SDCardService()
	{
		// The trailing "/" lets names be appended directly.
		sdCardPath = Environment.getExternalStorageDirectory() 
			+ "/";
	}
	/**
	* 获得虚拟SD卡在文件系统上的绝对路径
	*/
	public String getSDPath()
	{
		if(ifSDCardExists() == true)
		{
			//获得手机虚拟SD卡到文件系统的路径
			sdCardPath = Environment.getExternalStorageDirectory() + "/";
		}
		return sdCardPath;
	}
	/**
	* 在 虚拟SD卡上创建文件夹*
	*/
	public File createDir(String dirName)
	{
		File dir = new File(sdCardPath + dirName);
		// mkdir creates only the last path level. Its result is ignored, so the returned File may
		// not exist.
		dir.mkdir(); //创建文件夹
		return dir;
	}
	/**
	* 在 虚拟SD卡上创建文件*
	*/
	public File createFile(String fileName) throws IOException
	{
		File file = new File(sdCardPath + fileName);
		// If the file already exists, createNewFile leaves it as is.
		file.createNewFile(); //创建文件
		return file;
	}
	/**
	* 判断文件是否存在*
	*/
	public boolean ifFileExist(String fileName)
	{
		File file = new File(sdCardPath + fileName);
		return file.exists();
	}
	/**
	* 判断 SD卡是否存在*
	*/
	public boolean ifSDCardExists()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
}
