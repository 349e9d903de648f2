/*
 * Plain data holder pairing a crash's time text with its content text.
 */
package cn.rentefen.BeeFramework.protocol;

public class CrashMessage {
	
	public String crashTime; 
	public String crashContent; 

}
