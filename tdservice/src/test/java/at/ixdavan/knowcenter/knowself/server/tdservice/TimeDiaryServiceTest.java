/*
 * Boots the whole program in-process through Main.start on a memory store, with a fresh temporary
 * Felix storage directory and a logger that keeps every reported throwable, then drives each REST
 * route with plain HttpURLConnection requests. All tests share one framework, server and store,
 * and most begin with importDump, which resets the store to a small dump of a user, one idle
 * application and one resource. The helpers build that dump, block entries and UTC timestamps, and
 * the class teardown fails if any bundle activator threw.
 */
package at.ixdavan.knowcenter.knowself.server.tdservice;

import static org.junit.Assert.*;

import at.ixdavan.knowcenter.knowse.api.ConceptEditor;
import at.ixdavan.knowcenter.knowse.api.ConceptModel;
import at.ixdavan.knowcenter.knowse.api.RDFStoreConfiguration.RDFStorePersistence;
import at.ixdavan.knowcenter.knowse.api.URI;
import at.ixdavan.knowcenter.knowse.api.URIFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kcuico.Activity;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The time-diary service over HTTP, as Main starts the program, on a memory store.
 */
public class TimeDiaryServiceTest {

	/**
	 * Same namespace as TDServiceActivator.CONCEPT_PREFIX; the import turns a dump uri such as
	 * alpha into PREFIX + alpha, which is the id that later deletes and listings use.
	 */
	static final String PREFIX = "http://www.know-center.ixdavan.at/uico/2012/01#";
	/**
	 * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
	 */
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	static Felix felix;
	static final List<Throwable> logged = new ArrayList<Throwable>();

	@BeforeClass
	public static void start() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		// TDServiceActivator reads this through BundleContext.getProperty, which sees framework
		// properties, so the service runs on a memory store.
		config.put(RDFStorePersistence.identifier, RDFStorePersistence.memoryRdfStore);
		// A new temporary directory per run keeps this bundle cache apart from any other Felix
		// storage.
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		// Felix level 2 passes warnings and errors to the logger below.
		config.put("felix.log.level", "2");
		config.put("felix.log.logger", new Logger() {
			@Override
			protected void doLog(int level, String msg, Throwable throwable) {
				// Only entries that carry an exception are kept; messages alone do not fail the
				// run.
				if (throwable != null) {
					logged.add(throwable);
				}
			}
		});
		felix = Main.start(config);
	}

	@AfterClass
	public static void stop() throws Exception {
		felix.stop();
		felix.waitForStop(10000);
		// Checked after stop, so exceptions from the activators' stop methods count as well as
		// those from start.
		assertTrue("no activator throws at start or stop: " + logged, logged.isEmpty());
	}

	/**
	 * Sends an optional UTF-8 body and returns the answer text; a status of 300 or more fails the
	 * test with method, path and code in the message, before reading the input stream would throw.
	 */
	static String http(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8182" + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String get(String path) throws Exception {
		return http("GET", path, null);
	}

	/**
	 * Form-encodes an id so that a whole URI fits one path segment: colon, slash and hash become
	 * %3A, %2F and %23, and ServerResource.doInit decodes them back.
	 */
	static String encode(String id) throws Exception {
		return URLEncoder.encode(id, "UTF-8");
	}

	/**
	 * UTC to the second with a literal Z, so time(HOUR) ends in T01:00:00Z.
	 */
	static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	/**
	 * A dump entry for a block of the shared resource res1 with window title report; seconds sets
	 * its length, so block(rb1, t, 1800, ...) ends 1,800,000 ms after t.
	 */
	static JSONObject block(String uri, long start, long seconds, String application) {
		return new JSONObject().put("uri", uri).put("startTime", time(start)).put("endTime", time(start + seconds * 1000)).put("windowTitle", "report")
				.put("resource", "res1").put("application", application);
	}

	static JSONObject section(String name, JSONObject... values) {
		return new JSONObject().put("name", name).put("values", new JSONArray(values));
	}

	/** Replaces the store with a dump of these sections and answers the import's status. */
	static JSONObject importDump(JSONObject... sections) throws Exception {
		// Every dump starts with the user entry and the same Applications and Resources sections,
		// so blocks can point at res1, whose path several assertions expect.
		JSONArray dump = new JSONArray().put(new JSONObject().put("user", "tester"));
		dump.put(section("Applications", new JSONObject().put("uri", "app/Idle").put("name", "Idle").put("color", "#000")));
		dump.put(section("Resources", new JSONObject().put("uri", "res1").put("path", "C:\\docs\\work\\report.docx").put("color", "#111")));
		for (JSONObject section : sections) {
			dump.put(section);
		}
		// http has already asserted a 2xx code, so import problems show only in the returned
		// status field, as importReportsBlocksWithoutStartTime checks.
		return new JSONObject(http("POST", "/import", dump.toString()));
	}

	static ConceptModel model() {
		return (ConceptModel) felix.getBundleContext().getService(felix.getBundleContext().getServiceReference(ConceptModel.class.getName()));
	}

	/**
	 * The generator answers true or false as text; mode is appended unencoded, so further
	 * parameters can follow after &, as the switches test does.
	 */
	static boolean generate(String query) throws Exception {
		return Boolean.parseBoolean(get("/notifications/generate?mode=" + query));
	}

	@Test
	public void credentialsAreCheckedAgainstTheHash() throws Exception {
		assertEquals("success", new JSONObject(get("/credentials?pw=PASSWORD_HASH_PLACEHOLDER")).get("status"));
		assertEquals("error", new JSONObject(get("/credentials?pw=wrong")).get("status"));
	}

	@Test
	public void categoriesAreCreatedAndListed() throws Exception {
		String id = new JSONObject(http("POST", "/categories", "{\"name\":\"Reading\",\"color\":\"#123456\"}")).getString("id");
		JSONArray categories = new JSONArray(get("/categories"));
		// No import comes first here, so data from other tests may remain; the new category is
		// expected at the end of the listing.
		JSONObject category = categories.getJSONObject(categories.length() - 1);
		assertEquals(id, category.get("id"));
		assertEquals("Reading", category.get("name"));
		assertEquals("#123456", category.get("color"));
	}

	@Test
	public void projectsAreListedCreatedUpdatedAndDeleted() throws Exception {
		importDump(section("Projects", new JSONObject().put("uri", "alpha").put("name", "Alpha").put("color", "#1")),
				section("Activities", new JSONObject().put("uri", "act1").put("name", "work").put("startTime", time(0)).put("endTime", time(HOUR)).put("projectUri", "alpha")));
		// Deleting the project also removes the activity that belongs to it, which the editor
		// check below confirms without HTTP.
		http("DELETE", "/projects/" + encode(PREFIX + "alpha"), null);
		ConceptEditor editor = model().createEditor();
		assertEquals(0, editor.get(Activity.class).size());
		editor.close();

		// With alpha gone, the listing holds two projects that the import did not add.
		JSONArray defaults = new JSONArray(get("/projects"));
		assertEquals(2, defaults.length());
		// The name filter ignores case: phone CALL finds Phone call.
		assertEquals("Phone call", new JSONArray(get("/projects?name=phone%20CALL")).getJSONObject(0).get("name"));

		String id = new JSONObject(http("POST", "/projects", "{\"name\":\"Thesis\",\"color\":\"#abc\"}")).getString("id");
		http("PUT", "/projects/" + encode(id), "{\"name\":\"Thesis 2\",\"color\":\"#def\"}");
		JSONObject updated = new JSONArray(get("/projects?name=Thesis%202")).getJSONObject(0);
		// PUT updates in place: the id stays the same while name and color change.
		assertEquals(id, updated.get("id"));
		assertEquals("#def", updated.get("color"));

		http("DELETE", "/projects/" + encode(id), null);
		assertEquals(2, new JSONArray(get("/projects")).length());
	}

	@Test
	public void observationsAreCreatedListedRetypedAndDeleted() throws Exception {
		importDump();
		String id = new JSONObject(http("POST", "/observations", "{\"time_stamp\":\"2024-03-01T10:00:00Z\",\"date\":\"2024-03-01T00:00:00Z\",\"label\":\"l\","
				+ "\"message\":\"went well\",\"type\":\"note\",\"category\":\"work\"}")).getString("id");
		String range = "/observations?start_date=2024-02-01T00:00:00Z&end_date=2024-04-01T00:00:00Z";
		JSONObject observation = new JSONArray(get(range)).getJSONObject(0);
		assertEquals(id, observation.get("id"));
		assertEquals("went well", observation.get("message"));
		assertEquals("work", observation.get("category"));
		// A range that misses the observation and a request with no range at all both give an
		// empty list.
		assertEquals("[]", get("/observations?start_date=2024-04-01T00:00:00Z&end_date=2024-05-01T00:00:00Z"));
		assertEquals("[]", get("/observations"));

		// A body with only type changes the type and leaves the rest, since the same range query
		// still finds the observation.
		http("PUT", "/observations/" + encode(id), "{\"type\":\"goal\"}");
		assertEquals("goal", new JSONArray(get(range)).getJSONObject(0).get("type"));
		http("DELETE", "/observations/" + encode(id), null);
		assertEquals("[]", get(range));
	}

	@Test
	public void notificationsAreListedOnce() throws Exception {
		importDump();
		assertTrue(generate("diary_reminder"));
		JSONArray notifications = new JSONArray(get("/notifications"));
		assertEquals(1, notifications.length());
		assertEquals("write_to_diary", notifications.getJSONObject(0).get("action"));
		// A notification is returned by one listing only.
		assertEquals("[]", get("/notifications"));
	}

	@Test
	public void simpleProjectAndResourceNotifications() throws Exception {
		importDump();
		assertTrue(generate("diary_reminder"));
		assertTrue(generate("switches_heatmap_reminder"));
		// Without resource blocks there is nothing to report as most used; the misspelled mode
		// name is the one the generator accepts, and an unknown mode gives false.
		assertFalse(generate("most_used_resources"));
		assertTrue(generate("most_rescent_projects"));
		assertFalse(generate("no_such_mode"));

		// noon of the Monday that the generator takes for this week's start
		java.util.GregorianCalendar monday = new java.util.GregorianCalendar();
		// The first day of the week is set before the day, so Monday is taken in the
		// Monday-started week: run on a Sunday, this goes back six days rather than forward one.
		// Only the hour is set; minutes and seconds stay those of the present moment.
		monday.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		monday.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
		monday.set(java.util.Calendar.HOUR_OF_DAY, 12);
		long now = monday.getTimeInMillis();
		// A 30-second block of res1 at now and a zero-length Alpha activity at now give both
		// generators something in this week.
		importDump(section("ResourceBlocks", block("rb1", now, 30, "app/word")), section("Projects", new JSONObject().put("uri", "alpha").put("name", "Alpha").put("color", "#1")),
				section("Activities", new JSONObject().put("uri", "act1").put("name", "work").put("startTime", time(now)).put("endTime", time(now)).put("projectUri", "alpha")));
		assertTrue(generate("most_used_resources"));
		assertTrue(generate("most_rescent_projects"));
		String messages = get("/notifications");
		// The Java literal stands for ..\\work\\report.docx in the JSON text, that is
		// ..\work\report.docx in the message: the resource path shortened to its last two parts.
		assertTrue(messages, messages.contains("..\\\\work\\\\report.docx"));
		assertTrue(messages, messages.contains("these projects so far: \\\"Alpha\\\""));
	}

	@Test
	public void switchesNotifications() throws Exception {
		// Local midnight of today, by formatting the date and parsing it back.
		long today = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();
		importDump();
		assertFalse(generate("highest_weekly_switches"));
		assertFalse(generate("switches"));
		importDump(section("ResourceBlocks", block("rb1", today - DAY + 10 * HOUR, 60, "app/word")));
		assertTrue(generate("highest_weekly_switches"));

		// eleven ordinary days with one switch before 08:00, then a day with ten by 09:00
		JSONObject[] blocks = new JSONObject[21];
		long day = today - 40 * DAY;
		for (int i = 0; i < 11; i++) {
			blocks[i] = block("usual" + i, day + i * DAY + 8 * HOUR, 60, "app/word");
		}
		// substring(0, 19) drops the trailing Z; 365 history days reach back past the blocks 40
		// days old.
		String switches = "switches&history_days_interval=365&current_date=" + time(day + 20 * DAY + 9 * HOUR).substring(0, 19);
		blocks[11] = block("busy0", day + 20 * DAY + 8 * HOUR, 60, "app/word");
		importDump(section("ResourceBlocks", java.util.Arrays.copyOf(blocks, 12)));
		// With only busy0 the busy day has one switch, like each ordinary day, so nothing is
		// reported.
		assertFalse(generate(switches));
		for (int i = 12; i < 21; i++) {
			// i from 12 to 20 adds nine blocks at i minutes past 08:00, so the busy day has ten
			// blocks between 08:00 and 08:20, all before current_date at 09:00.
			blocks[i] = block("busy" + i, day + 20 * DAY + 8 * HOUR + i * 60000, 60, "app/word");
		}
		importDump(section("ResourceBlocks", blocks));
		assertTrue(generate(switches));
	}

	@Test
	public void unusualIdleTimeNotification() throws Exception {
		long today = new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();
		JSONObject[] blocks = new JSONObject[12];
		// Eleven history days, 30 to 40 days back, each with 60 idle seconds at 10:00; yesterday
		// with the same 60 seconds is not unusual, while three hours is.
		for (int i = 0; i < 11; i++) {
			blocks[i] = block("idle" + i, today - (30 + i) * DAY + 10 * HOUR, 60, "app/Idle");
		}
		blocks[11] = block("idle11", today - DAY + 10 * HOUR, 60, "app/Idle");
		importDump(section("ResourceBlocks", blocks));
		assertFalse(generate("unusual_idle_time"));
		blocks[11] = block("idle11", today - DAY + 10 * HOUR, 3 * 3600, "app/Idle");
		importDump(section("ResourceBlocks", blocks));
		assertTrue(generate("unusual_idle_time"));

		// as much idle time as on two older days, one of them running into the next month
		java.util.GregorianCalendar first = new java.util.GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Taken in GMT: the 1st of last month at 01:00 plus the current minutes, so idle9 starts
		// at 22:00 on the day before and runs three hours across the month boundary.
		first.add(java.util.Calendar.MONTH, -1);
		first.set(java.util.Calendar.DAY_OF_MONTH, 1);
		first.set(java.util.Calendar.HOUR_OF_DAY, 1);
		blocks[9] = block("idle9", first.getTimeInMillis() - 3 * HOUR, 3 * 3600, "app/Idle");
		blocks[10] = block("idle10", today - 20 * DAY + 10 * HOUR, 3 * 3600, "app/Idle");
		importDump(section("ResourceBlocks", blocks));
		// Yesterday's three hours now equal two history days, so they are no longer unusual.
		assertFalse(generate("unusual_idle_time"));
	}

	@Test
	public void resourceBlocksAreListedWithImagesAndDeleted() throws Exception {
		long start = 1709283600000L; // 2024-03-01T09:00:00Z
		// rb2 starts 40 days later and falls outside the range queried below.
		importDump(section("ResourceBlocks", block("rb1", start, 1800, "app/word"), block("rb2", start + 40 * DAY, 60, "app/word")));
		ConceptEditor editor = model().createEditor();
		URI event = URIFactory.createURI(PREFIX + "focus1"), shot = URIFactory.createURI(PREFIX + "shot1");
		// Written straight through the editor: a focus event on rb1 whose screenshot and thumbnail
		// are the same resource, with property names built from PREFIX and the accessor names of
		// ApplicationDidGetFocus and Screenshot.
		editor.addStatement(URIFactory.createURI(PREFIX + "rb1"), URIFactory.createURI(PREFIX + "hasEvents"), event);
		editor.addStatement(event, URIFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), URIFactory.createURI(PREFIX + "ApplicationDidGetFocus"));
		editor.addStatement(event, URIFactory.createURI(PREFIX + "hasScreenshot"), shot);
		editor.addStatement(event, URIFactory.createURI(PREFIX + "hasThumbnail"), shot);
		editor.addStatement(shot, URIFactory.createURI(PREFIX + "hasRelativePathAndFilename"), URIFactory.createLiteral("1000_640x480.png"), null);
		// The plain literal 640 is listed as the number 640, not as text.
		editor.addStatement(shot, URIFactory.createURI(PREFIX + "hasWidthInPixel"), URIFactory.createLiteral("640"), null);
		editor.close();

		String range = "/resourceblocks?start_date=2024-02-01T00:00:00Z&end_date=2024-03-15T00:00:00Z";
		JSONArray blocks = new JSONArray(get(range));
		assertEquals(1, blocks.length());
		JSONObject block = blocks.getJSONObject(0);
		assertEquals(PREFIX + "rb1", block.get("id"));
		assertEquals("word", block.get("application"));
		assertEquals("C:\\docs\\work\\report.docx", block.get("file_path"));
		assertEquals(640, block.getJSONObject("screenshot").get("width"));
		assertEquals("1000_640x480.png", block.getJSONObject("thumbnail").get("path"));
		// A range wholly inside rb1, which runs 09:00 to 09:30, still lists it, so a block that
		// overlaps the range counts.
		assertEquals(1, new JSONArray(get("/resourceblocks?start_date=2024-03-01T09:10:00Z&end_date=2024-03-01T09:20:00Z")).length());

		http("DELETE", "/resourceblocks/" + encode(PREFIX + "rb1"), null);
		assertEquals("[]", get(range));
	}

	@Test
	public void resourceDurationSumsSecondsPerDay() throws Exception {
		long start = 1709283600000L; // 2024-03-01T09:00:00Z
		// All three blocks use res1: 1800 + 600 seconds on the first day give 2400, and the next
		// day's block gives 60, one entry per day for the resource of the block whose id is asked.
		importDump(section("ResourceBlocks", block("rb1", start, 1800, "app/word"), block("rb2", start + HOUR, 600, "app/word"), block("rb3", start + DAY, 60, "app/word")));
		JSONArray durations = new JSONArray(get("/resourceduration?id=" + encode(PREFIX + "rb1")));
		assertEquals(2, durations.length());
		assertEquals(2400, durations.getJSONObject(0).getInt("duration"));
		assertEquals(60, durations.getJSONObject(1).getInt("duration"));
		assertEquals("[]", get("/resourceduration?id=" + encode(PREFIX + "unknown")));
	}

	@Test
	public void importReportsBlocksWithoutStartTime() throws Exception {
		JSONObject noStart = block("rb2", 0, 60, "app/word");
		noStart.remove("startTime");
		JSONObject badStart = block("rb3", 0, 60, "app/word").put("startTime", "yesterday");
		// rb2 lacks startTime, rb3's startTime cannot be parsed and rb4 has a null endTime; the
		// Observations section uses the import's own keys, which differ from those of POST
		// /observations.
		JSONObject status = importDump(section("ResourceBlocks", block("rb1", 0, 60, "app/word"), noStart, badStart, block("rb4", 0, 60, "app/word").put("endTime", JSONObject.NULL)),
				section("Observations", new JSONObject().put("uri", "obs1").put("timeStamp", "2024-03-01T10:00:00Z").put("belongsToDate", "2024-03-01T00:00:00Z")
						.put("label", "l").put("comment", "c").put("goalType", "goal").put("category", "work")));
		assertEquals("error", status.get("status"));
		// The import answers error and names rb2 and rb3, yet keeps the rest: one block is listed
		// around time 0 and the observation is stored.
		assertTrue(status.getString("message").contains("rb2 couldn't be imported. No start time set."));
		assertTrue(status.getString("message").contains("rb3 couldn't be imported."));
		// A body that is not complete JSON also gets an error status rather than a failing HTTP
		// code.
		assertEquals("error", new JSONObject(http("POST", "/import", "{\"name\":")).get("status"));
		assertEquals(1, new JSONArray(get("/resourceblocks?start_date=1969-12-31T00:00:00Z&end_date=1970-01-02T00:00:00Z")).length());
		assertEquals("work", new JSONArray(get("/observations?start_date=2024-03-01T00:00:00Z&end_date=2024-03-02T00:00:00Z")).getJSONObject(0).get("category"));
	}

	@Test
	public void exportWritesJsonAndCsvThatCanBeDownloadedAndImportedBack() throws Exception {
		importDump(section("ResourceBlocks", block("rb1", 1709283600000L, 1800, "app/word")), section("Projects", new JSONObject().put("uri", "alpha").put("name", "Alpha").put("color", "#1")));
		http("POST", "/observations", "{\"time_stamp\":\"2024-03-01T10:00:00Z\",\"date\":\"2024-03-01T00:00:00Z\",\"label\":\"l\",\"message\":\"m\",\"type\":\"note\",\"category\":\"work\"}");
		// Export files are named after uCode in the working directory; removing the temp, text and
		// CSV files first makes the status error before any export.
		new File("tripleStore-test.tmp").delete();
		String query = "?uCode=test&dObs=1&dAct=1&dRes=1&pObs=0&pPro=0&pAct=0&pWin=0&pPat=0";
		new File("tripleStore-test.txt").delete();
		new File("tripleStore-test.csv").delete();
		assertEquals("error", new JSONObject(get("/export" + query)).get("status"));

		get("/export/json" + query);
		// Once the JSON export is written the status is done, and download returns its
		// pretty-printed text.
		assertEquals("done", new JSONObject(get("/export" + query)).get("status"));
		String json = get("/export/download" + query);
		assertTrue(json, json.contains("\"name\" : \"Alpha\"") && json.contains("\"windowTitle\" : \"report\""));
		// an export that is still writing its temp file is in progress, though an older one is done
		new File("tripleStore-test.tmp").createNewFile();
		assertEquals("inProgress", new JSONObject(get("/export" + query)).get("status"));
		new File("tripleStore-test.tmp").delete();

		// More than a second passes before the CSV export, and the download after it gets the CSV,
		// not the JSON written before.
		Thread.sleep(1100);
		get("/export/csv" + query);
		String csv = get("/export/download" + query);
		// The CSV gives start and end in the local time zone; 1709285400000 is the block's end,
		// 1800 seconds after its start, and the row ends with a semicolon.
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("Start;End;Application;Path/URL;WindowTitle\n" + local.format(new Date(1709283600000L)) + ";" + local.format(new Date(1709285400000L))
				+ ";word;C:\\docs\\work\\report.docx;report;\n", csv);

		// Importing the JSON export back replaces the store with its content, so project,
		// observation and block each appear once.
		assertEquals("success", new JSONObject(http("POST", "/import", json)).get("status"));
		assertEquals(1, new JSONArray(get("/projects?name=Alpha")).length());
		assertEquals(1, new JSONArray(get("/observations?start_date=2024-03-01T00:00:00Z&end_date=2024-03-02T00:00:00Z")).length());
		assertEquals(1, new JSONArray(get("/resourceblocks?start_date=2024-03-01T00:00:00Z&end_date=2024-03-02T00:00:00Z")).length());
	}
}
