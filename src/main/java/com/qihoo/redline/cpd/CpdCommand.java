/*
 * Runs PMD's CPD duplicate finder over the files named in the command-line arguments and writes
 * its XML report. It then copies every duplication element from that report into the root of the
 * PMD-format report, creating that report with a "redline" root if it is absent, so duplications
 * sit in the same file as the other findings. The constructor only stores the arguments and the
 * two report paths, and run() does all the work in one pass.
 */
package com.qihoo.redline.cpd;

import com.beust.jcommander.JCommander;
import com.qihoo.utils.FileUtil;
import com.qihoo.utils.XmlParser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.sourceforge.pmd.cpd.CPD;
import net.sourceforge.pmd.cpd.CPDCommandLineInterface;
import net.sourceforge.pmd.cpd.CPDConfiguration;
import net.sourceforge.pmd.cpd.XMLRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

/**
 * 用PMD的CPD查找重复代码：参数同CPD命令行(--minimum-tokens N --language java --files DIR
 * --format xml [--exclude a,b,])，XML报告写到cpdXmlReportPath，其中的duplication节点
 * 再追加到pmdXmlReportPath的根下，由PmdResultParser读取。
 */
public class CpdCommand {
	private static Logger logger = LogManager.getLogger();

	private String[] args;
	private String pmdXmlReportPath;
	private String cpdXmlReportPath;

	public CpdCommand(String[] args, String pmdXmlReportPath, String cpdXmlReportPath) {
		this.args = args;
		this.pmdXmlReportPath = pmdXmlReportPath;
		this.cpdXmlReportPath = cpdXmlReportPath;
	}

	/**
	 * 出错时只记录日志，扫描继续进行。
	 */
	public void run() {
		try {
			//解析命令行参数，--exclude按逗号拆成文件列表
			CPDConfiguration config = new CPDConfiguration();
			// JCommander fills the configuration fields from args. postContruct then works on the
			// parsed values, and the system properties are set before a CPD is built from the
			// configuration.
			new JCommander(config).parse(args);
			config.postContruct();
			CPDConfiguration.setSystemProperties(config);

			CPD cpd = new CPD(config);
			CPDCommandLineInterface.addSourceFilesToCPD(cpd, config);
			// go() runs the detection over the added sources, and toReport below reads those
			// results, so it must come first.
			cpd.go();

			//写CPD的XML报告
			Writer writer = new OutputStreamWriter(new FileOutputStream(cpdXmlReportPath), StandardCharsets.UTF_8);
			// Closing in finally releases the file even when rendering throws; the exception then
			// reaches the outer catch.
			try {
				new XMLRenderer("UTF-8").render(cpd.toReport(), writer);
			} finally {
				writer.close();
			}

			//把duplication追加到Pmd格式的报告
			if (!FileUtil.exitsFile(pmdXmlReportPath)) {
				XmlParser.createXML(pmdXmlReportPath, "redline");
			}
			XmlParser pmdReport = new XmlParser(pmdXmlReportPath, false);
			// The CPD report is read only after its writer is closed, so the parser sees the
			// finished file.
			XmlParser cpdReport = new XmlParser(cpdXmlReportPath, false);
			for (Node duplication : cpdReport.getRootChildrenNodes("duplication")) {
				pmdReport.appendNodeToRoot(duplication);
			}
			pmdReport.save();
		} catch (Exception e) {
			// Any exception from argument parsing through saving lands here. If it comes before
			// pmdReport.save(), no duplication is added to the PMD report.
			logger.error("CPD failed", e);
		}
	}
}
