/*
 * Runs each command's pipeline in list order on the worker thread, stopping at the first failure;
 * only when all succeed does it time the run and pass the last command's result to
 * AbstractCommand.saveAndSendResult.
 */
package com.qihoo.redline;

import com.qihoo.redline.command.AbstractCommand;
import com.qihoo.redline.command.ICommand;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.utils.Q;

import java.io.IOException;
import java.util.List;

public class RedLineThread implements Runnable {
	private List<ICommand> cmds;
	private RedLineRuleResult result;

	public RedLineThread(List<ICommand> cmds) {
		this.cmds = cmds;
	}

	/**
	 * Steps run strictly in the order init, initArguments, parse, excute, parseResult, saveResult;
	 * a false return, a null result or any exception ends the command with false.
	 */
	public boolean runCommand(ICommand cmd) {
		try {
			if (!cmd.init()) {
				return false;
			}
			if (!cmd.initArguments()) {
				return false;
			}
			if (!cmd.parse()) {
				return false;
			}
			if (!cmd.excute()) {
				return false;
			}
			// Stored in the field, so each command overwrites the previous command's result.
			result = cmd.parseResult();
			if (null == result) {
				return false;
			}
			if (!cmd.saveResult(result))
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void run() {
		String start = Q.getSimpleDateFormatString();
		long startTime = System.currentTimeMillis();
		boolean isRunOk = true; 
		for (ICommand cmd : cmds) {
			if (!runCommand(cmd)) {
				isRunOk = false;
				break;
			}
		}
		if (isRunOk==false)
			return;
		
		long finishTime = System.currentTimeMillis();
		String finish = Q.getSimpleDateFormatString();
		long costTime = finishTime - startTime;
		try {
			AbstractCommand.saveAndSendResult(new PriorityComparator(), start, finish, costTime, result);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
