/*
 * Runs each command through init, argument setup, parsing and execution in that order, and merges
 * each command's parsed result into one RedLineRuleResult.
 */
package com.qihoo.redline.ui;

import com.qihoo.redline.command.ICommand;
import com.qihoo.redline.error.QiError;
import com.qihoo.redline.result.RedLineRuleResult;

import java.util.List;

public class RedLineRunner {
	private List<ICommand> cmds;
	public RedLineRunner(List<ICommand> cmds){
		this.cmds = cmds;
	}
	
	public RedLineRuleResult runCommand(ICommand cmd){
		try{
			if(!cmd.init())
				throw new QiError("初始化错误！");
			if(!cmd.initArguments())
				throw new QiError("初始化参数错误！");
			if(!cmd.parse())
				throw new QiError("解析错误！");
			if(!cmd.excute())
				throw new QiError("执行错误！");
			return cmd.parseResult();
		}catch(Exception e){
			// Every failure, including a step returning false, surfaces as this one general error,
			// and it ends run at the first failing command.
			throw new QiError("运行错误！");
		}
	}
	
	public RedLineRuleResult run(){
		RedLineRuleResult redLineRuleResult = new RedLineRuleResult();
		for(ICommand cmd : cmds)
			redLineRuleResult.addRedLineRuleResult(runCommand(cmd));
		return redLineRuleResult;
	}
}
