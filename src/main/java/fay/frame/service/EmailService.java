/*
 * Declares a static sentEmail(title, content) whose body performs no action.
 */
package fay.frame.service;

public class EmailService {

	public static void sentEmail(String title,String content){
	}
}
