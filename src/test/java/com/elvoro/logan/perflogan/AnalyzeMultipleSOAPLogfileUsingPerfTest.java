package com.elvoro.logan.perflogan;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elvoro.logan.perflogan.AnalyzeMultipleSOAPLogfileUsingPerf.FileLogHandler;
import com.elvoro.logan.perflogan.AnalyzeMultipleSOAPLogfileUsingPerf.JPMC6DocProcessInfoHandler;

public class AnalyzeMultipleSOAPLogfileUsingPerfTest {
	private static final long T0 = 1320678000000L;
	private static final String ACCEPT_1 = "\"Accept(1)(Accepted, show ABSF_en_US)\"";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private JPMC6DocProcessInfoHandler pih;
	private List<String> calls;

	@Before
	public void setUp() throws Exception {
		// These lists are static and would carry guids over from an earlier test.
		AnalyzeMultipleSOAPLogfileUsingPerf.opis.clear();
		AnalyzeMultipleSOAPLogfileUsingPerf.pis.clear();
		System.setOut(new PrintStream(out, true));
		pih = new JPMC6DocProcessInfoHandler();
		Field f = JPMC6DocProcessInfoHandler.class.getDeclaredField("pageDetailTypes");
		f.setAccessible(true);
		calls = new ArrayList<String>();
		// The calls are taken from the handler's own step table, so the log follows the order of
		// steps it expects.
		for (String[] step : (String[][]) f.get(pih)) {
			calls.addAll(Arrays.asList(step));
		}
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/** One log line of the layout: "aix", "old" (AIX without system time) or "rl55". */
	private static String line(String layout, long time, String detail) {
		if (layout.equals("rl55")) {
			return "[11/7/11 10:00:00:000 EST] 0000001a SystemOut O " + time + " [1a] " + detail + "\n";
		}
		String head = "Nov 7, 2011 10:00:00 AM com.elvoro.Trace log\n";
		// Only "aix" writes the system time after the level, and "old" writes none.
		return head + (layout.equals("aix") ? "INFO: " + time + " " : "FINE: ") + "[1a] " + detail + "\n";
	}

	/**
	 * Writes the calls of one guid, a call every 150 ms from start, to the writers in turn.
	 * Images take imageMs, other calls 50 ms; each session event holds a nested loadTX of 20 ms.
	 * Each writer's clock runs behind by its adjustment.
	 */
	private void writeGuid(FileWriter[] writers, long[] adjusts, String layout, String guid,
			long start, int imageMs) throws Exception {
		for (int k = 0; k < calls.size(); k++) {
			// Calls go round-robin over the writers, so each file holds every n-th call.
			int w = k % writers.length;
			// The same adjustment is passed to setTimeAdjust, so merging restores the 150 ms
			// spacing.
			long t = start + 150L * k - adjusts[w];
			String type = calls.get(k);
			int ms = type.endsWith("Image") ? imageMs : 50;
			StringBuilder b = new StringBuilder(line(layout, t, "entering " + type));
			// The guid line comes 1 ms after "entering", which ties the call to its guid.
			b.append(line(layout, t + 1, "guid='" + guid + "'"));
			if (type.endsWith("handleSessionEvent")) {
				b.append(line(layout, t + 2, "entering loadTX"));
				b.append(line(layout, t + 22, "leaving loadTX: 20 ms"));
			}
			b.append(line(layout, t + ms, "leaving " + type + ": " + ms + " ms"));
			writers[w].write(b.toString());
		}
	}

	/**
	 * Writes one guid for each imageMs given, 100 s apart, spread over one log file of the layout
	 * for each adjustment, then runs them through handleMultiFiles and output.
	 */
	private String analyze(String layout, long[] adjusts, int... imageMs) throws Exception {
		FileLogHandler[] flhs = new FileLogHandler[adjusts.length];
		FileWriter[] writers = new FileWriter[adjusts.length];
		for (int i = 0; i < flhs.length; i++) {
			flhs[i] = new FileLogHandler();
			if (layout.equals("aix")) {
				AnalyzeMultipleSOAPLogfileUsingPerf.setAIXLogSetting(flhs[i]);
			} else if (layout.equals("old")) {
				AnalyzeMultipleSOAPLogfileUsingPerf.setAIXOldLogSetting(flhs[i]);
			} else {
				AnalyzeMultipleSOAPLogfileUsingPerf.setRL55SystemOutLogSetting(flhs[i]);
			}
			flhs[i].setLogFile(new File(dir.getRoot(), "vm" + (i + 1) + ".log").getPath());
			flhs[i].setPrefix("vm" + (i + 1) + "_");
			flhs[i].setPih(pih);
			flhs[i].setTimeAdjust(adjusts[i]);
			writers[i] = new FileWriter(flhs[i].getLogFile());
		}
		for (int g = 0; g < imageMs.length; g++) {
			// With guids 100 s apart, one guid's calls stay ahead of the next while calls.size() *
			// 150 ms is under 100 s.
			writeGuid(writers, adjusts, layout, "g" + g, T0 + 100000L * g, imageMs[g]);
		}
		for (FileWriter w : writers) {
			w.close();
		}
		AnalyzeMultipleSOAPLogfileUsingPerf.handleMultiFiles(flhs);
		pih.output("aaa");
		return out.toString();
	}

	@Test
	public void aixLogAveragesEachStepOverItsGuids() throws Exception {
		String result = analyze("aix", new long[] {0}, 100, 120);

		assertTrue(result, result.contains("begunAndEnded:2"));
		assertTrue(result, result.contains("steps,dbTime,DETime,DisplayTime,Total SOAP Time,AWS Time,Image Time,"
				+ "avg Image Time,Signed Image Time,Image Eplased Time"));
		// session event 50 ms (loadTX 20 of it), then five images of 100 ms, then of 120 ms,
		// 150 ms apart: the images span 700 ms, then 720 ms
		assertTrue(result, result.contains(ACCEPT_1 + ",20,0,0,600,50,550,110,0,710"));
	}

	@Test
	public void rl55LogsWithTimeAdjustmentsAreMergedInTimeOrder() throws Exception {
		// merged by twice these offsets, the last image call (vm1.log) would come after the last
		// two session events (vm2.log, vm3.log) and the guid would end without it
		String result = analyze("rl55", new long[] {324, -363, 0, 223}, 100);

		assertTrue(result, result.contains("begunAndEnded:1"));
		// For one guid, 50 + 5 × 100 = 550 total, with 500 of image time, an average of 100 and a
		// span of 4 × 150 + 100 = 700. These are the same figures as with no offsets.
		assertTrue(result, result.contains(ACCEPT_1 + ",20,0,0,550,50,500,100,0,700"));
	}

	@Test
	public void oldAixLogWithoutSystemTimeIsStillCounted() throws Exception {
		String result = analyze("old", new long[] {0}, 100);

		assertTrue(result, result.contains("begunAndEnded:1"));
		// Without a system time on the line, the image elapsed column stays 0, while the other
		// figures match the aix run.
		assertTrue(result, result.contains(ACCEPT_1 + ",20,0,0,550,50,500,100,0,0"));
	}

	@Test
	public void missingLogFileIsSkipped() throws Exception {
		FileLogHandler flh = new FileLogHandler();
		AnalyzeMultipleSOAPLogfileUsingPerf.setAIXLogSetting(flh);
		flh.setLogFile(new File(dir.getRoot(), "none.log").getPath());
		flh.setPih(pih);

		AnalyzeMultipleSOAPLogfileUsingPerf.handleMultiFiles(new FileLogHandler[] {flh});

		// A missing file is reported on stdout and skipped rather than thrown.
		assertTrue(out.toString().contains("file not existed"));
	}
}
