package com.qihoo.utils;

import java.io.UnsupportedEncodingException;

public class CheckArgs {
	/**
	 * Prints usage to standard error and ends the process; each helper below depends on that.
	 */
	public static void ShowHelp()
	{	
		String helpString = "请确认您输入的参数正确。\r\n" +
				"请参考以下说明：\r\n" +
				" -s或scanSrcDir      : 【必填项】 被扫描的项目工程路径\r\n" +
				" -r或reportSaveDir   : 【必填项】 火线报告输出路径\r\n" +
				" -c或config          :  配置文件路径\r\n" +
				" -n或reportFileName  :  扫描结果报告文件名，默认文件名testReport.html \r\n"+
				" -p或proj_name       :  扫描目标项目名\r\n" +
				" -u或user            :  提交人姓名\r\n" +
				"示例：\r\n" +
				"java -jar D:\\test\\fireline.jar -s=D:\\test\\TestCase -r=E:\\RedlineReport\r\n" +
				"或\r\n" +
				"java -jar D:\\test\\fireline.jar -s D:\\test\\TestCase -r E:\\RedlineReport\r\n" +
				"更详细的参数说明请访问火线官网使用手册：\r\n" +
				"http://docs.example/user.html";

        String helpString1 = null;
		try {
 		    helpString1 = new String(helpString.getBytes(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}      
        
		System.err.println(helpString1);
		// Status 0 is used even for bad arguments, and no caller regains control after this call.
		System.exit(0);
	}
	
	public static void reportSaveDirNull()
	{
		System.err.println("请输入-r或reportSaveDir对应的参数。");
		// The specific error is printed first so it sits above the usage text.
		ShowHelp();
	}
	
	public static void reportSaveDirNotExits()
	{
		System.err.println("-r或reportSaveDir对应的参数指向的目录不存在。");
		ShowHelp();
	}	
	
	public static void scanSrcDirNull()
	{
		System.err.println("请输入-s或scanSrcDir对应的参数。");
		ShowHelp();
	}
	
	public static void scanSrcDirNotExits()
	{
		System.err.println("-s或scanSrcDir对应的参数指向的目录不存在。");
		ShowHelp();
	}
	
	public static void configNotExits()
	{
		System.err.println("-c或config对应的参数指向的文件不存在。");
		ShowHelp();
	}

}
