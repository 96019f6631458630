package com.qihoo.redline.cpd;

// SKELETON: to be written (issue 4)
public class CpdCommand {
	public CpdCommand(String[] args, String pmdXmlReportPath, String cpdXmlReportPath) {
	}

	public void run() {
	}
}
