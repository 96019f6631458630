/*
 * Static helpers for file paths, directories, text and byte file I/O, and the HTML table rows of a
 * rule-violation and code-duplication report. Path helpers either turn every separator into "/"
 * and collapse runs (dirFormat, used by getFileName, getFileDir, connectDir and isRootDir) or into
 * the platform separator (getRealFilePath). Text readers all end in getTextsFromInputStream, and
 * the single-string variants join its lines with "\n". prepareData groups violations by rule key
 * and, for each occurrence, pulls nearby source lines through readAppointedLineNumber, which
 * relies on getTotalLines and getFileCharacterEnding; all inserted text goes through escapeHtml.
 * Both report builders read AbstractCommand.resourceBundle, and prepareData also reads
 * AbstractCommand.locale, so those must be set before either is called.
 */
package com.qihoo.utils;

import com.qihoo.redline.command.AbstractCommand;
import com.qihoo.redline.cpd.CpdFile;
import com.qihoo.redline.result.RedLineDuplication;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.result.RedLineViolatedRule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Only static members are meant for use; the private constructor below blocks instantiation from
 * outside.
 */
public final class FileUtil {
	private FileUtil() {}
	/**
	 * Read once at class load from the JVM property, for example "\\" on Windows and "/" on
	 * Unix-like systems.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	
	
	/**
	 * Both slash kinds become the platform separator but repeated separators are kept; on Unix
	 * "a\\\\b/c" gives "a//b/c", whereas dirFormat would give "a/b/c".
	 */
	public static String getRealFilePath(String path) {
		return path.replace("/", FILE_SEPARATOR).replace("\\", FILE_SEPARATOR);
	}
	
	/**
	 * Only a regular file is deleted; a missing path or a directory is left untouched, and the
	 * boolean from delete is not checked.
	 */
	public static void delFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		} else {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
	
	/**
	 * True only for an existing regular file; a directory of that name gives false.
	 */
	public static boolean exitsFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True for any existing path that is not a regular file, which includes directories.
	 */
	public static boolean exitsDir(String filePath) {
		File file = new File(filePath);
		if (file.exists() && !file.isFile()) {
			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * An existing folder keeps its own entry but loses all its contents; if the name is a plain
	 * file, delAllFile returns early and the file is returned unchanged. A missing folder is
	 * created together with any missing parents.
	 */
	public static File createClearFolder(String name) {
		File file = new File(name);
		if (file.exists()) {
			delAllFile(name);
			return file;
		}
		file.mkdirs();
		return file;
	}
	
	/**
	 * Creates the folder and its missing parents only when nothing exists at that path; an
	 * existing plain file is returned as is.
	 */
	public static File createFolder(String name) {
		File file = new File(name);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * Empties a directory depth first and leaves the directory itself in place; a missing path or
	 * a plain file returns immediately.
	 */
	public static boolean delAllFile(String pathName) {
		boolean flag = false;
		
		File file = new File(pathName);
		if (!file.exists()) {
			return flag;
		}
		
		if (!file.isDirectory()) {
			return flag;
		}
		
		String[] tempList = file.list();
		File temp = null;
		for (int i=0;i<tempList.length;i++) {
			// Avoids a doubled separator: "out/" with entry "x" gives "out/x", and "out" gives
			// "out" + File.separator + "x".
			if (pathName.endsWith(File.separator)) {
				temp = new File(pathName+tempList[i]);
			} else {
				temp = new File(pathName + File.separator+tempList[i]);
			}
			
			if (temp.isFile()) {
				temp.delete();
			} 
			// The recursive call always joins with "/"; java.io.File on Windows also accepts it as
			// a separator. The subdirectory is deleted only after recursion has emptied it, since
			// File.delete cannot remove a non-empty directory.
			if (temp.isDirectory()) {
				delAllFile(pathName+"/"+tempList[i]);
				temp.delete();
			}
		}
		return flag;
	}
	
	/**
	 * After normalising, returns the text after the last "/"; with no separator lastIndexOf gives
	 * -1, so the whole string comes back. For example "C:\\a\\b.txt" gives "b.txt".
	 */
	public static String getFileName(String fullFileName) {	
		fullFileName = dirFormat(fullFileName);
		return fullFileName.substring(fullFileName.lastIndexOf("/")+1);
	}
	
	/**
	 * Returns the normalised parent part without a trailing slash, or null when there is no
	 * separator; "/x" gives the empty string.
	 */
	public static String getFileDir(String fullFileName) {	
		fullFileName = dirFormat(fullFileName);
		int index = fullFileName.lastIndexOf("/");
		if (index < 0) return null;
		return fullFileName.substring(0, index);
	}
	
	/**
	 * The pattern "\\\\+" matches one or more backslashes, so "a\\\\b//c" becomes "a/b//c" and
	 * then "a/b/c".
	 */
	public static String dirFormat(String dir) {
		// 用/替换\\或\，保证分隔符统一
		String newDir = dir.replaceAll("\\\\+", "/");
		// 用/替换多个//，使分隔符规范
		newDir = newDir.replaceAll("/+", "/");
		return newDir;
	}
	
	/**
	 * For example "a/" and "/b" join as "a///b", which dirFormat reduces to "a/b".
	 */
	public static String connectDir(String dir1, String dir2) {		
		// 先将两个目录连起来， 再使分隔符统一
		return dirFormat(dir1+"/"+dir2);
	}
	
	/**
	 * 从fileName的文件从读出文本
	 * @param fullFileName
	 * @return
	 */
	public static List<String> getTextsFromFile(String fullFileName) {
		return getTextsFromFile(new File(fullFileName));		
	}
	
	/**
	 * 从fileName的文件从读出文本
	 * @param fullFileName
	 * @return
	 */
	public static List<String> getTextsFromFile(String fullFileName, String charset) {
		return getTextsFromFile(new File(fullFileName), charset);		
	}
	
	
	/**
	 * 从file文件中读出文本，以行为单位存放在字符串数组里
	 * @param file
	 * @return
	 */
	public static List<String> getTextsFromFile(File file) {
		// UTF-8 is the default charset for every overload that takes no charset.
		return getTextsFromFile(file, "utf-8");
	}
	
	/**
	 * 从file文件中读出文本，以行为单位存放在字符串数组里
	 * @param file
	 * @return
	 */
	public static List<String> getTextsFromFile(File file, String charset) {
		try {
			// The stream opened here is closed by getTextsFromInputStream when its reader closes;
			// null is returned only if execution continues past the catch block.
			return getTextsFromInputStream(new FileInputStream(file), charset);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Q.throwError(e);
		}
		return null;
	}	
	
	/**
	 * 从输入流中读出文本，以行为单位存放在字符串数组里
	 * @param in
	 * @return
	 */
	public static List<String> getTextsFromInputStream(InputStream in, String charset) {
		List<String> list = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			// Closing this reader in the finally block also closes the caller's stream, so the
			// stream cannot be reused after the call.
			reader = new BufferedReader(new InputStreamReader(in, charset));
			String str = null;
			// readLine strips "\n", "\r" and "\r\n", so line endings are lost; an empty input
			// yields an empty list.
			while ((str = reader.readLine()) != null) {
				list.add(str);
			}
			
		} catch (Exception e) {
			Q.throwError(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		return list;
	}
	

	/**
	 * 从输入流中读出文本，以字符串形式存放
	 */
	public static String getTextFromInputStream(InputStream in, String charset) {
		// Every line, including the last, gets "\n" appended, so "a\r\nb" becomes "a\nb\n" and an
		// empty input becomes "".
		List<String> list = getTextsFromInputStream(in, charset);
		String ret = "";
		for (String str : list)
			ret += str + "\n";
		return ret;
	}
	
	public static String getTextFromFile(File file, String charset) {
		// Same joining as getTextFromInputStream, so line endings are normalised to "\n" with a
		// trailing newline.
		List<String> list = getTextsFromFile(file, charset);
		String ret = "";
		for (String str : list)
			ret += str + "\n";
		return ret;
	}
	
	/**
	 * 从RandomAccessFile中读出文本
	 */
	public static List<String> getTextsFromRandomAccessFile(String fullFileName) {
		List<String> list = new ArrayList<String>();
		String line = null;
		
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(fullFileName, "r");
			// readUTF expects records written by DataOutput.writeUTF, each a two-byte length
			// followed by modified UTF-8, and it never returns null; the loop ends when
			// EOFException is thrown at end of file, which the catch below treats as normal
			// completion.
			while ((line = randomAccessFile.readUTF()) != null) {
				list.add(line);
			}
		} catch (EOFException e) {
			// 忽略
		} catch (IOException e) {
			Q.throwError(e);
		} finally {
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		return list;
	}
	/**
	 * 以字符串的形式向fullFileName指定的文件里写入文本content, 编码为UTF-8
	 */
	public static void saveTextToFile(String fullFileName, String content) {
		saveTextToFile(new File(fullFileName), content, "utf-8");		
	}

	/**
	 * 以字符串的形式向fullFileName指定的文件里写入文本content
	 */
	public static void saveTextToFile(String fullFileName, String content, String charset) {
		saveTextToFile(new File(fullFileName), content, charset);		
	}	
	
	/**
	 * 以字符串的形式向file里写入文本content, 编码为UTF-8
	 */
	public static void saveTextToFile(File file, String content) {
		saveTextToFile(file, content, "utf-8");
	}

	/**
	 * 以字符串的形式向file里写入文本content
	 */
	public static void saveTextToFile(File file, String content, String charset) {
		PrintWriter out = null;
		try {
			// FileOutputStream truncates an existing file and throws FileNotFoundException when
			// the parent directory is missing. PrintWriter does not throw on write errors; it
			// records them in an internal error flag.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset)));
			out.print(content);
			out.flush();
		} catch (UnsupportedEncodingException e) {
			Q.throwError(e);
		} catch (FileNotFoundException e) {
			Q.throwError(e);			
		} finally {
			// Closing the PrintWriter closes the buffered writer, encoder and file stream beneath
			// it.
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * 将bytes写入文件
	 */
	public static void writeBytesToFile(byte[] bytes, String fullFileName) {
		DataOutputStream out = null;
		try {
			// The bytes are written raw with no length prefix, replacing any existing file
			// content.
			out = new DataOutputStream(new FileOutputStream(fullFileName));
			out.write(bytes);
			out.flush();
		} catch (UnsupportedEncodingException e) {
			Q.throwError(e);
		} catch (FileNotFoundException e) {
			Q.throwError(e);			
		} catch (IOException e) {
			Q.throwError(e);
		} finally {
			if (out != null) {				
				try {
					out.close();
				} catch (IOException e) {					
				}				
			}
		}		
	}
	
	/**
	 * 从文件中读出bytes
	 */
	public static byte[] readBytesFromFile(String fullFileName) {
		byte[] bytes = null;
		DataInputStream in = null;
		try {	
			in = new DataInputStream(new FileInputStream(fullFileName));
			// The buffer is sized from available(), which for a local file usually equals the
			// remaining length, and filled with one read call; if that read returns fewer bytes,
			// say 7 of 10, only those 7 are copied out. An empty file gives an empty array, and an
			// IOException gives null.
			bytes = new byte[in.available()];
			int len = in.read(bytes, 0, bytes.length);
			if (len != bytes.length) {
				byte[] bb = new byte[len];
				System.arraycopy(bytes, 0, bb, 0, len);
				bytes = bb;
			}
	
		} catch (UnsupportedEncodingException e) {
			Q.throwError(e);
			bytes = null;
		} catch (FileNotFoundException e) {
			Q.throwError(e);
			bytes = null;
		} catch (IOException e) {
			e.printStackTrace();
			bytes = null;
		} finally {
			if (in != null) {				
				try {
					in.close();
				} catch (IOException e) {					
				}				
			}
		}
		return bytes;
	}
	
	
	/**
	 * 判断目录是不是根目录，如C:/或C:/或/
	 * @param srcPathName
	 * @return
	 */
	public static boolean isRootDir(String srcPathName) {
		// For example "/" is true, "C:/" is true because its only slash is the last character,
		// "C:" is true, "C:\\" normalises to "C:/" and is true, and "C:/a" is false.
		String dir = dirFormat(srcPathName);
		if (dir.equals("/") || (dir.endsWith(":/") && dir.indexOf('/') == dir.length()-1) ||
			 dir.endsWith(":")) {
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Recurses into every subdirectory and appends each matching file to filesList in listing
	 * order, which listFiles does not guarantee; the filter receives the parent directory and the
	 * bare file name.
	 */
	public static void searchFile(File dir, FilenameFilter searchSuffix,
			ArrayList<File> filesList) {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				searchFile(file, searchSuffix, filesList);
			} else {
				if (searchSuffix.accept(dir, file.getName())) {
					filesList.add(file);
				}
			}
		}
	}
	
	public static long calculationAllFilesSize(String dir) {
		return calculationAllFilesSize(new File(dir));
	}
	
	
	/**
	 * Sums file lengths across the whole tree; directory entries add nothing themselves, only the
	 * files beneath them.
	 */
	public static long calculationAllFilesSize(File dir) {	
		long len = 0;
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				len += calculationAllFilesSize(file);
			} else {
				len += file.length();
			}
		}
		return len;
	}

	private static int fileLevel ;
	
	/**
	 * 打印目录
	 * @param name
	 * @param level
	 * @return
	 */
    public static String createPrintStr(String name, int level){
        String printStr = "";
        //拼头
        for(int i=0; i < level;i++){
            printStr += "  ";
        }
        //加内容
        printStr += "< file>" + name + "< /file>";
         
        return printStr;
    }
     
    public void printDir(String dirPath) {
        // Splits on backslash only, so a "/" path stays one component; "a\\b" prints "< file>a<
        // /file>" and then "  < file>b< /file>".
        String[] dirNameList = dirPath.split("\\\\");
        fileLevel = dirNameList.length;
        for (int i = 0; i < dirNameList.length;i++) {
             
            System.out.println(createPrintStr(dirNameList[i], i ));
        }
        
    }
    
	
	/**
	 * 读取指定的行
	 * @param file 文件完整路径
	 * @param beginLineNumber 开始行
	 * @param endLineNumber 结束行
	 */
		
    public static LinkedHashMap<Integer, String> readAppointedLineNumber(String file,int beginLineNumber,int endLineNumber) throws IOException {
    	// Returns a map from 1-based line numbers to line text for the requested range widened by
    	// three lines on each side, in file order.
    	LinkedHashMap<Integer,String> map = new LinkedHashMap<Integer,String>(); 
    	File sourceFile = new File(file);
        //得到总行数
        int totalLine = getTotalLines(sourceFile);
        //确定读取开始行和结束行 begin前扩展3行，end后扩展3行
        int limit = 3;
		int begin = beginLineNumber-limit;
        int end = endLineNumber+limit;
     
        if(end > totalLine)
        	end=totalLine;
        if(begin<0)
        	begin=0;
        if(end<begin)
        	end=begin;
        
        // The detected charset falls back to UTF-8, while getTotalLines counts lines through
        // FileReader with the platform default charset.
        Charset charset = Charset.forName(getFileCharacterEnding(file));
        InputStream inputStream = new FileInputStream(file);  
        InputStreamReader in= new InputStreamReader(inputStream,charset);   		    
        
        LineNumberReader reader = new LineNumberReader(in);
        try {
            String s = reader.readLine();
            
            while (s != null) {
            	// After each readLine, getLineNumber returns the number of the line just read, so
            	// the first line is keyed 1.
            	if (reader.getLineNumber()>=begin && reader.getLineNumber()<=end){
            		map.put(reader.getLineNumber(), s);
            	}
                s = reader.readLine();
            }
        }catch(Exception e){
        	// Any failure while reading returns the lines collected so far; the finally block
        	// still runs.
        	return map;
        }finally {
            // Closing the LineNumberReader already closes the wrapped reader and file stream, so
            // the second close has no further effect.
            reader.close();
            in.close();
        }
            return map;
        }
 
    /**
     * 返回行数
     * @param file
     * @return
     * @throws IOException
     */
    public static int getTotalLines(File file) throws IOException {
       // Counts lines as readLine sees them, so a last line without a terminator still counts and
       // an empty file gives 0.
       FileReader in = new FileReader(file);
       LineNumberReader reader = new LineNumberReader(in);
       String s = reader.readLine();
       int lines = 0;
       while (s != null) {
           lines++;
           s = reader.readLine();
       }
       reader.close();
       in.close();
       return lines;
    }
      
    /**
     * Builds one table row per distinct rule key, with the key made by joining ruleTypeId and
     * ruleId as text, e.g. type "3" and id "12" give "312", and type "-1" and id "-1" give "-1-1".
     * HashMap iteration order is unspecified, so rows do not follow the order of
     * violatedRuleList.
     */
    public static String prepareData(RedLineRuleResult result) throws RuntimeException, IOException{
    	String tmpUrl = "";
    	// The documentation page is chosen by locale language: "en" selects the English page, and
    	// any other language selects the zh page.
    	if(AbstractCommand.locale.getLanguage().equals("en")){
    		tmpUrl = officialWebsiteUrl+"en/document.html#";
    	}
    	else{
    		tmpUrl = officialWebsiteUrl+"zh/document.html#";
    	}
    	// One key per violation, in list order, used only for counting occurrences.
    	String[] arr = new String[result.violatedRuleList.size()];  
		int index=0;
		Q.debugPrintln("009-001");
		for (RedLineViolatedRule violatedRule : result.violatedRuleList) {
			arr[index] = String.valueOf(violatedRule.rule.ruleType.ruleTypeId)+violatedRule.rule.ruleId;
			index++;
      }
		Q.debugPrintln("009-002");
		// Counts occurrences per key; keys "312", "312", "41" give {"312": 2, "41": 1}.
		HashMap<String, Integer> hm = new HashMap<String, Integer>();      
	      for(int i=0;i<arr.length;i++)  
	      {  
	          if(hm.get(arr[i])!=null)  
	          {  
	              hm.put(arr[i], hm.get(arr[i])+1);
	          }  
	          else  
	          {  
	              hm.put(arr[i], 1);  
	          }  
	      }
	      Q.debugPrintln("009-003");
	      String tableBody = "";
	      // Each distinct key scans the full violation list twice: first to build the hidden
	      // detail block from every matching occurrence, then to emit a single row from the first
	      // match.
	      for(Map.Entry<String, Integer> entry : hm.entrySet())
	      {
	    	  boolean flag = true;
	    	  String strPre = "";
	    	  String subTr = "";
	    	  String key = entry.getKey().toString();
	    	  String value = entry.getValue().toString();
	    	  int n = 0;
	    	  for (RedLineViolatedRule violatedRule : result.violatedRuleList) {
	    		  if((String.valueOf(violatedRule.rule.ruleType.ruleTypeId)+violatedRule.rule.ruleId).equals(key)){
	    			  String sourceFile = violatedRule.rule.file;   
					  String beginLineNumber = violatedRule.beginline;   
					  String endLineNumber = violatedRule.endline;   //产生结束行
					 
			          // Each matching occurrence adds its own CodeLocation div. Its layout is
			          // chosen by case: manifest entries, single-line hits, and ranges.
			          strPre+="<div class='CodeLocation' value=" + violatedRule.rule.ruleName + ">";
			          // row-detail 初始化代码
			          if(!Q.isEmpty(violatedRule.packageName) && violatedRule.packageName.endsWith("AndroidManifest.xml")){
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("filelocation") +"：</b><em>"+escapeHtml(sourceFile)+"</em></br>";
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("element") +"：</b><em class='Method'>"+escapeHtml(violatedRule.method)+"</em></br>";
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("codeline_location")+"：</b><em class='ErrorLine'>"+escapeHtml(beginLineNumber)+"-"+escapeHtml(endLineNumber)+"</em></br></br>";
			          }
			          else if(!Q.isEmpty(beginLineNumber) && beginLineNumber.equalsIgnoreCase(endLineNumber)) {
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("filelocation") +"：</b><em class='ClassPath'>"+escapeHtml(sourceFile)+"</em></br>";
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("method") +"：</b><em class='Method'>"+escapeHtml(violatedRule.method)+"</em></br>";
				          strPre += "<b>"+ AbstractCommand.resourceBundle.getString("codeline_location")+"：</b><em class='ErrorLine'>"+escapeHtml(beginLineNumber)+"</em></br></br>";
			          }
			          else {
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("filelocation") +"：</b>"+escapeHtml(sourceFile)+"</br>";
			        	  strPre += "<b>"+ AbstractCommand.resourceBundle.getString("method") +"：</b>"+escapeHtml(violatedRule.method)+"</br>";
				          strPre += "<b>"+ AbstractCommand.resourceBundle.getString("codeline_location")+"：</b>"+escapeHtml(beginLineNumber)+"-"+escapeHtml(endLineNumber)+"</br></br>";
			          }

			          strPre += "</div>";
			          // A missing line number, or a sourceFile with no "/" or "\\", skips the
			          // snippet; continue moves to the next occurrence, and the location div
			          // already added stays.
			          if(Q.isEmpty(beginLineNumber) || Q.isEmpty(endLineNumber) || ((sourceFile.indexOf("/")==-1 && sourceFile.indexOf("\\")==-1))){
			        	  continue;
			          }
			          else {
			        	  strPre += "<div class='codeline'>";
			        	  // Non-numeric line text throws NumberFormatException here, outside the
			        	  // try, and propagates to the caller.
			        	  int begin = Integer.valueOf(beginLineNumber);
			        	  int end = Integer.valueOf(endLineNumber);
			        	  try {  
			        		  // Source lines are shown only when the rule has fewer than 100
			        		  // occurrences and the range spans under 100 lines; a count of "120"
			        		  // gives an empty placeholder span. The file is re-read for each
			        		  // occurrence.
			        		  if(Integer.valueOf(value)<100 && end-begin<100){
			        			  LinkedHashMap<Integer,String> map = null;
					        	  map = readAppointedLineNumber(sourceFile,Integer.parseInt(beginLineNumber),Integer.parseInt(endLineNumber));
				        		  for(Integer line : map.keySet()){
					        		  // Replacing the value of an existing key does not change the
					        		  // map's structure, so updating during keySet iteration
					        		  // raises no ConcurrentModificationException.
					        		  map.put(line, escapeHtml(map.get(line)));
					                  strPre += "<span class=\"lineno\">"+line+"</span>         <span class=\"errorspan\">"+map.get(line)+"</span></br>";  
					              }  
			        		  }
			        		  else{
			        			  strPre += "<span class=\"lineno\"></span><span class=\"errorspan\"></span></br>";
			        		  }
			        		  strPre+="</div>";
			        	  }catch (Exception e) {  
			        		  // Any read failure aborts the whole table by rethrowing as an
			        		  // unchecked exception.
			        		  throw new RuntimeException(e); }  
			          }
	    		  }
	    	  }
	    	  
	    	  for (RedLineViolatedRule violatedRule : result.violatedRuleList){
	    		  // flag lets only the first matching occurrence emit the row; later matches are
	    		  // skipped.
	    		  if((String.valueOf(violatedRule.rule.ruleType.ruleTypeId)+violatedRule.rule.ruleId).equals(entry.getKey().toString()) && flag){
					  // The anchor joins the trimmed type name and rule id with "-"; type
					  // "Security" and id "12" give "#Security-12" after the base page.
					  String ruleTab = String.format("%s%s%s",
						  violatedRule.rule.getRuleType().ruleTypeName.trim(), "-", violatedRule.rule.getRuleId().trim());
	    			  subTr+="<tr value=\""+violatedRule.rule.rulePriority+"\" >";
	    			  subTr+="<td>"+violatedRule.rule.risk+"<span class='rulename' style='display:none'>"+violatedRule.rule.ruleName+"</span></td>";
	    			  // rulePriority is parsed with Integer.valueOf, so non-numeric text throws
	    			  // NumberFormatException.
	    			  subTr+= AbstractComdUtils.getColorButton(Integer.valueOf(violatedRule.rule.rulePriority));
	    			  subTr+="<td>"+value+"</td>";
	    			  subTr+="<td>"+violatedRule.rule.ruleDescription
					  	       +"&nbsp;&nbsp;<a href=\""+ tmpUrl.trim() + ruleTab +"\" target=\"_blank\" style=\"text-decoration: underline\">"
					  	       +AbstractCommand.resourceBundle.getString("modification_suggestion")
					  	       +"</a></td>";
	    			  // The detail HTML is carried in a hidden pre inside the details-control cell
	    			  // of the row.
	    			  subTr+="<td class=\"details-control\"><pre style=\"display:none\">"+strPre+"</pre></td></tr>";
	    			  flag = false;
	    		  }
	    	  }
	    	  Q.debugPrintln("009-005");
	    	  tableBody += subTr;
	      }
	      Q.debugPrintln("009-006");
	      return tableBody;
    }
    /**
     * Emits one row per duplication with a serial number from 1 as the row value, and lists a file
     * entry for each file in that duplication.
     */
    public static String prepareCpdData(RedLineRuleResult result) throws RuntimeException, IOException{
    	String tableBody = "";
		int serialNum = 1;
		for (RedLineDuplication duplication : result.duplicationList)  {	
			String lines = "";
			String endLine = "";
			String startLine = "";
			String filepath = "";
			String filename ="";
			String fileInfo = "";
			String codeFragment = "";
			lines = duplication.duplcatedLines;
			for (CpdFile cpdFile : duplication.cpdFile) {
				startLine = cpdFile.startLine;
				filepath = cpdFile.filePath;
				File file = new File(filepath);
				filename = file.getName();
				// The shown end is start plus the duplicated line count; start "40" and lines "10"
				// give "50".
				endLine = String.valueOf(Integer.parseInt(startLine) + Integer.parseInt(lines));
				fileInfo += "<dt>"
						+ AbstractCommand.resourceBundle.getString("filename") + "："
						+ escapeHtml(filename) + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						+ AbstractCommand.resourceBundle.getString("codeline_location") + "："
						+ startLine + "--"
						+ endLine + "</dt>"
						+ "<dd>" + AbstractCommand.resourceBundle.getString("filepath") + "=" + escapeHtml(filepath) + "</dd>";
			}
			tableBody+="<tr value=\""+serialNum+"\" >";	
			// The length column shows the line count plus one, so "10" displays 11.
			tableBody+="<td align=\"center\">"+(Integer.parseInt(lines)+1)+"</a></td>";
			tableBody+="<td>"+fileInfo+"</td></tr>";
			serialNum++;
		}	
		return tableBody;
    }
    private static String officialWebsiteUrl = "http://rules-doc.example/";
    
	private static LinkedHashMap<Integer, String> readMoreLineNumber(String sourceFile, int lineNumber) {
		return null;
	}
	
	/**
	 * Escapes the five HTML-special characters one char at a time, so an existing "&amp;" becomes
	 * "&amp;amp;". A null text is rendered as the literal "null" by String.valueOf.
	 */
	private static String escapeHtml(String text) {
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Feeds the file to the charset detector in 4096-byte chunks until it is done or the file
	 * ends, then finalises the guess; no guess, or an I/O error, falls back to "UTF-8". The
	 * returned name is passed to Charset.forName by readAppointedLineNumber.
	 */
	public static String getFileCharacterEnding(String filename) {
		byte[] buf = new byte[4096];  
        String encoding = null;
        
        UniversalDetector detector = new UniversalDetector(null);  
  
        FileInputStream in = null;
        
		try {
			in = new FileInputStream(filename);
			 
	        int nread;  
	        // read runs before isDone is checked, so one extra chunk may be read and not passed to
	        // the detector.
	        while ((nread = in.read(buf)) > 0 && !detector.isDone()) {  
	            detector.handleData(buf, 0, nread);  
	        }  
	
	        detector.dataEnd();  
	        
	        encoding = detector.getDetectedCharset();
	        
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        if(encoding == null){
        	encoding = "UTF-8";
        }
		return encoding;
	}
	
	/**
	 * A Java String survives the UTF-8 round trip unless it contains an unpaired surrogate, which
	 * getBytes replaces with '?'; only then are its GBK bytes decoded as UTF-8. If either charset
	 * is unsupported, the input is returned unchanged.
	 */
	public static String CheckEncoding(String str) {
		try {
			if (str.equals(new String(str.getBytes("utf-8"), "utf-8"))) {
				return str;
			}
			return new String(str.getBytes("gbk"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}
}
