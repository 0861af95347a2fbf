/*
 * Acts as a static hub of service instances shared across the app. init stores the given context
 * on every call, but builds the services only on its first call, guarded by ifInit. Later calls
 * only swap the context that the existing services read through S.context.
 */
package fay.frame.service;

import android.content.Context;

/** 
* @ClassName: S 
* @Description: 本框架的核心，应用所有方便的功能入口 
*/
public class S
{ 
	public static EmailService emailService;
	public static FileService fileService;
	public static IOService iOService;
	public static TextService stringService;
	public static DisplayService displayService;
	public static AppService appService;
	public static DBService dBService; 
	public static SDCardService sdCardService;
	public static ImgService imgService;
	public static ShakeService shakeService; 
	public static SpService spService;
	public static ViewService viewService;
	
	protected static Context context = null;
	/**
	 * @Description: 初始化业务类
	 */
	private static boolean ifInit = false;
	public static void init(Context _context)
	{
		context = _context;
		if (!ifInit)
		{
			ifInit = true;
			appService = new AppService(); 
			emailService = new EmailService(); 
			sdCardService = new SDCardService();
			spService = new SpService();
			// DBService alone gets the context as a constructor argument; the others read
			// S.context when they run.
			dBService = new DBService(context);
			displayService = new DisplayService();
			imgService = new ImgService();
			viewService = new ViewService();
			fileService = new FileService();
			iOService = new IOService();
		}
	} 
}
