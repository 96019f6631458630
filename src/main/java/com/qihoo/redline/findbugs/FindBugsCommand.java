/*
 * Runs a SpotBugs analysis over the compiled classes and jars under a scan directory and turns
 * each bug into PMD-style file and violation entries. run() collects and deduplicates the class
 * and jar paths and configures a FindBugs2 engine with a normal-priority threshold and an exclude
 * filter. It then writes the native XML report and hands the collected bugs to addToReport.
 * addToReport names each entry by the source file that findSourceFile finds under the scan
 * directory; findSourceFile caches its lookups per source path for the length of one call. When no
 * class or jar is found, or the analysis throws, the PMD report is left unchanged.
 */
package com.qihoo.redline.findbugs;

import com.qihoo.utils.AndroidUtil;
import com.qihoo.utils.FileUtil;
import com.qihoo.utils.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

import edu.umd.cs.findbugs.BugCollectionBugReporter;
import edu.umd.cs.findbugs.BugInstance;
import edu.umd.cs.findbugs.BugReporter;
import edu.umd.cs.findbugs.ClassAnnotation;
import edu.umd.cs.findbugs.DetectorFactoryCollection;
import edu.umd.cs.findbugs.FindBugs2;
import edu.umd.cs.findbugs.MethodAnnotation;
import edu.umd.cs.findbugs.Priorities;
import edu.umd.cs.findbugs.Project;
import edu.umd.cs.findbugs.SourceLineAnnotation;
import edu.umd.cs.findbugs.config.UserPreferences;

/**
 * 用FindBugs(SpotBugs)分析scanSrcDir下的class和jar文件，报告写到findBugsReportPath，
 * 每个缺陷再作为一个file/violation加入pmdXmlReportPath，由PmdResultParser读取。
 */
public class FindBugsCommand {
	static {
		// SpotBugs经slf4j记录日志；本程序不带slf4j实现，slf4j改用空实现，这里关掉它为此打印的警告
		if (System.getProperty("slf4j.internal.verbosity") == null) {
			// The property is set only when absent, so a value given on the JVM command line wins.
			System.setProperty("slf4j.internal.verbosity", "ERROR");
		}
	}

	/**
	 * @param scanSrcDir 扫描目录
	 * @param findBugsReportPath FindBugs的XML报告路径
	 * @param pmdXmlReportPath Pmd格式的报告路径，缺陷追加到这里
	 * @param filterPath FindBugs的exclude过滤文件
	 */
	public static void run(String scanSrcDir, String findBugsReportPath, String pmdXmlReportPath, String filterPath) {
		File srcDir = new File(scanSrcDir);
		// AndroidUtil的结果列表是静态的、会累积，只取本目录下的文件并去重
		String prefix = srcDir.getAbsolutePath();
		// LinkedHashSet drops duplicate paths while keeping the order of discovery, with classes
		// before jars.
		Set<String> files = new LinkedHashSet<String>();
		for (String path : AndroidUtil.researchClassFile(srcDir)) {
			if (isUnder(path, prefix)) {
				files.add(path);
			}
		}
		for (String path : AndroidUtil.researchJarFile(srcDir)) {
			if (isUnder(path, prefix)) {
				files.add(path);
			}
		}
		// With nothing to analyze, returning here leaves both reports uncreated and unchanged.
		if (files.isEmpty()) {
			return;
		}

		Project project = new Project();
		for (String path : files) {
			project.addFile(path);
		}
		BugCollectionBugReporter reporter = new BugCollectionBugReporter(project);
		// In SpotBugs a lower number means higher priority, so this threshold keeps high- and
		// normal-priority bugs and drops low ones.
		reporter.setPriorityThreshold(Priorities.NORMAL_PRIORITY);
		// SILENT stops the reporter from printing its own analysis errors.
		reporter.setErrorVerbosity(BugReporter.SILENT);

		FindBugs2 engine = new FindBugs2();
		try {
			engine.setProject(project);
			engine.setBugReporter(reporter);
			engine.setDetectorFactoryCollection(DetectorFactoryCollection.instance());
			UserPreferences preferences = UserPreferences.createDefaultUserPreferences();
			// Putting the path with true registers it as an enabled exclude filter, so bugs that
			// match it are not reported.
			preferences.getExcludeFilterFiles().put(filterPath, true);
			// 过滤文件在这里读入，须在setBugReporter之后
			engine.setUserPreferences(preferences);
			// This lets execute proceed instead of failing when the project yields no application
			// classes.
			engine.setNoClassOk(true);
			engine.execute();
			reporter.getBugCollection().writeXML(findBugsReportPath);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// dispose runs on both success and failure. The reporter's bug collection is still
			// read afterwards by addToReport.
			engine.dispose();
		}

		addToReport(reporter.getBugCollection().getCollection(), srcDir, pmdXmlReportPath);
	}

	private static boolean isUnder(String path, String prefix) {
		// Requiring the prefix plus a separator keeps a sibling such as /src/app2/A.class out when
		// the prefix is /src/app.
		return path.equals(prefix) || path.startsWith(prefix + File.separator);
	}

	/**
	 * 每个缺陷写成根下的一个file元素，内含一个violation。
	 */
	private static void addToReport(Iterable<BugInstance> bugs, File srcDir, String pmdXmlReportPath) {
		if (!FileUtil.exitsFile(pmdXmlReportPath)) {
			XmlParser.createXML(pmdXmlReportPath, "redline");
		}
		XmlParser report = new XmlParser(pmdXmlReportPath, false);
		Map<String, String> sourceFiles = new HashMap<String, String>();
		for (BugInstance bug : bugs) {
			ClassAnnotation primaryClass = bug.getPrimaryClass();
			SourceLineAnnotation line = bug.getPrimarySourceLineAnnotation();
			MethodAnnotation method = bug.getPrimaryMethod();
			String className = primaryClass.getClassName();

			String fileName = findSourceFile(srcDir, line, sourceFiles);
			Map<String, String> fileAttrs = new HashMap<String, String>();
			// When no source file is found, the fully qualified class name stands in as the file
			// name.
			fileAttrs.put("name", fileName != null ? fileName : className);
			Node fileNode = report.appendNodeToRoot("file", fileAttrs);

			Map<String, String> attrs = new HashMap<String, String>();
			attrs.put("beginline", String.valueOf(line.getStartLine()));
			attrs.put("endline", String.valueOf(line.getEndLine()));
			// Example: for "a.b.Outer$Inner", lastIndexOf('.') is 3, which gives "Outer$Inner". A
			// class in the default package gets -1 and keeps its whole name.
			attrs.put("class", className.substring(className.lastIndexOf('.') + 1));
			attrs.put("package", primaryClass.getPackageName());
			// Class-level bugs have no primary method, so the method attribute is put as null.
			attrs.put("method", method != null ? method.getMethodName() : null);
			attrs.put("rule", bug.getType());
			attrs.put("priority", String.valueOf(bug.getPriority()));
			report.appendNode(fileNode, "violation", attrs, bug.getMessageWithoutPrefix());
		}
		report.save();
	}

	/**
	 * 按源文件名和包路径在扫描目录下找源文件，找不到返回null。
	 */
	private static String findSourceFile(File srcDir, SourceLineAnnotation line, Map<String, String> found) {
		// An unknown source returns null, and the caller then falls back to the class name.
		if (!line.isSourceFileKnown()) {
			return null;
		}
		String sourcePath = line.getSourcePath();
		if (!found.containsKey(sourcePath)) {
			String result = null;
			// A candidate must end with a separator plus the converted source path, so a file of
			// the same name in another package directory is not taken.
			String ending = File.separator + FileUtil.getRealFilePath(sourcePath);
			// getFilePath searches by bare file name; the loop keeps the first result whose path
			// matches the package path.
			List<File> candidates = AndroidUtil.getFilePath(srcDir, line.getSourceFile(), new ArrayList<File>());
			for (File candidate : candidates) {
				if (candidate.getPath().endsWith(ending)) {
					result = candidate.getPath();
					break;
				}
			}
			// Misses are cached as null too, so each source path is searched at most once per
			// addToReport call.
			found.put(sourcePath, result);
		}
		return found.get(sourcePath);
	}
}
