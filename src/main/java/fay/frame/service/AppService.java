package fay.frame.service;

/** 
 * @ClassName: AppService 
 * @Description: 应用相关服务，S.init 创建，目前没有成员
 */
public class AppService
{
}
