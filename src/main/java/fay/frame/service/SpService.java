/*
 * Instance wrapper that passes key and value strings to IOService's static sp_load and sp_save,
 * adding no logic.
 */
package fay.frame.service;

/** 
 * @ClassName: SpService 
 * @Description: SharedPreferences 存取，与 IOService 使用同一个文件
 */
public class SpService
{
	/**
	 * Returns null when the key has never been stored.
	 */
	public String get(String key)
	{
		return IOService.sp_load(key);
	}

	public void save(String key, String value)
	{
		IOService.sp_save(key, value);
	}
}
