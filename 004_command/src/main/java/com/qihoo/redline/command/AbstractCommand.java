package com.qihoo.redline.command;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo.redline.b_2;
import com.qihoo.redline.e.b;
import com.qihoo.utils.XmlParser;
import com.qihoo.utils.c;
import com.qihoo.utils.d;
import com.qihoo.utils.e;
import com.qihoo.utils.f;
import com.qihoo.utils.h;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.w3c.dom.Node;

/**
 * 命令行处理抽象类
 *
 */
public abstract class AbstractCommand implements a {

    /**
     * These settings are static, so every command instance in the process shares and overwrites
     * them. scanTypes, cpdArgs, ruleSet and args belong to each instance.
     */
    public static boolean debug = false;
    public final static String tempDir = System.getProperty("java.io.tmpdir");
    // 生成结果文件RedLineReport_xxx.xml存放的临时文件夹
    private static String reportFilePath = AbstractCommand.tempDir + File.separator;
    // 默认扫描规则文件
    private static String ruleXmlPath = "xml/RedLineRule_All_zh_CN.xml";

    // 扫描配置类(读取RedLineConfiguration.xml)参数
    protected static String reportSaveDir = null; // 报告存放目录
    protected static String reportFileName = null; // 报告名称
    protected static String configPath = null; // 配置文件路径
    private static String serialNo = null; // 序列号
    protected static String userName = null; // 提交人
    private static String timeStamp = null; // 时间戳
    protected static String projectName = null;//项目名称
    protected static String taskName = null;//产品名称
    /**
     * Null until the first writeHtmlReport call. writeReportXml reads its labels from it.
     */
    public static ResourceBundle messages;
    private String[] args; // args4j解析用

    /*
     * ******************************************
     *         Args4j 参数（覆盖配置文件）
     * ******************************************
     */
    protected static Boolean isResourceConfig = Boolean.valueOf(false); // 扫描Config配置是否为内部资源
    protected static String scanSrcDir = null; // 扫描代码目录

    /*
     * ******************************************
     * 		    	CPD扫描所需参数
     * ******************************************
     */
    protected ArrayList<String> cpdArgs = new ArrayList<String>(); // CPD 命令行参数
    protected static String tokens = null; // CPD扫描所需参数tokens
    protected static String language = "java"; // CPD扫描所需参数language
    protected static String format = "xml"; // CPD扫描所需参数format
    protected static String excludeCPD = null; // CPD过滤文件
    // 以“+”号分隔的扫描规则的数组
    public String[] scanTypes = null; // 待扫描的规则集
    protected String[] extraScanTypes = null; // 辅助扫描规则集

    protected b_2 ruleSet;
    private XmlParser ruleParser;
    protected boolean initialized = false;

    /**
     * Static, so once a key=value argument has been seen it stays true for every later b() call in
     * the same process.
     */
    private static boolean hasKeyValueArgs = false;

    /**
     * Set by each writeHtmlReport call and left at zh_CN after generateReport.
     */
    public static Locale resultLocale; // Locale 语种
    /**
     * Captured when the class loads. Report file names and language links are compared against it.
     */
    private static Locale defaultLocale = Locale.getDefault(); // 当前系统语言

    /**
     * The constructor only settles timeStamp, which a() needs for the temporary report name.
     * Scanning stops at the first argument starting with "timestamp" in any case. Its value is
     * taken from the lowercased argument, so "timeStamp=AbC" gives "abc". Every argument before it
     * resets timeStamp to the current time in milliseconds. With an empty array timeStamp stays
     * null.
     */
    public AbstractCommand(final String[] args) {
        this.args = args;
        for (String str : args) {
            str = str.trim();
            String lowerStr = str.toLowerCase();
            if (lowerStr.startsWith("timeStamp".toLowerCase())) {
                timeStamp = AbstractCommand.getArgValue(str.trim());
                timeStamp = lowerStr.split("=")[1];
                break;
            } else {
                timeStamp = System.currentTimeMillis() + "";
            }
        }
    }

    @Override
    public boolean a() {
        // reportFilePath is static and is extended with +=, so a() may run only once per process.
        // A second call would append another "RedLineReport_...xml" to the same path. With
        // timeStamp "123" the path is tmpdir + separator + "RedLineReport_123.xml".
        reportFilePath += "RedLineReport_" + timeStamp + ".xml";
        // A leftover report with the same timestamp name is removed first, so new entries do not
        // pile onto old results.
        if (e.c(reportFilePath)) { // 如果系统临时文件夹内生成该文件,删除
            e.b(reportFilePath);
        }
        // 生成对应时间戳的RedLineReport_xxx.xml
        XmlParser.b(reportFilePath, "redline");
        h.a((Object) "init001");
        return true;
    }

    @Override
    public boolean b() {
        if (h.a(args)) { // 参数为空，显示帮助信息
            d.a();
            return false;
        }

        for (int i = 0; i < args.length; i++) { // 检查参数模式：k=v | -k v
            if (args[i].contains("=")) {
                hasKeyValueArgs = true;
            }
        }

        // If even one argument contains "=", all arguments are read as key=value pairs and args4j
        // is not used. Arguments without "=" are then ignored, so "-s dir" given next to "user=x"
        // loses the source directory.
        if (hasKeyValueArgs) { // 参数默认使用 key=value 模式
            for (String str : args) {
                str = str.trim();
                String lowerStr = str.toLowerCase();
                // Keys are matched in lowercase, while values keep their original case. An
                // argument with nothing after "=", such as "user=", splits into a single part and
                // is skipped.
                String firstString = lowerStr.split("=").length > 1 ? lowerStr.split("=")[0] : null;
                if (firstString == null) {
                    continue;
                }
                switch (firstString) {
                    case "-c":
                    case "config":
                        AbstractCommand.configPath = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "-p":
                    case "proj_name":
                        AbstractCommand.projectName = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "task":
                        AbstractCommand.taskName = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "-n":
                    case "reportfilename":
                        AbstractCommand.reportFileName = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "reportsavedir":
                    case "-r":
                        AbstractCommand.reportSaveDir = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "-s":
                    case "scansrcdir":
                        AbstractCommand.scanSrcDir = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "scantypes":
                        final String tmpScanTypes = AbstractCommand.getArgValue(str.trim());
                        if (!h.c(tmpScanTypes)) {
                            this.scanTypes = tmpScanTypes.split("\\+");
                        }
                        break;
                    case "-u":
                    case "user":
                        AbstractCommand.userName = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "-debug":
                    case "debug":
                        // Any value other than "true", in any case, gives false.
                        AbstractCommand.debug = Boolean.parseBoolean(AbstractCommand.getArgValue(str.trim()).toLowerCase());
                        break;
                    case "serial_no":
                        AbstractCommand.serialNo = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "timestamp":
                        AbstractCommand.timeStamp = AbstractCommand.getArgValue(str.trim());
                        break;
                    // "ndb" is a second key for tokens.
                    case "ndb":
                        AbstractCommand.tokens = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "tokens":
                        AbstractCommand.tokens = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "language":
                        AbstractCommand.language = AbstractCommand.getArgValue(str.trim());
                        break;
                    case "format":
                        AbstractCommand.format = AbstractCommand.getArgValue(str.trim());
                        break;
                    // 以下参数在此模式下不处理
                    case "exclude":
                    case "defaultmails":
                    case "mailtitle":
                        break;

                    default:
                        break;
                }
            }
            if (AbstractCommand.scanSrcDir != null) {
            }
        } else { // 命令行参数模式：-k v
            AbstractCommand.Args4j args4j = this.new Args4j(args);
            args4j.getArguments();
            if (AbstractCommand.scanSrcDir != null) {
            }
        }

        // Applied before the configuration file is read. Args4j mode leaves it null when -n is not
        // given.
        if (AbstractCommand.reportFileName == null) { // 默认测试报告名称
            AbstractCommand.reportFileName = "testReport";
        }

        try {
            if (h.c(AbstractCommand.configPath)) {
                AbstractCommand.configPath = "xml/RedLineConfiguration.xml";
            } else if (!e.c(AbstractCommand.configPath)) {
                // 配置文件不存在
                d.f();
            }
            // Any path starting with "xml/", including one given on the command line, is flagged
            // through isResourceConfig when XmlParser opens it.
            if (AbstractCommand.configPath.startsWith("xml/")) {
                AbstractCommand.isResourceConfig = true;
            } else {
                AbstractCommand.isResourceConfig = false;
            }
            final XmlParser parser = new XmlParser(AbstractCommand.configPath, AbstractCommand.isResourceConfig);
            final Node argsNode = parser.e("args");

            // 读取配置文件中的扫描规则
            final String scanTypes = XmlParser.c(argsNode, "scanTypes");
            if (scanTypes != null) {
                this.scanTypes = scanTypes.split("\\+");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            h.d("解析：" + AbstractCommand.configPath + "失败");
        }

        if (h.a(AbstractCommand.reportSaveDir)) {
            d.b();
        }

        if (!e.d(AbstractCommand.reportSaveDir)) {
            d.c();
        }

        if (h.a(AbstractCommand.reportFileName)) {
            h.d("reportFileName is null");
        }

        if (h.a((Object[]) this.scanTypes)) {
            h.d("scanTypes is null");
        }

        if (h.a(AbstractCommand.scanSrcDir)) {
            d.d();
        }

        if (!e.d(AbstractCommand.scanSrcDir) && !e.c(AbstractCommand.scanSrcDir)) {
            d.e();
        }

        if (h.a(AbstractCommand.serialNo)) {
            AbstractCommand.serialNo = "1";
        }

        if (h.a(AbstractCommand.userName)) {
            AbstractCommand.userName = "tester";
        }

        if (h.a(AbstractCommand.timeStamp)) {
            AbstractCommand.timeStamp = "1448211111";
        }

        if (h.a(AbstractCommand.projectName)) {
            AbstractCommand.projectName = "test";
        }

        // In key=value mode tokens keeps its null start value unless tokens= or ndb= is given,
        // while Args4j mode defaults it to "50". The list holds flag/value pairs in a fixed order,
        // with scanSrcDir as the --files value.
        if (!h.a(AbstractCommand.tokens) && h.e(AbstractCommand.tokens)) {
            this.cpdArgs.add("--minimum-tokens");
            this.cpdArgs.add(AbstractCommand.tokens);
            this.cpdArgs.add("--language");
            this.cpdArgs.add(AbstractCommand.language);
            this.cpdArgs.add("--files");
            this.cpdArgs.add(AbstractCommand.scanSrcDir);
            this.cpdArgs.add("--format");
            this.cpdArgs.add(AbstractCommand.format);
        } else {
            d.a();
        }

        h.a((Object) "initArguments001");
        // The return value depends only on scanSrcDir. None of the checks above sets it.
        if (AbstractCommand.scanSrcDir != null) {
            return true;
        }
        return false;
    }

    /*
     * 获取参数值
     */
    protected static String getArgValue(final String str) {
        // Only the text between the first and second "=" is returned, so "config=a=b" gives "a".
        // Returns null when nothing follows the first "=".
        if (str.split("=").length > 1) {
            return str.split("=")[1];
        } else {
            return null;
        }
    }

    @Override
    public boolean c() {
        try {
            this.ruleParser = new XmlParser(AbstractCommand.ruleXmlPath, true);
            // Any failure while reading or converting the rule file is rethrown as
            // com.qihoo.redline.b.a, so c() either returns true or throws.
            this.ruleSet = com.qihoo.utils.a.a(this.ruleParser);
        } catch (final Exception e) {
            throw new com.qihoo.redline.b.a("解析xml/RedLineRule_All.xml规则文件错误！");
        }
        h.a((Object) "parse001");
        return true;
    }

    @Override
    public final boolean a(final com.qihoo.redline.e.d result) {
        try {
            final XmlParser resultParser = new XmlParser(AbstractCommand.reportFilePath, false);

            // 错误文件写入临时报告
            if (result.c.size() > 0) {
                Node errorFilesNode = resultParser.e("errorFiles");
                if (errorFilesNode == null) {
                    errorFilesNode = resultParser.a("errorFiles");
                }

                Map<String, String> errorFileMap;
                for (final b errorFile : result.c) {
                    errorFileMap = new HashMap();
                    errorFileMap.put("name", errorFile.a);
                    errorFileMap.put("programe", errorFile.b);
                    resultParser.a(errorFilesNode, "file", errorFileMap);
                }
            }
            resultParser.b();

            // 违规项和重复代码写入临时报告
            AbstractCommand.writeViolations(resultParser, result);
            AbstractCommand.writeDuplications(resultParser, result);

        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /*
     * 扫描结果violations写入临时xml报告
     */
    private static void writeViolations(final XmlParser resultParser, final com.qihoo.redline.e.d result) {
        if (result.a.size() > 0) {
            Node violatedRulesNode = resultParser.e("violatedRules");
            if (violatedRulesNode == null) {
                violatedRulesNode = resultParser.a("violatedRules");
            }

            Map<String, String> violatedRuleMap;
            for (final com.qihoo.redline.e.e violation : result.a) {
                violatedRuleMap = new HashMap();
                violatedRuleMap.put("ruleTypeName", violation.i.h.a);
                violatedRuleMap.put("ruleTypeId", violation.i.h.b);
                violatedRuleMap.put("ruleTypeDescription", violation.i.h.c);
                violatedRuleMap.put("ruleName", violation.i.a);
                violatedRuleMap.put("ruleId", violation.i.b);
                violatedRuleMap.put("rulePriority", violation.i.f);
                violatedRuleMap.put("ruleDescription", violation.i.c);

                violatedRuleMap.put("className", violation.g);
                violatedRuleMap.put("method", violation.h);
                violatedRuleMap.put("packageName", violation.f);

                // cname and risk are copied as they stand when this runs. loadRuleInfo fills them
                // only while the HTML reports are generated.
                violatedRuleMap.put("file", null);
                violatedRuleMap.put("beginline", violation.b);
                violatedRuleMap.put("endline", violation.c);
                violatedRuleMap.put("begincolumn", violation.d);
                violatedRuleMap.put("endcolumn", violation.e);

                violatedRuleMap.put("programe", violation.a);

                violatedRuleMap.put("cname", violation.i.d);
                violatedRuleMap.put("risk", violation.i.e);

                resultParser.a(violatedRulesNode, "rule", violatedRuleMap);
            }
        }
        resultParser.b();
    }

    /*
     * 扫描结果duplications写入临时xml报告
     */
    private static void writeDuplications(final XmlParser resultParser, final com.qihoo.redline.e.d result) {
        if (result.d.size() > 0) {
            Node cpdNode = resultParser.e("pmd-cpd");
            if (cpdNode == null) {
                cpdNode = resultParser.a("pmd-cpd");
            }

            Map<String, String> duplicationMap;
            for (final com.qihoo.redline.e.a dupli : result.d) {
                duplicationMap = new HashMap();
                duplicationMap.put("lines", dupli.a);
                duplicationMap.put("tokens", dupli.b);
                // Each duplication gets one file child per location, followed by its code fragment
                // text.
                final Node duplicationNode = resultParser.a(cpdNode, "duplication", duplicationMap);

                Map<String, String> fileMap;
                for (final f fileInfo : dupli.c) {
                    fileMap = new HashMap();
                    fileMap.put("line", fileInfo.a_3);
                    fileMap.put("path", fileInfo.b_3);
                    resultParser.a(duplicationNode, "file", fileMap);
                }
                resultParser.a(duplicationNode, "codefragment", dupli.d);
            }
        }
        resultParser.b();
    }

    /**
     * 生成HTML、xml和json格式的测试报告
     *
     * @throws IOException
     */
    public static void generateReport(final String startTime,
                                      final String endTime,
                                      final long totalTime,
                                      final com.qihoo.redline.e.d result) throws RuntimeException, IOException {
        // 结果为空时直接返回
        if (result == null) {
            return;
        }

        // 计算有关代码行和代码文件的相关信息
        result.g = startTime;
        result.h = endTime;
        result.i = totalTime;

        final File scanCodeDir = new File(AbstractCommand.scanSrcDir);
        List<String> sourceFilePaths;
        List<Integer> fileLines;

        // A file list already held in com.qihoo.utils.b.a is reused, and the directory is walked
        // only when that list is empty. The file total counts that list, while the line total
        // comes from a separate pass over scanCodeDir.
        if (com.qihoo.utils.b.a.size() > 0) { // 已有文件列表时直接使用
            sourceFilePaths = com.qihoo.utils.b.a;
        } else {
            // 否则遍历扫描目录获取文件列表
            sourceFilePaths = com.qihoo.utils.b.a(scanCodeDir);
        }

        final int sourceFileTotal = sourceFilePaths.size(); // 代码文件个数
        int sourceCodeLineTotal = 0; // 代码行数

        try {
            fileLines = com.qihoo.utils.b.d(scanCodeDir);
        } catch (final IOException ioException) {
            fileLines = null;
            ioException.printStackTrace();
        }
        // 获取代码行数
        for (int i = 0; i < fileLines.size(); ++i) {
            sourceCodeLineTotal += fileLines.get(i);
        }

        result.e = sourceFileTotal;
        result.f = sourceCodeLineTotal;

        // Order matters here. Each writeHtmlReport call sets the static messages bundle,
        // resultLocale and ruleXmlPath, reloads rule names and descriptions into the violations,
        // and stores the block, error, warning and suggestion totals on result. writeReportXml
        // reads those totals and labels, so it has to run after both calls. Because the Chinese
        // pass runs last, the XML and JSON reports carry the zh_CN rule texts for rules found in
        // that file.
        AbstractCommand.writeHtmlReport(result, 1); // 生成测试报告,英文
        AbstractCommand.writeHtmlReport(result, 2); // 生成测试报告,中文
        AbstractCommand.writeReportXml(result); //生成测试报告的xml结果文件
        if (AbstractCommand.reportSaveDir != null && AbstractCommand.reportFileName != null) {
            // Backslashes become "/", so a Windows-style save path still gives ".../js/" and
            // ".../css/" targets.
            final String reportsJSDir = AbstractCommand.reportSaveDir.replace("\\", "/") + "/js/";
            final String reportsCssDir = AbstractCommand.reportSaveDir.replace("\\", "/") + "/css/";
            // Copy failures are swallowed, so a missing asset does not stop the JSON report.
            try {
                // 复制js和css到对应报告保存目录
                c.a("/html/js/bootstrap.min.js", reportsJSDir + "bootstrap.min.js");
                c.a("/html/js/dataTables.bootstrap.min.js", reportsJSDir + "dataTables.bootstrap.min.js");
                c.a("/html/js/jquery-2.2.3.min.js", reportsJSDir + "jquery-2.2.3.min.js");
                c.a("/html/js/jquery.dataTables.min.js", reportsJSDir + "jquery.dataTables.min.js");
                c.a("/html/js/Chart.min.js", reportsJSDir + "Chart.min.js");
                c.a("/html/css/AdminLTE.min.css", reportsCssDir + "AdminLTE.min.css");
                c.a("/html/css/bootstrap.min.css", reportsCssDir + "bootstrap.min.css");
                c.a("/html/css/dataTables.bootstrap.css", reportsCssDir + "dataTables.bootstrap.css");
                c.a("/html/css/jquery.dataTables.css", reportsCssDir + "jquery.dataTables.css");
                c.a("/html/css/details_close.png", reportsCssDir + "details_close.png");
                c.a("/html/css/details_open.png", reportsCssDir + "details_open.png");
                c.a("/html/css/feedback.gif", reportsCssDir + "feedback.gif");
                c.a("/html/css/ThreeIcon.png", reportsCssDir + "ThreeIcon.png");
                c.a("/html/css/sort_asc.png", reportsCssDir + "sort_asc.png");
                c.a("/html/css/sort_desc.png", reportsCssDir + "sort_desc.png");
                c.a("/html/css/sort_both.png", reportsCssDir + "sort_both.png");
                c.a("/html/css/sort_asc_disabled.png", reportsCssDir + "sort_asc_disabled.png");
                c.a("/html/css/sort_desc_disabled.png", reportsCssDir + "sort_desc_disabled.png");
            } catch (final Exception e) {
            }
        }
        AbstractCommand.writeJsonReport(result); // 生成Json格式测试报告
        System.out.println("All Done!");
    }

    /**
     * 生成 xml 报告
     *
     * @param result
     * @throws UnsupportedEncodingException
     */
    private static void writeReportXml(final com.qihoo.redline.e.d result) throws UnsupportedEncodingException {
        if (AbstractCommand.reportSaveDir != null && AbstractCommand.reportFileName != null) {

            String oldFileName = AbstractCommand.reportFileName;
            final File reportsDir = new File(AbstractCommand.reportSaveDir);
            final File[] files = reportsDir.listFiles();
            // 删除已存在的 xml
            for (final File file : files) {
                // This deletes every file whose name starts with reportFileName and ends in "xml",
                // not only the exact report. With "testReport", both "testReport.xml" and
                // "testReport_old.xml" are removed. reportSaveDir is expected to be an existing
                // directory here.
                if (file.getName().startsWith(oldFileName) && file.getName().endsWith("xml")) {
                    file.delete();
                }
            }

            oldFileName += ".xml";
            final File file = new File(AbstractCommand.reportSaveDir, oldFileName);
            e.b(file.getAbsolutePath());
            XmlParser.b(file.getAbsolutePath(), "redline");
            final XmlParser parser = new XmlParser(file.getAbsolutePath(), false);
            Map<String, String> map = new HashMap<>();
            map.put("src", AbstractCommand.scanSrcDir);
            Node rootNode = parser.a("summary", map);
            map.clear();

            // serial_no is filled from timeStamp. serialNo itself is not written to this report.
            parser.a(rootNode, "serial_no", AbstractCommand.timeStamp);
            parser.a(rootNode, "submitter", AbstractCommand.userName);
            parser.a(rootNode, "reportname", AbstractCommand.reportFileName);
            final byte[] pnBytes = AbstractCommand.projectName.getBytes("gbk");
            final String newPN = new String(pnBytes, "utf-8");
            parser.a(rootNode, "product", AbstractCommand.taskName);
            parser.a(rootNode, "project_name", newPN);
            parser.a(rootNode, "version", "1.4.8");
            parser.a(rootNode, "filenum", String.valueOf(result.e));
            parser.a(rootNode, "linenum", String.valueOf(result.f));
            parser.a(rootNode, "starttime", result.g);
            parser.a(rootNode, "endtime", result.h);
            parser.a(rootNode, "totaltime", h.a(result.i));
            parser.a(rootNode, "blocknum", String.valueOf(result.k));
            parser.a(rootNode, "errornum", String.valueOf(result.j));
            parser.a(rootNode, "warningnum", String.valueOf(result.l));
            parser.a(rootNode, "suggestnum", String.valueOf(result.m));
            parser.a(rootNode, "errorfilenum", String.valueOf(result.c.size()));
            if (result.c.size() > 0) {
                Node errorfileNode = parser.a("errorfile");
                for (final b mEF : result.c) {
                    parser.a(errorfileNode, "file", mEF.a);
                }
            }

            if (result.a.size() > 0) {
                Node violationsNode = parser.a("violations");
                Node violationNode;
                for (final com.qihoo.redline.e.e mE : result.a) {
                    // There is one violation element per rule name. An existing one is found by
                    // its rulename attribute, and each occurrence is added as an error child, so
                    // three hits of one rule give one violation with three errors.
                    violationNode = parser.a("violation", "rulename", mE.i.a);
                    if (violationNode == null) {
                        map = new HashMap();
                        // The rule type id and rule id are joined by "-", so "A" and "7" give
                        // "A-7".
                        map.put("id", mE.i.h.b + "-" + mE.i.b);
                        map.put("rulename", mE.i.a);
                        map.put("ruletype", mE.i.h.c);
                        map.put("priority", mE.i.f);
                        map.put("description", mE.i.c);
                        violationNode = parser.a(violationsNode, "violation", map);
                    }
                    map = new HashMap();
                    // Keeps the part after the last backslash, so "src\\a\\Foo.java" gives
                    // "Foo.java". A path written with forward slashes is kept whole.
                    final String[] pathParts = mE.i.g.split("\\\\");
                    map.put("file", pathParts[pathParts.length - 1]);
                    if (!h.c(mE.f) && mE.f.contains("AndroidManifest.xml")) {
                        map.put("class", mE.f);
                    }
                    // The package, a dot and the class name, so "com.x" and "Foo" give
                    // "com.x.Foo". The package alone is used when there is no class name.
                    if (h.c(mE.g)) {
                        map.put("class", mE.f);
                    } else {
                        map.put("class", mE.f + "." + mE.g);
                    }
                    String desc = "";
                    if (!h.c(mE.h)) {
                        desc += AbstractCommand.messages.getString("method") + ":" + mE.h + "\n";
                    }

                    // Equal begin and end lines give a single "codeline:12" entry. Otherwise
                    // "startline:12" and "endline:15" appear on two lines. The labels come from
                    // messages, so writeHtmlReport must have set it first.
                    final String boo = mE.b.equalsIgnoreCase(mE.c) ? AbstractCommand.messages.getString("codeline") + ":"
                            : AbstractCommand.messages.getString("startline") + ":";
                    desc += boo + mE.b + "\n";
                    desc += mE.b.equalsIgnoreCase(mE.c) ? "" : AbstractCommand.messages.getString("endline") + ":" + mE.c;

                    map.put("position", desc);
                    parser.a(violationNode, "error", map);
                }
            }

            parser.b();
        }
    }

    /**
     * 生成 testReport.html
     *
     * @param result
     * @param type
     */
    private static void writeHtmlReport(final com.qihoo.redline.e.d result, final int type) {
        h.a((Object) "003");
        try {
            String okUrl = "/html/testResult"; // 报告模板测试结果html
            String endUrl = ".html";

            if (type == 1) { // 英文
                AbstractCommand.resultLocale = new Locale("en", "US");
            } else { // 中文
                AbstractCommand.resultLocale = new Locale("zh", "CN");
            }
            // 加入语言支持
            ResourceBundle rb = ResourceBundle.getBundle("resource.testResult", AbstractCommand.resultLocale);

            // This also changes the rule file that c() reads, so after generateReport the static
            // path points to the zh_CN rule file.
            AbstractCommand.ruleXmlPath = "xml/RedLineRule_All_" + resultLocale.getLanguage() + "_" + resultLocale.getCountry() + ".xml";
            AbstractCommand.messages = rb;

            // For example "_en_US.html", which makes the template "/html/testResult_en_US.html".
            String endwith = "_" + resultLocale.getLanguage() + "_" + resultLocale.getCountry() + endUrl;
            okUrl += endwith;

            // Fills cname, risk and description of each violation from this language's rule file
            // before the tables are rendered.
            AbstractCommand.loadRuleInfo(result, AbstractCommand.ruleXmlPath);
            h.a((Object) "004");

            // 读取htmlReport的模板文件
            final InputStream is = AbstractCommand.class.getResourceAsStream(okUrl);
            final Source source = new Source(is);
            final OutputDocument outputDocument = new OutputDocument(source);

            // ------------ 生成测试报告,选择语言 start--------------------
            final Element english = source.getElementById("english");
            final Element chinese = source.getElementById("chinese");
            Locale defaultLocaleUS = new Locale("en", "US");
            // The report in the system default language links to the bare report name and the
            // other report links to a suffixed name. On an en-US system these are "testReport" and
            // "testReport_zh_CN". The names are inserted at the start of each href value, so the
            // template's own href text follows them. This rule has to stay in step with the file
            // naming further down.
            if (AbstractCommand.defaultLocale.toLanguageTag().equalsIgnoreCase(defaultLocaleUS.toLanguageTag())) {
                outputDocument.insert(english.getAttributes().get("href").getValueSegment().getBegin(), AbstractCommand.reportFileName);
                outputDocument.insert(chinese.getAttributes().get("href").getValueSegment().getBegin(), AbstractCommand.reportFileName + "_zh_CN");
            } else {
                outputDocument.insert(english.getAttributes().get("href").getValueSegment().getBegin(), AbstractCommand.reportFileName + "_en_US");
                outputDocument.insert(chinese.getAttributes().get("href").getValueSegment().getBegin(), AbstractCommand.reportFileName);
            }
            // ------------ 生成测试报告,选择语言 end--------------------

            final Element totalresults = source.getElementById("totalresults");
            final Element totalresult = source.getElementById("totalresult");
            h.a((Object) "005");
            final Element violatedruleTable = source.getElementById("typestable");
            final Element violatedruleThs = source.getElementById("typesRule");
            final Element copydataTable = source.getElementById("cpdtable");
            final Element copydataThs = source.getElementById("duplications");
            final Element countNum = source.getElementById("CountNum");

            //添加源目录信息
            final Element srcDir = source.getElementById("srcDir");
            String srcStr = AbstractCommand.messages.getString("projectpath");
            srcStr += "</td><td>" + AbstractCommand.scanSrcDir + "</td></tr>";
            outputDocument.insert(srcDir.getContent().getBegin(), srcStr);

            h.a((Object) "006");
            h.a((Object) "007");
            String text = "";
            text += "<td>" + AbstractCommand.messages.getString("starttime") + "</td><td>" + result.g + "</td></tr>";
            text += "<tr><td>" + AbstractCommand.messages.getString("endtime") + "</td><td>" + result.h + "</td></tr>";
            text += "<tr><td>" + AbstractCommand.messages.getString("elapsedtime") + "</td><td>" + h.a(result.i) + "</td></tr>";
            if (!h.a(AbstractCommand.taskName))//添加产品名称信息
                text += "<tr><td>" + AbstractCommand.messages.getString("product_name") + "</td><td>" + AbstractCommand.taskName + "</td></tr>";

            text += "<tr><td>" + AbstractCommand.messages.getString("projectname") + "</td><td>" + AbstractCommand.projectName + "</td></tr>";
            text += "<tr><td>" + AbstractCommand.messages.getString("submitter") + "</td><td>" + AbstractCommand.userName + "</td></tr>";
            text += "<tr><td>" + AbstractCommand.messages.getString("files") + "</td><td>" + result.e + "</td></tr>";
            text += "<tr><td>" + AbstractCommand.messages.getString("codelines") + "</td><td>" + result.f + "</td></tr>";
            text += "<tr><td>" + AbstractCommand.messages.getString("contacts") + "</td>";
            if (AbstractCommand.resultLocale.getLanguage().equalsIgnoreCase("en")) {
                text += "<td>" + AbstractCommand.messages.getString("feedbackemail") + "：feedback@redline.example</td></tr>";
            } else {
                text += "<td>" + AbstractCommand.messages.getString("qqgroup") + "："
                        + "<a target='_blank' href='http://shang.qq.com/wpa/qunwpa?idkey=YOUR_QQ_GROUP_IDKEY'>"
                        + "<img border='0' src='http://pub.idqqimg.com/wpa/images/group.png' alt='" + AbstractCommand.messages.getString("groupnumber") + "：100000001' "
                        + "title='" + AbstractCommand.messages.getString("groupnumber") + "：100000001'></a></br>"
                        + AbstractCommand.messages.getString("feedbackemail") + "：feedback@redline.example</td></tr>";// 配置页面跳转到邮箱
            }
            final String text1 = text + "</tbody>";
            outputDocument.insert(totalresult.getEnd(), text1);
            outputDocument.insert(totalresults.getEnd(), "<br/>");//换行

            int errorcount = 0;
            int warningcount = 0;
            int suggestioncount = 0;
            int blockcount = 0;
            h.a((Object) "008");
            Map<String, String> mapContext;
            for (final com.qihoo.redline.e.e violation : result.a) {
                mapContext = new HashMap();
                // Priority "0" counts as block, "1" as error, "2" as warning, and any other value
                // as suggestion. The JSON report uses the same split. Priorities 0, 1, 1, 3 give
                // block 1, error 2, warning 0 and suggestion 1. The totals are stored on result
                // for writeReportXml.
                if (violation.i.f.equalsIgnoreCase("1")) {
                    errorcount++;
                } else if (violation.i.f.equalsIgnoreCase("2")) {
                    warningcount++;
                } else if (violation.i.f.equalsIgnoreCase("0")) {
                    blockcount++;
                } else {
                    suggestioncount++;
                }
            }
            result.j = errorcount;
            result.k = blockcount;
            result.l = warningcount;
            result.m = suggestioncount;
            //处理左侧菜单
            String menuContent = "<ul id='CountNum' class='nav nav-stacked'>";
            menuContent += "<li><a href='javascript:void(0);' class='gotodetails'>Block<span class='pull-right badge bg-black'>" + blockcount + "</span></a></li>";
            menuContent += "<li><a href='javascript:void(0);' class='gotodetails'>" + AbstractCommand.messages.getString("risk") + "<span class='pull-right badge bg-red'>" + errorcount + "</span></a></li>";
            menuContent += "<li><a href='javascript:void(0);' class='gotodetails'>" + AbstractCommand.messages.getString("warning") + "<span class='pull-right badge bg-orange'>" + warningcount + "</span></a></li>";
            menuContent += "<li><a href='javascript:void(0);' class='gotodetails'>" + AbstractCommand.messages.getString("suggestion") + "<span class='pull-right badge bg-blue'>" + suggestioncount + "</span></a></li>";
            menuContent += "</ul>";
            // The replacement list keeps the id CountNum.
            outputDocument.replace(countNum, menuContent);
            h.a((Object) "009");
            String typesHtml = e.a(result); //对所有违规项进行分类。
            typesHtml = "</thead><tbody>" + typesHtml + "</tbody>";
            outputDocument.insert(violatedruleThs.getEnd(), typesHtml);
            outputDocument.insert(violatedruleTable.getEnd(), "<br/>");

            String cpdHtml = e.b(result);
            cpdHtml = "</thead><tbody>" + cpdHtml + "</tbody>";
            outputDocument.insert(copydataThs.getEnd(), cpdHtml);
            outputDocument.insert(copydataTable.getEnd(), "<br/>");

            final String htmlReport = outputDocument.toString();
            h.a((Object) "010");
            // The HTML text is built even without a save directory or file name, but nothing is
            // written then.
            if (AbstractCommand.reportSaveDir != null && AbstractCommand.reportFileName != null) {
                String oldFileName = AbstractCommand.reportFileName;
                final File reportsDir = new File(AbstractCommand.reportSaveDir);
                File file;

                if (reportsDir.exists()) {
                    // 删除已存在的 html
                    final File[] files = reportsDir.listFiles();
                    for (final File existing : files) {
                        if (existing.getName().equalsIgnoreCase(oldFileName + endwith + ".html")) {// 删除相同名称
                            existing.delete();
                        }
                    }
                } else if (!reportsDir.exists()) {
                    // mkdir creates only the last path level.
                    reportsDir.mkdir();
                }
                h.a((Object) "011");
                // This follows the same rule as the language links. The report whose locale equals
                // the system default is saved as reportFileName + ".html", and the other as
                // reportFileName + endwith, for example "testReport_zh_CN.html".
                String defaultLocaleTag = AbstractCommand.defaultLocale.toLanguageTag();
                if (defaultLocaleTag.equalsIgnoreCase(AbstractCommand.resultLocale.toLanguageTag())) {
                    oldFileName += ".html";
                } else {
                    oldFileName += endwith;
                }

                file = new File(AbstractCommand.reportSaveDir, oldFileName);
                final PrintWriter pw = new PrintWriter(file, "utf-8");
                pw.print(htmlReport);
                pw.flush();
                pw.close();
            }
            h.a((Object) "012");
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rules are matched by their name attribute. A violation whose rule is not in the file keeps
     * the values it already had, so a later call overwrites an earlier one only for matched rules.
     */
    private static void loadRuleInfo(final com.qihoo.redline.e.d result, final String filePath) {
        final XmlParser ruleXmlParser = new XmlParser(filePath, true);
        Node ruleProperty;
        for (final com.qihoo.redline.e.e mV : result.a) {
            ruleProperty = XmlParser.a(ruleXmlParser.a(), "rule", "name", mV.i.a);
            if (ruleProperty != null) {
                mV.i.d = XmlParser.d(ruleProperty, "cname");
                mV.i.e = XmlParser.d(ruleProperty, "risk");
                mV.i.c = XmlParser.c(ruleProperty, "description");
            }
        }
    }

    private static void writeJsonReport(final com.qihoo.redline.e.d result) {
        if (AbstractCommand.reportSaveDir != null && AbstractCommand.reportFileName != null) {

            String oldFileName = AbstractCommand.reportFileName;
            final File reportsDir = new File(AbstractCommand.reportSaveDir);
            final File[] files = reportsDir.listFiles();
            // 删除已存在的 json
            for (final File file : files) {
                // Same prefix rule as the XML report, so "testReport.json" and
                // "testReport_v2.json" are both removed.
                if (file.getName().startsWith(oldFileName) && file.getName().endsWith("json")) {
                    file.delete();
                }
            }
            oldFileName += ".json";
            final String fullPath = AbstractCommand.reportSaveDir + "/" + oldFileName;

            final JsonArray blocks = new JsonArray();
            final JsonArray errors = new JsonArray();
            final JsonArray warnings = new JsonArray();
            final JsonArray suggestions = new JsonArray();
            final JsonArray summarys = new JsonArray();

            final JsonObject summary = new JsonObject();

            final JsonObject reports = new JsonObject();
            int blockCount = 0;
            int errorCount = 0;
            int warningCount = 0;
            int suggestionCount = 0;
            // "no" restarts at 1 in each bucket. Priorities 1, 0, 1 give errors 1 and 2 and block
            // 1.
            for (final com.qihoo.redline.e.e violation : result.a) {
                if (violation.i.f.equalsIgnoreCase("0")) { // 如果是block
                    final JsonObject block = new JsonObject();
                    blockCount++;
                    block.addProperty("no", String.valueOf(blockCount));
                    block.addProperty("classname", violation.g);
                    block.addProperty("filepath", violation.i.g);
                    block.addProperty("rulename", violation.i.d);
                    block.addProperty("ruleDescription", h.b(violation.i.c));
                    // The anchor is the rule type name and rule id joined by "-".
                    block.addProperty("docurl", "http://docs.example/document.html#"
                            + violation.i.h.a
                            + "-"
                            + violation.i.b);
                    block.addProperty("beginline", violation.b);
                    block.addProperty("endline", violation.c);
                    blocks.add(block);
                } else if (violation.i.f.equalsIgnoreCase("1")) { // 如果是error
                    final JsonObject error = new JsonObject();
                    errorCount++;
                    error.addProperty("no", String.valueOf(errorCount));
                    // When there is no class name and the package field has a dot after its first
                    // character, the class name is derived from the package field. Block entries
                    // always use the class name as it is.
                    if (h.a(violation.g) && violation.f.indexOf(".") > 0) // 如果不是静态文件，类名预处理
                    {
                        error.addProperty("classname", com.qihoo.utils.b
                                .a(violation.f));
                    } else {
                        error.addProperty("classname", violation.g);
                    }

                    error.addProperty("filepath", violation.i.g);
                    error.addProperty("rulename", violation.i.d);
                    error.addProperty("ruleDescription", h.b(violation.i.c));
                    error.addProperty("docurl", "http://docs.example/document.html#"
                            + violation.i.h.a
                            + "-"
                            + violation.i.b);
                    error.addProperty("beginline", violation.b);
                    error.addProperty("endline", violation.c);
                    errors.add(error);
                } else if (violation.i.f.equalsIgnoreCase("2")) { // 如果是warning
                    final JsonObject warning = new JsonObject();
                    warningCount++;
                    warning.addProperty("no", String.valueOf(warningCount));
                    if (h.a(violation.g) && violation.f.indexOf(".") > 0) // 如果不是静态文件，类名预处理
                    {
                        warning.addProperty("classname", com.qihoo.utils.b
                                .a(violation.f));
                    } else {
                        warning.addProperty("classname", violation.g);
                    }
                    warning.addProperty("filepath", violation.i.g);
                    warning.addProperty("rulename", violation.i.d);
                    warning.addProperty("ruleDescription", h.b(violation.i.c));
                    warning.addProperty("docurl", "http://docs.example/document.html#"
                            + violation.i.h.a
                            + "-"
                            + violation.i.b);
                    warning.addProperty("beginline", violation.b);
                    warning.addProperty("endline", violation.c);
                    warnings.add(warning);
                } else { // 其余均为suggestion
                    final JsonObject suggestion = new JsonObject();
                    suggestionCount++;
                    suggestion.addProperty("no", String.valueOf(suggestionCount));
                    // Only suggestions check for an empty package field, and in that case they
                    // write an empty class name.
                    if (h.a(violation.f)) {
                        suggestion.addProperty("classname", "");
                    } else if (h.a(violation.g)
                            && violation.f.indexOf(".") > 0) // 如果不是静态文件，类名预处理
                    {
                        suggestion.addProperty("classname", com.qihoo.utils.b
                                .a(violation.f));
                    } else {
                        suggestion.addProperty("classname", violation.g);
                    }
                    suggestion.addProperty("filepath", violation.i.g);
                    suggestion.addProperty("rulename", violation.i.d);
                    suggestion.addProperty("ruleDescription", h.b(violation.i.c));
                    suggestion.addProperty("docurl", "http://docs.example/document.html#"
                            + violation.i.h.a
                            + "-"
                            + violation.i.b);
                    suggestion.addProperty("beginline", violation.b);
                    suggestion.addProperty("endline", violation.c);
                    suggestions.add(suggestion);
                }
            }
            // serial_no carries timeStamp here as well, the same as in the XML report.
            summary.addProperty("serial_no", AbstractCommand.timeStamp);
            summary.addProperty("user_name", AbstractCommand.userName);
            summary.addProperty("reportname", AbstractCommand.reportFileName);
            summary.addProperty("proj_name", AbstractCommand.projectName);
            summarys.add(summary);

            reports.add("block", blocks);
            reports.add("error", errors);
            reports.add("warning", warnings);
            reports.add("suggestion", suggestions);
            reports.add("summary", summarys);
            final File file_ = new File(fullPath);
            final String report_json = reports.toString();
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(file_, "utf-8");
                pw.print(report_json);
                pw.flush();
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // Closed even when writing fails. A write failure is printed, and the JSON report
                // is skipped.
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * Used only when no argument contains "=". args4j enforces -s and -r as required.
     */
    class Args4j {
        @Option(name = "-s", aliases = "scanSrcDir", usage = "扫描目标项目路径，必选项", required = true)
        String tmpScanSrcDir;
        @Option(name = "-r", aliases = "reportSaveDir", usage = "扫描结果报告输出路径，必选项", required = true)
        String tmpReportSaveDir;
        @Option(name = "-p", aliases = "proj_name", usage = "扫描目标项目名称，默认扫描目标路径下所有文件")
        String tmpProjectName;
        @Option(name = "-n", aliases = "reportFileName", usage = "扫描结果报告文件名，默认文件名testReport.html")
        String tmpReportFileName;
        @Option(name = "-u", aliases = "user", usage = "提交人姓名")
        String tmpUserName;
        @Option(name = "-c", aliases = "config", usage = "配置文件路径")
        String tmpConfig;
        // CPD
        @Option(name = "-cpd", usage = "配置cpd参数tokens，默认为50")
        String tmpCpd = "true";
        @Option(name = "-tokens", usage = "配置cpd参数tokens，默认为50")
        String tmpTokens = "50";
        @Option(name = "language", usage = "配置cpd参数扫描的语言类型，默认为java")
        String tmpLanguage = "java";
        @Option(name = "format", usage = "配置cpd结果输出类型，默认为xml类型")
        String tmpFormat = "xml";
        // 过滤CPD信息
        @Option(name = "exclude", usage = "cpd过滤不扫描的文件")
        String tmpExcludeCPD;
        // debug
        @Option(name = "-debug", usage = "调试开关")
        String tmpDebug = "false";
        @Option(name = "-t", aliases = "task", usage = "扫描目标项目的产品名称")
        String tmpTaskName;
        String[] args;

        public Args4j(final String[] args) {
            // Rewrites long option names to their short forms in place, and this array is the same
            // one the outer command holds. Matching is exact and case-sensitive: "reportFileName"
            // becomes "-n", but "reportfilename" does not. "language", "format" and "exclude" are
            // option names as they stand and are not rewritten.
            switchCharacter(args);
            this.args = args;
        }

        /**
         * 将参数别名转换为对应的短参数名。
         *
         * @param args
         */
        private void switchCharacter(final String[] args) {
            for (int i = 0; i < args.length; i++) {
                final String str = args[i];
                switch (str) {
                    case "-c":
                    case "config":
                        args[i] = "-c";  //配置文件路径
                        break;
                    case "-p":
                    case "proj_name":
                        args[i] = "-p"; //项目名称
                        break;
                    case "-t":
                    case "task":
                        args[i] = "-t";//产品名称
                        break;
                    case "-n":
                    case "reportFileName":
                        args[i] = "-n"; //报告名(无需后缀)
                        break;
                    case "reportSaveDir":
                    case "-r":
                        args[i] = "-r"; //扫描报告存放地址
                        break;
                    case "-s":
                    case "scanSrcDir":
                        args[i] = "-s"; //待扫描项目路径
                        break;
                    case "-u":
                    case "user":
                        args[i] = "-u"; //提交人
                        break;
                    case "-debug":
                    case "debug":
                        args[i] = "-debug"; //DEBUG开关
                        break;
                    case "tokens":
                        args[i] = "-tokens"; // CPD 扫描
                        break;
                    default:
                }
            }
        }

        public void getArguments() {
            // 解析命令行参数
            CmdLineParser parser = null;
            parser = new CmdLineParser(this);
            parser.setUsageWidth(80); // 默认参数解析帮助信息换行字宽
            try {
                // A parse error runs d.a() and then falls through. The fields still hold their
                // defaults or null and are copied out as they are.
                parser.parseArgument(args);
            } catch (CmdLineException e) {
                d.a();
            }

            // Overwrites all of these statics, including configPath, which b() then defaults when
            // it is missing.
            AbstractCommand.scanSrcDir = tmpScanSrcDir;
            AbstractCommand.reportSaveDir = tmpReportSaveDir;
            AbstractCommand.projectName = tmpProjectName;
            AbstractCommand.reportFileName = tmpReportFileName;
            AbstractCommand.userName = tmpUserName;
            AbstractCommand.configPath = tmpConfig;

            // CPD
            AbstractCommand.tokens = tmpTokens;
            AbstractCommand.language = tmpLanguage;
            AbstractCommand.format = tmpFormat;
            AbstractCommand.excludeCPD = tmpExcludeCPD;

            // Debug
            AbstractCommand.debug = Boolean.parseBoolean(tmpDebug);

            AbstractCommand.taskName = tmpTaskName;
        }
    }
}
