/*
 * Runs external commands with their output captured, and resets the JVM's default charset and
 * locale. run starts the process and gives stderr and stdout each a StreamCaptureThread on its own
 * thread. Both echo every line through Q and keep the non-blank ones. run waits for the exit code,
 * joins both threads and wraps the two capture objects and the code in a CommandResult. setEnv is
 * independent of run.
 */
package com.qihoo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Locale;

public class CommandUtil {
	
	public static CommandResult run(String command) throws InterruptedException, IOException {
        // Runtime.exec(String) splits the command on whitespace, so a quoted argument containing
        // spaces is not kept as one argument.
        Process p = Runtime.getRuntime().exec(command);
        StreamCaptureThread error = new StreamCaptureThread(p.getErrorStream(), true);
        StreamCaptureThread output = new StreamCaptureThread(p.getInputStream());
        // Both streams are drained on their own threads so the child cannot block on a full pipe.
        // Both threads are joined, so the captured text is complete when the result is returned.
        Thread errorThread = new Thread(error);
        Thread outputThread = new Thread(output);
        errorThread.start();
        outputThread.start();
        int retCode = p.waitFor();
        errorThread.join();
        outputThread.join();
        p.destroy();
        return new CommandResult(error, output, retCode);
    }

    private CommandUtil() {
    }

    /**
     * Holds the capture runnables themselves rather than strings; the captured text lives in each
     * runnable's output builder.
     */
    public static class CommandResult {
        private StreamCaptureThread errorStream;
        private StreamCaptureThread outputStream;
        private int retCode;

        public CommandResult(StreamCaptureThread error, StreamCaptureThread output, int retCode) {
            this.errorStream = error;
            this.outputStream = output;
            this.retCode = retCode;
        }

        public StreamCaptureThread getErrorStream() {
            return errorStream;
        }

        public void setErrorStream(StreamCaptureThread errorStream) {
            this.errorStream = errorStream;
        }

        public StreamCaptureThread getOutputStream() {
            return outputStream;
        }

        public void setOutputStream(StreamCaptureThread outputStream) {
            this.outputStream = outputStream;
        }

        public int getReturnCode() {
            return retCode;
        }
    }

    static class StreamCaptureThread implements Runnable {
        InputStream stream;

        /**
         * Gets only non-blank lines, each followed by "\n", so blank lines from the process are
         * absent from the captured text.
         */
        StringBuilder output;
        
        boolean isErrorInfo;

        public StreamCaptureThread(InputStream is) {
            stream = is;
            output = new StringBuilder();
            this.isErrorInfo = false;
        }
        
        public StreamCaptureThread(InputStream is, boolean isErr) {
            stream = is;
            output = new StringBuilder();
            this.isErrorInfo = isErr;
        }

        public void run() {
            try {
                // Decodes with the platform default charset in effect when reading starts.
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                try {
                    String line = br.readLine();
                    while (line != null) {
                        // Blank lines are still echoed below even though they are not captured.
                        if (line.trim().length() > 0) {
                            output.append(line).append("\n");
                        }
						if (isErrorInfo) {
							Q.printlnErr(line);
						} else {
							Q.println(line);
						}
                        line = br.readLine();
                    }
                } finally {
                    // Closes the stream even when reading fails partway.
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace(System.err);
            }
        }
    }
    
    /**
     * Sets file.encoding to UTF-8, then uses reflection to clear Charset's cached default so it
     * can be computed again, and switches the default locale to zh_CN. The locale change sits
     * inside the try, so if the field lookup or access fails it is skipped and only a stack trace
     * appears. Calling this before CheckArgs is first used makes its bundle load for zh_CN.
     */
    public static void setEnv() {
        Q.debugPrintln("setEnv001");
		System.setProperty("file.encoding", "UTF-8");
        Q.debugPrintln("setEnv002");
        Field charset = null;
        try {    
            charset = Charset.class.getDeclaredField("defaultCharset");  
            Q.debugPrintln("setEnv003");
            charset.setAccessible(true);  
            Q.debugPrintln("setEnv004");
            charset.set(null,null);
            Q.debugPrintln("setEnv005");
            Locale.setDefault(new Locale("zh", "CN"));
            Q.debugPrintln("setEnv006");
        } catch (NoSuchFieldException e) {  
            e.printStackTrace();  
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        } 
    }
}
