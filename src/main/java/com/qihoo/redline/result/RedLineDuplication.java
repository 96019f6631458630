package com.qihoo.redline.result;

import com.qihoo.redline.cpd.CpdFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of code that CPD found more than once, with every place it stands.
 */
public class RedLineDuplication {
	public String duplcatedLines;
	public String tokens;
	public String codeFragment;
	public List<CpdFile> cpdFile = new ArrayList<CpdFile>();
}
