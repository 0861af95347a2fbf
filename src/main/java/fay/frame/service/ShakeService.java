package fay.frame.service;

/** 
 * @ClassName: ShakeService 
 * @Description: 摇一摇服务，S 只声明了字段，没有创建实例
 */
public class ShakeService
{
}
