package com.qihoo.redline.command;

import com.qihoo.redline.result.RedLineRuleResult;

/**
 * One scan step by step: RedLineThread and RedLineRunner call these in order and stop at the first
 * one that returns false.
 */
public interface ICommand {
	boolean init();

	boolean initArguments();

	boolean parse();

	boolean excute();

	RedLineRuleResult parseResult();

	boolean saveResult(RedLineRuleResult redLineRuleResult);
}
