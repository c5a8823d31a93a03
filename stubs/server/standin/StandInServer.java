/*
 * Stand-in for the cinema chain's servers, which can't be had here: the data API (movies/ and
 * theaters/index.php), the image host (posters, photos, trailer pages), the static map service,
 * the RTS ticketing proxy (request.php) and the newsletter and feedback forms. A plain program on
 * the JDK's HTTP server, working from the files in the folder named by the system property
 * standin.data (default stubs/data). Show times are day offsets and times of day in shows.json, so
 * they always fall on today and the days after; seat holds and sales, gift card balances and the
 * posted forms are kept in memory while it runs. Data files write {host} for this server's own
 * base URL.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/**
	 * Tolerance for the ticket fee and charge checks in buyTickets: a difference of exactly 0.005
	 * passes, anything larger is refused.
	 */
	private static final BigDecimal HALF_CENT = new BigDecimal("0.005");

	private final HttpServer server;
	/**
	 * Each exchange runs on a pool thread, so a movies or theatre list answer blocked in
	 * awaitRelease for up to 10 s does not stop other requests from being answered.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File dataDir;
	/**
	 * Loaded once in the constructor and never reloaded; the dated shows are rebuilt from
	 * showEntries on every call, relative to the current day.
	 */
	private final List<Object> theaters, movies, showEntries;
	/**
	 * The parsed rts.json: the giftCards opening balances, the global ticket type catalogue under
	 * "tickets" and the seat layouts by name under "layouts".
	 */
	private final Map<String, Object> rts;
	/**
	 * Starts as a copy of the rts.json balances; buyGift only adds to existing cards and never
	 * creates one.
	 */
	private final Map<String, BigDecimal> giftCards = new HashMap<String, BigDecimal>();
	/** Seat state by "performance/row/col": "S" sold, "H" + transaction id held. */
	private final Map<String, String> seats = new HashMap<String, String>();
	/**
	 * Posted forms by form name without a leading slash, appended under the instance lock that
	 * received() also takes.
	 */
	private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
	/**
	 * Shared by holds and purchases and only advanced inside the synchronized rts method, so every
	 * transaction id is unique and they rise from 5001.
	 */
	private int nextTransaction = 5001;
	/**
	 * Monitor for the two hold flags; the setters notifyAll so that awaitRelease rechecks its flag
	 * at once.
	 */
	private final Object orderLock = new Object();
	private boolean holdMovies, holdTheaters;
	/**
	 * Volatile because handler threads read it without a lock while a test thread sets it.
	 */
	private volatile boolean unavailable;

	/** One show: its shows.json entry, time, performance id, and whether RTS lists it. */
	private static class Show {
		Map<String, Object> entry;
		Date time;
		String id;
		boolean onRts;
	}

	private StandInServer(int port) throws Exception {
		// Set before any image is drawn, so staticMap can use AWT on a machine without a display.
		System.setProperty("java.awt.headless", "true");
		dataDir = new File(System.getProperty("standin.data", "stubs/data"));
		theaters = list(json(read("theaters.json")));
		movies = list(json(read("movies.json")));
		showEntries = list(json(read("shows.json")));
		rts = map(json(read("rts.json")));
		// toString before parsing lets a balance be written in the data either as a JSON number or
		// as a numeric string.
		for (Map.Entry<String, Object> card : map(rts.get("giftCards")).entrySet())
			giftCards.put(card.getKey(), new BigDecimal(card.getValue().toString()));
		// Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		// A single context for "/" receives every path; handle does the routing, any exception
		// becomes a 500 carrying the exception text, and the exchange is always closed.
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	/** Starts a server on the port, 0 for any free port. */
	public static StandInServer start(int port) throws Exception {
		return new StandInServer(port);
	}

	public static void main(String[] args) throws Exception {
		// The first argument is the port; without one, 0 lets the system pick a free port, which
		// the printed line then shows.
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("StandInServer on http://127.0.0.1:" + s.getPort() + "/ with data in " + s.dataDir.getAbsolutePath());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The forms posted to a path such as "enewsSignup.php", oldest first. */
	public synchronized List<Map<String, String>> received(String path) {
		// The leading slash is stripped, so "/enewsSignup.php" and "enewsSignup.php" find the same
		// forms; the caller gets a copy that later posts do not change.
		List<Map<String, String>> forms = received.get(path.replaceFirst("^/", ""));
		return forms == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(forms);
	}

	/** While set, the movies answer waits (up to 10 s) until it is cleared. */
	public void holdMovies(boolean hold) {
		synchronized (orderLock) {
			holdMovies = hold;
			orderLock.notifyAll();
		}
	}

	/** While set, the theatre list answer waits (up to 10 s) until it is cleared. */
	public void holdTheaters(boolean hold) {
		synchronized (orderLock) {
			holdTheaters = hold;
			orderLock.notifyAll();
		}
	}

	/** Waits while the movies or the theatre list answer is held, for at most 10 s. */
	private void awaitRelease(boolean moviesAnswer) throws InterruptedException {
		synchronized (orderLock) {
			// A fixed deadline rather than a single wait, so spurious wakeups and notifications
			// for the other flag loop back to recheck the flag that matters.
			long end = System.currentTimeMillis() + 10000;
			while ((moviesAnswer ? holdMovies : holdTheaters) && System.currentTimeMillis() < end)
				orderLock.wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	/** While set, every request answers 503, as a server that is down. */
	public void setUnavailable(boolean down) {
		unavailable = down;
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		// Checked before any routing, so while it is set even files and forms get 503.
		if (unavailable) {
			send(ex, 503, "text/plain", "Service unavailable");
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		// Built from the Host header so that {host} links in the JSON point back at the address
		// the client used; without that header the loopback address and the bound port are used.
		String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		boolean post = ex.getRequestMethod().equals("POST");
		if (path.equals("/movies/") || path.equals("/movies")) {
			awaitRelease(true);
			sendJson(ex, base, movies());
		} else if (path.equals("/theaters/index.php")) {
			// Only the full theatre list (no theaterid) is held by holdTheaters; a single
			// theatre's showtimes are answered at once.
			String id = query.get("theaterid");
			if (id == null)
				awaitRelease(false);
			sendJson(ex, base, id == null ? theaters : theaterShowtimes(id));
		} else if (path.equals("/request.php") && post) {
			String body = new String(readAll(ex.getRequestBody()), "UTF-8");
			// The raw, still-encoded query goes to rts because its hash is computed over those
			// exact bytes; the XML comes from the "request" field of the form body.
			send(ex, 200, "text/xml; charset=UTF-8", rts(ex.getRequestURI().getRawQuery(), form(body).get("request")));
		} else if (path.equals("/enewsSignup.php") && post) {
			formPost(ex, "enewsSignup.php", "theaterId", "emailAddr");
		} else if (path.equals("/feedbackSubmit.php") && post) {
			formPost(ex, "feedbackSubmit.php", "theaterId", "feedbackCatId", "feedbackText", "emailAddr");
		} else if (path.equals("/staticmap")) {
			staticMap(ex, query.get("size"));
		} else if (path.startsWith("/images/") || path.startsWith("/trailers/")) {
			File f = new File(dataDir, path.substring(1));
			// Paths containing ".." are refused so that only files under dataDir are served; only
			// .png gets an image type, every other file is sent as text/html.
			if (!path.contains("..") && f.isFile())
				send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html", Files.readAllBytes(f.toPath()));
			else
				send(ex, 404, "text/plain", "Not found");
		} else {
			send(ex, 404, "text/plain", "Not found");
		}
	}

	// ---------------------------------------------------------------- data API

	/**
	 * Movies with their release date (one that the data gives stays) and the theatres playing,
	 * opening (within 7 days) or coming.
	 */
	private List<Object> movies() {
		List<Object> out = new ArrayList<Object>();
		for (Object o : movies) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(map(o));
			// releaseDay must be a JSON number (json yields BigDecimal for numbers) and is removed
			// from the copy, so clients never see it.
			int releaseDay = ((BigDecimal) m.remove("releaseDay")).intValue();
			Date release = day(releaseDay).getTime();
			if (!m.containsKey("releaseDate"))
				m.put("releaseDate", new SimpleDateFormat("yyyy-MM-dd").format(release));
			m.put("releaseYear", new SimpleDateFormat("yyyy").format(release));
			// Picks the list that gains each theatre from shows.json: a releaseDay of -3 or 0
			// gives theatresPlaying, 5 gives theatresOpening, 8 gives theatresComingSoon.
			String key = releaseDay <= 0 ? "theatresPlaying" : releaseDay <= 7 ? "theatresOpening" : "theatresComingSoon";
			for (String k : new String[] { "theatresPlaying", "theatresOpening", "theatresComingSoon" })
				m.put(k, new ArrayList<Object>(list(m.get(k))));
			for (Object e : showEntries)
				if (str(e, "movieId").equals(m.get("movieId")) && !list(m.get(key)).contains(str(e, "theaterId")))
					list(m.get(key)).add(str(e, "theaterId"));
			out.add(m);
		}
		return out;
	}

	/** The theatre with its showtimes, or an empty list for an unknown id. */
	private List<Object> theaterShowtimes(String theaterId) {
		List<Object> out = new ArrayList<Object>();
		// An unknown theatre id gives an empty JSON array, not a 404.
		Map<String, Object> theater = find(theaters, "theaterId", theaterId);
		if (theater == null)
			return out;
		// Groups by the shows.json entry map itself; since shows() is in time order, each group
		// appears in the order of its earliest show, with its times ascending.
		Map<Map<String, Object>, List<Object>> times = new LinkedHashMap<Map<String, Object>, List<Object>>();
		for (Show s : shows()) {
			if (!str(s.entry, "theaterId").equals(theaterId))
				continue;
			if (!times.containsKey(s.entry))
				times.put(s.entry, new ArrayList<Object>());
			// Both the RTS "times" and the "offRts" shows are listed here, including ones earlier
			// today or on past day offsets.
			times.get(s.entry).add(new SimpleDateFormat("yyyy-MM-dd|HH:mm:ss").format(s.time));
		}
		List<Object> showtimes = new ArrayList<Object>();
		for (Map.Entry<Map<String, Object>, List<Object>> t : times.entrySet()) {
			// The movieId of a shows.json entry must exist in movies.json; otherwise movie is null
			// and the request ends in a 500.
			Map<String, Object> movie = find(movies, "movieId", str(t.getKey(), "movieId"));
			Map<String, Object> st = new LinkedHashMap<String, Object>();
			st.put("movieId", movie.get("movieId"));
			// Written as "rtscode" (lower case c) even though the data key is "rtsCode".
			st.put("rtscode", movie.get("rtsCode"));
			st.put("movieTitle", movie.get("title"));
			st.put("times", t.getValue());
			showtimes.add(st);
		}
		// A copy, so that adding showtimes leaves the loaded theatre list unchanged.
		Map<String, Object> t = new LinkedHashMap<String, Object>(theater);
		t.put("showtimes", showtimes);
		out.add(t);
		return out;
	}

	/** Every show of shows.json, in time order; performance id is entry number + yyyyMMddHHmm. */
	private List<Show> shows() {
		List<Show> out = new ArrayList<Show>();
		for (int i = 0; i < showEntries.size(); i++) {
			Map<String, Object> e = map(showEntries.get(i));
			// One show for each day offset crossed with each "HH:mm" time in both "times" and
			// "offRts"; seconds stay 0 from day().
			for (Object d : list(e.get("days")))
				for (String kind : new String[] { "times", "offRts" })
					for (Object t : list(e.get(kind))) {
						Calendar c = day(((BigDecimal) d).intValue());
						c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.toString().split(":")[0]));
						c.set(Calendar.MINUTE, Integer.parseInt(t.toString().split(":")[1]));
						Show s = new Show();
						s.entry = e;
						s.time = c.getTime();
						// The date part always has 12 digits, so the entry number is whatever
						// precedes the last 12: the second entry at 19:30 gives "2" followed by
						// that day's yyyyMMdd and "1930".
						s.id = (i + 1) + new SimpleDateFormat("yyyyMMddHHmm").format(s.time);
						s.onRts = kind.equals("times");
						out.add(s);
					}
		}
		// Collections.sort is stable, so shows at the same instant keep shows.json order.
		Collections.sort(out, new Comparator<Show>() {
			public int compare(Show a, Show b) {
				return a.time.compareTo(b.time);
			}
		});
		return out;
	}

	/**
	 * Local midnight today moved by the offset; Calendar.add carries into the next month or year,
	 * so an offset of 40 still gives a valid date.
	 */
	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	// ---------------------------------------------------------------- RTS

	private synchronized String rts(String rawQuery, String xml) {
		try {
			Map<String, String> q = form(rawQuery);
			String tID = q.get("tID");
			if (xml == null || tID == null || q.get("hash") == null)
				return error("Missing request, tID or hash");
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key text comes from the system property standin.hmacKey, with the literal shown
			// as its default.
			mac.init(new SecretKeySpec(System.getProperty("standin.hmacKey", "YOUR_API_HASH").getBytes("UTF-8"), "HmacSHA1"));
			// The signed text is the raw query up to "&hash=" followed by the XML: for
			// "tID=7&hash=…" it is "tID=7" plus the request. A query that starts with hash has no
			// "&hash=", so substring(0, -1) throws and the answer is "Invalid request".
			byte[] raw = mac.doFinal((rawQuery.substring(0, rawQuery.indexOf("&hash=")) + xml).getBytes("UTF-8"));
			StringBuilder hash = new StringBuilder();
			for (byte b : raw)
				hash.append(String.format("%02x", b));
			if (!hash.toString().equals(q.get("hash")))
				return error("Invalid hash");
			// tID is matched against each theatre's rtsId, not its theaterId.
			if (find(theaters, "rtsId", tID) == null)
				return error("Unknown theatre " + tID);
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			String command = text(req, "Command");
			if (command.equals("ShowTimeXml"))
				return showTimes(tID);
			if (command.equals("SeatChart"))
				return seatChart(tID, text(req, "PerformanceID"));
			if (command.equals("HoldSeats"))
				return holdSeats(tID, req);
			if (command.equals("GiftInformation")) {
				String card = text(req, "GiftCard");
				if (!giftCards.containsKey(card))
					return error("Unknown gift card " + card);
				return "<Response><Packet><GiftCards><GiftCard><Number>" + esc(card) + "</Number><DebitRemain>"
						+ money(giftCards.get(card)) + "</DebitRemain></GiftCard></GiftCards></Packet></Response>";
			}
			// A Buy that contains both PurchaseGift and PurchaseTitle is handled as a gift
			// purchase.
			if (command.equals("Buy") && first(req, "PurchaseGift") != null)
				return buyGift(req);
			if (command.equals("Buy") && first(req, "PurchaseTitle") != null)
				return buyTickets(tID, req);
			return error("Unknown command " + command);
		} catch (Exception e) {
			return error("Invalid request: " + e);
		}
	}

	/**
	 * The ticket catalogue is the same for every theatre; films are grouped by rtsCode in the
	 * order of their first show, and only the theatre's RTS shows are listed, earlier ones of
	 * today included.
	 */
	private String showTimes(String tID) {
		StringBuilder x = new StringBuilder("<Response><Packet><Tickets>");
		for (Object t : list(rts.get("tickets"))) {
			x.append("<Ticket>");
			for (String k : new String[] { "Code", "Name", "Price", "Tax", "HideOnInternet" })
				x.append('<').append(k).append('>').append(esc(str(t, k))).append("</").append(k).append('>');
			x.append("</Ticket>");
		}
		x.append("</Tickets><Films>");
		Map<String, StringBuilder> films = new LinkedHashMap<String, StringBuilder>();
		for (Show s : shows()) {
			if (!s.onRts || !rtsId(s).equals(tID))
				continue;
			Map<String, Object> movie = find(movies, "movieId", str(s.entry, "movieId"));
			String code = str(movie, "rtsCode");
			if (!films.containsKey(code))
				films.put(code, new StringBuilder("<Film><Title>" + esc(str(movie, "title")) + "</Title><FilmCode>" + esc(code) + "</FilmCode><Shows>"));
			StringBuilder f = films.get(code).append("<Show><DT>").append(new SimpleDateFormat("yyyyMMddHHmm").format(s.time))
					.append("</DT><Aud>").append(esc(str(s.entry, "aud"))).append("</Aud><ID>").append(s.id).append("</ID><TIs>");
			for (Object c : list(s.entry.get("tickets")))
				f.append("<C>").append(esc(c.toString())).append("</C>");
			// Info4 is 1 for reserved-seating shows, the only ones that SeatChart and HoldSeats
			// accept.
			f.append("</TIs><Info4>").append(reserved(s) ? 1 : 0).append("</Info4></Show>");
		}
		for (StringBuilder f : films.values())
			x.append(f).append("</Shows></Film>");
		return x.append("</Films></Packet></Response>").toString();
	}

	/** The layout's seats by "row/col" (status 0 free, 1 sold, 2 held) with their row and seat names. */
	private Map<String, String[]> layout(Show s) {
		Map<String, String[]> out = new LinkedHashMap<String, String[]>();
		List<Object> rows = list(map(rts.get("layouts")).get(str(s.entry, "layout")));
		char rowDes = 'A';
		for (int r = 0; r < rows.size(); r++) {
			String row = rows.get(r).toString();
			int seat = 0;
			for (int c = 0; c < row.length(); c++) {
				if (row.charAt(c) == '.')
					continue;
				String state = seats.get(s.id + "/" + r + "/" + c);
				// A fixed 'x' or a sale gives 1, any hold ("H" + transaction) 2, otherwise 0.
				int status = row.charAt(c) == 'x' || "S".equals(state) ? 1 : state != null ? 2 : 0;
				out.put(r + "/" + c, new String[] { String.valueOf(r), String.valueOf(c), String.valueOf(rowDes), String.valueOf(++seat), String.valueOf(status) });
			}
			if (seat > 0)
				rowDes++;
		}
		return out;
	}

	private String seatChart(String tID, String performance) {
		// Unknown performances, off-RTS shows and shows without reserved seating all get the same
		// error.
		Show s = performance(tID, performance);
		if (s == null || !reserved(s))
			return error("No reserved seating performance " + performance);
		StringBuilder x = new StringBuilder("<Response><Packet><Layout><Seats>");
		for (String[] seat : layout(s).values())
			x.append("<Seat><RowNum>").append(seat[0]).append("</RowNum><ColNum>").append(seat[1]).append("</ColNum><RowDes>")
					.append(seat[2]).append("</RowDes><ColDes>").append(seat[3]).append("</ColDes><Status>").append(seat[4]).append("</Status></Seat>");
		return x.append("</Seats></Layout></Packet></Response>").toString();
	}

	private String holdSeats(String tID, Element req) {
		Show s = performance(tID, text(req, "PerformanceID"));
		if (s == null || !reserved(s))
			return error("No reserved seating performance " + text(req, "PerformanceID"));
		Map<String, String[]> layout = layout(s);
		NodeList wanted = req.getElementsByTagName("Seat");
		if (wanted.getLength() == 0)
			return error("No seats to hold");
		// Every requested seat is checked before any is written, so one taken or unknown seat
		// means nothing is held; the layout is built once before the loop, so a seat named twice
		// passes and is held once.
		for (int i = 0; i < wanted.getLength(); i++) {
			String[] seat = layout.get(text((Element) wanted.item(i), "Row") + "/" + text((Element) wanted.item(i), "Col"));
			if (seat == null || !seat[4].equals("0"))
				return error("Seat " + (seat == null ? "does not exist" : seat[2] + seat[3] + " is not available"));
		}
		// One transaction id covers every seat in this request; nothing in this class frees a
		// hold, it only becomes "S" when bought.
		int transaction = nextTransaction++;
		for (int i = 0; i < wanted.getLength(); i++)
			seats.put(s.id + "/" + text((Element) wanted.item(i), "Row") + "/" + text((Element) wanted.item(i), "Col"), "H" + transaction);
		return "<Response><Packet><TransactionID>" + transaction + "</TransactionID></Packet></Response>";
	}

	private String buyTickets(String tID, Element req) {
		String performance = text(req, "PerformanceID");
		Show s = performance(tID, performance);
		if (s == null)
			return error("Unknown performance " + performance);
		// Compared with the current time, so a show that RTS still lists today is refused once its
		// start has passed.
		if (s.time.before(new Date()))
			return error("The performance has already started");
		Map<String, String[]> layout = reserved(s) ? layout(s) : null;
		BigDecimal sum = BigDecimal.ZERO;
		int count = 0;
		List<String> seatKeys = new ArrayList<String>();
		NodeList tickets = req.getElementsByTagName("Ticket");
		for (int i = 0; i < tickets.getLength(); i++) {
			Element t = (Element) tickets.item(i);
			String code = text(t, "TypeCode");
			// A non-numeric Amount throws, and rts answers "Invalid request".
			int amount = Integer.parseInt(text(t, "Amount"));
			if (!list(s.entry.get("tickets")).contains(code) || amount <= 0)
				return error("Ticket type " + code + " is not sold for this show");
			sum = sum.add(new BigDecimal(str(find(list(rts.get("tickets")), "Code", code), "Price")).multiply(new BigDecimal(amount)));
			count += amount;
			if (reserved(s)) {
				String[] seat = layout.get(text(t, "Row") + "/" + text(t, "Col"));
				String key = s.id + "/" + text(t, "Row") + "/" + text(t, "Col");
				// The seat must be held under exactly this transaction, so sold seats, seats held
				// by another transaction and a seat named twice in the order all fail.
				if (seat == null || !("H" + text(t, "HoldSeatTransactionID")).equals(seats.get(key)) || seatKeys.contains(key))
					return error("Seat " + (seat == null ? "" : seat[2] + seat[3] + " ") + "is not held under this transaction");
				seatKeys.add(key);
			}
		}
		if (count == 0 || (reserved(s) && seatKeys.size() != count))
			return error("Every ticket needs one held seat");
		// A missing TicketFee is "", which BigDecimal rejects, ending in "Invalid request".
		BigDecimal fee = new BigDecimal(text(req, "TicketFee"));
		BigDecimal surcharge = new BigDecimal(str(find(theaters, "theaterId", str(s.entry, "theaterId")), "onlineTicketingSurcharge"));
		// The fee must be the theatre's surcharge times the ticket count: with a 1.25 surcharge
		// and 3 tickets, 3.75 and 3.754 pass, 3.76 fails.
		if (fee.subtract(surcharge.multiply(new BigDecimal(count))).abs().compareTo(HALF_CENT) > 0)
			return error("Ticket fee does not match");
		// The charge must be the ticket prices plus the fee: two tickets at 10.50 and a 2.50 fee
		// need 23.50, within half a cent.
		if (new BigDecimal(text(req, "ChargeAmount")).subtract(sum.add(fee)).abs().compareTo(HALF_CENT) > 0)
			return error("Charge amount does not match the order");
		// Only the presence of a payment card number is checked, taken from the first Number
		// element at any depth.
		if (text(req, "Number").isEmpty())
			return error("No payment card");
		// Seats become sold only after every check has passed, so a refused order leaves its holds
		// as they were.
		for (String key : seatKeys)
			seats.put(key, "S");
		int transaction = nextTransaction++;
		// The bar code is the RTS theatre id followed by the transaction padded to 8 digits: tID
		// "7" and 5003 give "700005003".
		return "<Response><Packet><TransactionID>" + transaction + "</TransactionID><BarCodeData>"
				+ tID + String.format("%08d", transaction) + "</BarCodeData></Packet></Response>";
	}

	private String buyGift(Element req) {
		String card = text(req, "GiftCard");
		BigDecimal amount = new BigDecimal(text(req, "Amount"));
		if (!giftCards.containsKey(card))
			return error("Unknown gift card " + card);
		// compareTo ignores scale, so a charge of 25.00 matches an amount of 25; unlike ticket
		// purchases there is no half-cent tolerance.
		if (amount.signum() <= 0 || new BigDecimal(text(req, "ChargeAmount")).compareTo(amount) != 0)
			return error("Charge amount does not match the gift amount");
		if (text(req, "Number").isEmpty())
			return error("No payment card");
		giftCards.put(card, giftCards.get(card).add(amount));
		return "<Response><Packet><TransactionID>" + nextTransaction++ + "</TransactionID><DebitRemain>"
				+ money(giftCards.get(card)) + "</DebitRemain></Packet></Response>";
	}

	/** The show RTS lists under this id for the theatre, or null. */
	private Show performance(String tID, String performance) {
		for (Show s : shows())
			if (s.onRts && s.id.equals(performance) && rtsId(s).equals(tID))
				return s;
		return null;
	}

	private String rtsId(Show s) {
		return str(find(theaters, "theaterId", str(s.entry, "theaterId")), "rtsId");
	}

	private static boolean reserved(Show s) {
		// Only a JSON true counts; a missing key or the string "true" means open seating.
		return Boolean.TRUE.equals(s.entry.get("reserved"));
	}

	private static String error(String text) {
		return "<Response><ErrorText>" + esc(text) + "</ErrorText></Response>";
	}

	private static String money(BigDecimal v) {
		// Two decimals rounded half up: 12.345 gives "12.35", 5 gives "5.00".
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static Element first(Element e, String tag) {
		// The first element with that tag at any depth below e, or null when there is none.
		return (Element) e.getElementsByTagName(tag).item(0);
	}

	private static String text(Element e, String tag) {
		Element f = first(e, tag);
		// Missing elements read as "", which lets callers test with isEmpty or compare without a
		// null check.
		return f == null ? "" : f.getTextContent().trim();
	}

	private static String esc(String s) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// quotes are left alone, which is enough for element text.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- forms and map

	private void formPost(HttpExchange ex, String name, String... required) throws Exception {
		Map<String, String> f = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
		// The 400 names the first required field that is missing or blank; both callers list
		// theaterId first, so the theatre check below never sees a null id.
		for (String k : required)
			if (f.get(k) == null || f.get(k).trim().isEmpty()) {
				send(ex, 400, "text/plain", "Missing " + k);
				return;
			}
		if (find(theaters, "theaterId", f.get("theaterId")) == null) {
			send(ex, 400, "text/plain", "Unknown theatre");
			return;
		}
		synchronized (this) {
			if (!received.containsKey(name))
				received.put(name, new ArrayList<Map<String, String>>());
			// The whole decoded form is stored, including fields that are not required.
			received.get(name).add(f);
		}
		send(ex, 200, "application/json", "{\"success\":true}");
	}

	/** A plain map picture of the asked size ("WxH") with a marker in its middle. */
	private void staticMap(HttpExchange ex, String size) throws Exception {
		String[] wh = size == null ? new String[0] : size.split("x");
		// Each side must be 1 to 4 digits before parsing, so text or overlong numbers give 0 and
		// fall into the 400 below: "300x200" passes, "640x0" and "9999x10" fail.
		int w = wh.length == 2 && wh[0].matches("\\d{1,4}") ? Integer.parseInt(wh[0]) : 0;
		int h = wh.length == 2 && wh[1].matches("\\d{1,4}") ? Integer.parseInt(wh[1]) : 0;
		if (w < 1 || h < 1 || w > 2048 || h > 2048) {
			send(ex, 400, "text/plain", "Bad size");
			return;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(222, 228, 210));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(200, 30, 30));
		// A 12-pixel marker centred on the picture.
		g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	// ---------------------------------------------------------------- plumbing

	private void sendJson(HttpExchange ex, String base, Object value) throws Exception {
		StringBuilder b = new StringBuilder();
		write(b, value);
		send(ex, 200, "application/json", b.toString().replace("{host}", base));
	}

	private static void send(HttpExchange ex, int code, String type, String body) {
		try {
			// Failures are swallowed, so the 500 path in the constructor's handler cannot throw
			// again.
			send(ex, code, type, body.getBytes("UTF-8"));
		} catch (Exception e) {
			// The client has gone; nothing to answer.
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is fixed before the body is written; HttpServer reads a length of 0 as a
		// chunked reply, which closing the exchange ends.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * Each pair splits at its first '=' so values may hold '='; a name without '=' maps to "",
	 * empty pairs are skipped, later duplicates overwrite earlier ones, '+' decodes to a space and
	 * null gives an empty map.
	 */
	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&"))
				if (pair.length() > 0)
					out.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"),
							pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], "UTF-8") : "");
		return out;
	}

	private static Map<String, Object> find(List<Object> items, String key, String value) {
		// Values are compared by their string form, so a numeric id in the data matches its text;
		// a null value never matches.
		for (Object o : items)
			if (str(o, key).equals(value))
				return map(o);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		// A null gives a new list that is not stored back anywhere, so additions to it are lost.
		return o == null ? new ArrayList<Object>() : (List<Object>) o;
	}

	private static String str(Object o, String key) {
		Object v = map(o).get(key);
		// A missing key or JSON null reads as "".
		return v == null ? "" : v.toString();
	}

	/** Reads JSON into LinkedHashMap, ArrayList, String, BigDecimal, Boolean and null. */
	private static Object json(String s) {
		// Recursive descent with one shared cursor, p[0], which every nested call moves forward.
		return value(s, new int[1]);
	}

	private static Object value(String s, int[] p) {
		while (Character.isWhitespace(s.charAt(p[0])))
			p[0]++;
		char c = s.charAt(p[0]);
		// Objects and arrays share one loop; both containers are made and only the matching one is
		// returned.
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Object> l = new ArrayList<Object>();
			p[0]++;
			while (Character.isWhitespace(s.charAt(p[0])))
				p[0]++;
			if (s.charAt(p[0]) == (c == '{' ? '}' : ']')) {
				p[0]++;
			} else {
				do {
					if (c == '{') {
						String k = (String) value(s, p);
						// Skips past the next ':' after the key, whatever whitespace lies before
						// it.
						while (s.charAt(p[0]++) != ':')
							;
						m.put(k, value(s, p));
					} else {
						l.add(value(s, p));
					}
					while (Character.isWhitespace(s.charAt(p[0])))
						p[0]++;
				} while (s.charAt(p[0]++) == ',');
			}
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (p[0]++; (c = s.charAt(p[0]++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(p[0]++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
						p[0] += 4;
					} else if (c == 'n') {
						c = '\n';
					} else if (c == 't') {
						c = '\t';
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		int start = p[0];
		while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0)
			p[0]++;
		String t = s.substring(start, p[0]);
		// Numbers become BigDecimal, which keeps their exact digits ("9.50" stays "9.50") and is
		// why movies() and shows() cast to it.
		return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null : new BigDecimal(t);
	}

	private static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<String, Object> e : map(o).entrySet()) {
				b.append(sep);
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			// An empty map never had "{" written, so "{}" is appended as a whole.
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof List) {
			String sep = "[";
			for (Object v : list(o)) {
				b.append(sep);
				write(b, v);
				sep = ",";
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray())
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			b.append('"');
		} else if (o instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+3 is written as 1000.
			b.append(((BigDecimal) o).toPlainString());
		} else {
			// Booleans and null are written as true, false and null.
			b.append(o);
		}
	}
}
