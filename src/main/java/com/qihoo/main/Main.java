/*
 * Program entry: after CommandUtil.setEnv it shows help and returns when no arguments are given;
 * otherwise all arguments go into one PmdCommand, and RedLineThread runs that command list on a
 * single worker thread.
 */
package com.qihoo.main;

import com.qihoo.redline.RedLineThread;
import com.qihoo.redline.command.ICommand;
import com.qihoo.redline.pmd.PmdCommand;
import com.qihoo.utils.CheckArgs;
import com.qihoo.utils.CommandUtil;
import com.qihoo.utils.Q;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {
	private static ExecutorService pool;
	private static List<ICommand> cmdList = new ArrayList<ICommand>();

	public static void main(String[] args) {
		Q.debugPrintln("main000");
		CommandUtil.setEnv();
		if (Q.isEmpty(args)) {
			CheckArgs.ShowHelp();
			return;
		} else {
			Q.debugPrintln("main001");
			Main.init(args);
		}
		Q.debugPrintln("main002");
		pool = Executors.newSingleThreadExecutor();
		Q.debugPrintln("main003");
		RedLineThread redThread = new RedLineThread(cmdList);
		Q.debugPrintln("main004");
		pool.execute(redThread);
		Q.debugPrintln("main005");
		// shutdown rejects new tasks but lets the queued RedLineThread finish; main returns at
		// once while the executor's non-daemon thread keeps the JVM alive.
		pool.shutdown();
	}

	public static void init(String[] args) {
		List<String> argsList = new ArrayList<String>(Arrays.asList(args));
		cmdList.add(new PmdCommand(argsList.toArray(new String[argsList.size()])));
	}
}
