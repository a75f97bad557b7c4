/*
 * Builds a 7z command line, starts the program, streams its merged output to a line callback on a
 * separate thread, and polls every 100 ms for a cancel request until the process ends. The log
 * callback records the masked command, the exit or the cancel, and the elapsed time, and the
 * caller interprets the exit code.
 */
package app.p7zip;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.extraction.P7ZipCancelledException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Runs the 7z program (p7zip, "Zee") to extract an archive. Its exit code is handed back as is:
 * 0 done, 1 warnings, 2 fatal error (also a wrong or missing password), 7 bad command line,
 * 8 out of memory, 255 stopped. The program never waits for a password: -p is always given and its input is closed.
 */
public final class P7ZipRunner {
    public static final String PROGRAM = "7z";
    public final Function1<Object, Object> log;

    public P7ZipRunner(Function1<Object, Object> log) {
        this.log = log;
    }

    /**
     * Exit code, the command with the password masked, and the wall time in milliseconds.
     */
    public static final class Result {
        public final int exitCode;
        public final String command;
        public final long elapsedMs;

        public Result(int exitCode, String command, long elapsedMs) {
            this.exitCode = exitCode;
            this.command = command;
            this.elapsedMs = elapsedMs;
        }
    }

    /** Each output line of the program goes to lines; a cancel kills it and throws P7ZipCancelledException. */
    public Result extract(File file, File outDir, String password, String label, Function1<Object, Object> lines,
            Function0<Boolean> cancel) throws IOException, InterruptedException {
        long start = System.nanoTime();
        outDir.mkdirs();
        List<String> args = new ArrayList<>();
        args.add(PROGRAM);
        args.add("x");
        args.add("-y");
        // x extracts with full paths, -y answers yes to prompts such as overwrite, and -bd turns
        // off the progress indicator.
        args.add("-bd");
        args.add("-o" + outDir.getAbsolutePath());
        // Always given, empty without a password, so the program never asks for one.
        args.add("-p" + (password != null ? password : ""));
        args.add(file.getAbsolutePath());
        // The logged and returned command shows -p*** instead of the password, whether it is empty
        // or not.
        String command = args.stream().map(a -> a.startsWith("-p") ? "-p***" : a).collect(Collectors.joining(" "));
        log.invoke("run " + label + ": " + command);
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        process.getOutputStream().close();
        // Reads on its own thread so a full output pipe cannot stall the program while this thread
        // waits; a read error just ends the reading.
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        lines.invoke(line);
                    }
                }
            } catch (IOException ignored) {
            }
        }, "belnevio-p7zip-output");
        // A daemon thread, so a reader that never finishes does not keep the VM alive.
        reader.setDaemon(true);
        reader.start();
        while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
            if (cancel.invoke()) {
                // Waits for the killed process to end before throwing, so no 7z run outlives the
                // call.
                process.destroyForcibly().waitFor();
                log.invoke("cancelled " + label + ": " + file.getName());
                throw new P7ZipCancelledException();
            }
        }
        // Gives the reader up to one second to pass on the last lines after the exit.
        reader.join(1000);
        // Example: 2500000000 ns gives elapsedMs 2500.
        long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
        log.invoke("exit " + process.exitValue() + " " + label + ": " + file.getName() + ", elapsedMs=" + elapsedMs);
        return new Result(process.exitValue(), command, elapsedMs);
    }
}
