/*
 * Wraps the iperf JNI singleton for throughput tests and runs the system ping binary for latency.
 * The constructor initializes iperf and creates the temp file that every test run is given, so an
 * instance is only usable once construction succeeds. Tests and cancellation are split into manual
 * and auto through flags passed on to iperf. Ping returns a wall-clock time in milliseconds, or -1
 * on any failure.
 */
package app.wifi.eval;

import co.galtalin.iperf.IperfAndroidJNI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeedTester {
	private static final Logger log = LoggerFactory.getLogger(SpeedTester.class);
	private IperfAndroidJNI iperf;
	private String tempFilePath;
	private int cores;

	/**
	 * Rejects a count below 1 with IllegalArgumentException. A failure to create the temp file is
	 * rethrown as InstantiationException, which carries only the message.
	 */
	public SpeedTester(int numberOfCores) throws IllegalArgumentException, InstantiationException {
		if (numberOfCores < 1) {
			throw new IllegalArgumentException("numberOfCores must be greater than zero");
		}
		this.cores = numberOfCores;
		this.iperf = IperfAndroidJNI.getInstance();
		this.iperf.initialize();
		try {
			// The absolute path is kept and passed to every runTest call.
			this.tempFilePath = File.createTempFile("iperf3", "XXXXXX").getAbsolutePath();
		} catch (IOException e) {
			throw new InstantiationException("Exception while trying to create temp file: " + e.getLocalizedMessage());
		}
	}

	public void addProgressListener(IperfAndroidJNI.ProgressListener listener) {
		this.iperf.addProgressListener(listener);
	}

	public double runSpeedTest(String host, int port, boolean isManual, boolean isUpload) throws IOException, IllegalStateException {
		log.debug(String.format("evaluateSpeedMbps: isUpload = %b , isManual = %b", isUpload, isManual));
		// The fourth argument passed to iperf is always 1, whatever the core count.
		return this.iperf.runTest(this.tempFilePath, host, port, 1, isManual, isUpload);
	}

	/**
	 * The manual and auto tests are cancelled separately, so cancelling one leaves the other
	 * running.
	 */
	public boolean cancelTest(boolean isManual) {
		if (isManual)
		{
			return this.iperf.cancelManualTest();
		}
		return this.iperf.cancelAutoTest();
	}

	public int ping(String host) {
		log.debug("performPing");
		Runtime runtime = Runtime.getRuntime();
		int result = -1;
		Process process = null;
		try {
			long startTime = System.currentTimeMillis();
			// A host starting with "-" is refused so that ping cannot read it as an option.
			if (host == null || host.isEmpty() || host.startsWith("-")) {
				log.debug("performPing invalid host");
				return result;
			}
			// Sends a single echo request and waits up to five seconds for the reply.
			process = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", "-W", "5", host});
			int exitValue = process.waitFor();
			long endTime = System.currentTimeMillis();
			// Measured from before exec until waitFor returns, so the time includes process
			// start-up and not only the round trip.
			int elapsedTime = (int) (endTime - startTime);

			log.debug("performPing mExitValue " + exitValue);
			// Only exit code 0 counts as success; any other code logs the child's stderr and
			// returns -1.
			if (exitValue == 0) {
				result = elapsedTime;
				return result;
			}
			log.debug("performPing error = ");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while (true) {
				String s = reader.readLine();
				if (s == null) {
					break;
				}
				log.debug(s);
			}
			reader.close();
		} catch (InterruptedException e) {
			log.debug("Exception:" + e.getLocalizedMessage());
		} catch (IOException e) {
			System.out.println(" Exception: " + e.getLocalizedMessage());
		} finally {
			// Ends the child if it still runs and closes its pipes.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

}
