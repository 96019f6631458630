package com.qihoo.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All search results collect in static lists that are never cleared. Repeated calls keep adding to
 * them and return the same list instance.
 */
public class AndroidUtil {
	static List<String> classStrings=new ArrayList<String>();
	static List<String> jarStrings=new ArrayList<String>();
	static List<String> javaListStrings=new ArrayList<String>();
	public static List<File> javaListFiles=new ArrayList<File>();
	static List<Integer> javaLines=new ArrayList<Integer>();
	static File xmlfile=null;
	
	private static AndroidUtil instance=null;
	
	private AndroidUtil(){}
	/**
	 * Returns a new instance each call, because instance is never assigned.
	 */
	public AndroidUtil getInstance(){
		if(instance==null){
			return new AndroidUtil();
		}
		return instance;
	}
	/**
	 * 该方法的作用：比如com.android.app.activity根据参数"."去截取字符串
	 */
	public static String  getSubstract(String str){
		
		// Example: "com.android.app.activity" gives "activity".
		if(str==null||str.equals("")){
			throw new RuntimeException ("请输入正确的字符串...");
		}
		try {
				String[] split = str.split("\\.");
		
			int length = split.length;
			
			return split[length-1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
		
		
	}
	/**
	 * Looks only in the top level of scanSrcDir. If the path is not a directory, list() gives
	 * null, the length access throws, and null is returned through the catch.
	 */
	public static String judgIsExist(String scanSrcDir){

		try{
			File file=new File(scanSrcDir);
			String[] list=file.list();
			boolean bool=false;
			int length=list.length;
			String string="";
			if(file.isDirectory()){
				for (int i = 0; i < length; i++){
					if(list[i].equals("AndroidManifest.xml")){
						bool=true;
						break;
					}
				}
			}
			if(bool){
				String model="/";
				// Backslash-separated paths are rebuilt with slashes, e.g. "C:\\proj" becomes
				// "C:/proj/AndroidManifest.xml".
				String[] split = scanSrcDir.split("\\\\");
				for (int i = 0; i < split.length; i++) {
					split[i]=split[i]+model;
					string +=split[i];
				}
				String res=string+"AndroidManifest.xml";
				return res;
			}
		}catch(Exception e){
			Q.print("There is no AndroidManifest.xml in project dir.");
			return null;
		}
	
		return null;
	}
	
	/**
	 * The last manifest met in listFiles order wins. xmlfile is never reset, so getXmlPath returns
	 * the earlier result when none is found.
	 */
	public static  void researchfile(File file) {
		if(file.isDirectory()){
			File[] filearry = file.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
				researchfile(f);
				else if(f.getAbsoluteFile().toString().endsWith("AndroidManifest.xml"))
					xmlfile=f.getAbsoluteFile();
				
			}
			}
		}else {
			if(file.getAbsoluteFile().toString().endsWith("AndroidManifest.xml")){
				
				xmlfile=file.getAbsoluteFile();
			}
		}
		
	}
	
	public static File getXmlPath(String scanSrcDir){
		File file=new File(scanSrcDir);
		researchfile(file);
		return xmlfile;
	}
	/**
	 * 查找匹配到file文件后，封装到集合中返回
	 */
	public static void getFilePath(File scanSrcDir,String fileString,List resultList){
		if(scanSrcDir.isDirectory()){
			File[] filearry = scanSrcDir.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
					getFilePath(f,fileString, resultList);
					if (f.isFile()&& f.getName().equalsIgnoreCase(fileString)) {
						resultList.add(f.getAbsoluteFile());
					}
				
			}
			}
		}
		if (scanSrcDir.isFile()){
			if (scanSrcDir.getName().equalsIgnoreCase(fileString)) {
				resultList.add(scanSrcDir.getAbsoluteFile());
			} 
		}
	}
	
	public static  List<File> researchJavaFile(File file) {
		if(file.isDirectory()){
			File[] filearry = file.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
					researchJavaFile(f);
				if (f.isFile()){
					if(f.getAbsoluteFile().toString().endsWith(".java"))
					
					javaListFiles.add(f);
				}
			}
			}
		}
		if (file.isFile()){
			if(file.getAbsoluteFile().toString().endsWith(".java"))
			
			javaListFiles.add(file);
		}
		return javaListFiles;
	}
	
	/*
	 * 获取java文件全部路径
	 */
	public static  List<String> researchJavaPath(File file) {
		if(file.isDirectory()){
			File[] filearry = file.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
					researchJavaPath(f);
				if (f.isFile()){
					if(f.getAbsoluteFile().toString().endsWith(".java"))
					
					javaListStrings.add(f.getAbsoluteFile().toString());
				}
			}
			}
		}
		if (file.isFile()){
			if(file.getAbsoluteFile().toString().endsWith(".java"))
			
			javaListStrings.add(file.getAbsoluteFile().toString());
		}
		return javaListStrings;
	}
	
	/*
	 * 获取class全部路径 
	 */
	public static  List<String> researchClassFile(File file) {
		if(file.isDirectory()){
			File[] filearry = file.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
					researchClassFile(f);
				if (f.isFile()){
					if(f.getAbsoluteFile().toString().endsWith(".class"))
					
					classStrings.add(f.getAbsoluteFile().toString());
				}
			}
			}
		}
		if (file.isFile()){
			if(file.getAbsoluteFile().toString().endsWith(".class"))
			
			classStrings.add(file.getAbsoluteFile().toString());
		}
		return classStrings;
	}
	
	public static  List<String> researchJarFile(File file) {
		if(file.isDirectory()){
			File[] filearry = file.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
					researchJarFile(f);
				if (f.isFile()){
					if(f.getAbsolutePath().endsWith(".jar"))
					
					jarStrings.add(f.getAbsolutePath());
				}
			}
			}
		}
		if (file.isFile()){
			if(file.getAbsolutePath().endsWith(".jar"))
			
			jarStrings.add(file.getAbsolutePath());
		}
		return jarStrings;
	}
	
	
	public static List<Integer> getJavaFileLineNum(File file) throws IOException {
		if(file.isDirectory()){
			File[] filearry = file.listFiles();
			if(filearry!=null&&filearry.length>0){
			for (File f : filearry) {
				if(f.isDirectory())
					getJavaFileLineNum(f);
				if (f.isFile()){
					if(f.getAbsoluteFile().toString().endsWith(".java")){
						
					javaLines.add(ReadJavaLine(f));
					}
				}
			}
			}
		}
		if (file.isFile()){
			if(file.getAbsoluteFile().toString().endsWith(".java")){
				
				javaLines.add(ReadJavaLine(file));
			}
		}
		return javaLines;
	}
	/**
	 * Counts readLine calls, so an empty file gives 0. Read errors are swallowed and the count so
	 * far is returned. Only close can throw IOException.
	 */
	private static int ReadJavaLine(File f) throws IOException {
		FileReader fr = null;
		BufferedReader br = null;
		int fileLine = 0;
		try {
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			while (br.readLine() != null) {
				fileLine++;
			}
		} catch (Exception e) {
		}finally{
			if(fr!=null)
				fr.close();
			if(br!=null)	
				br.close();
		}
		return fileLine;
	}
}
