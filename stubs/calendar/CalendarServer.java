/*
 * Stand-in for the outside prayer-times calendar service, which this machine can't reach. It serves
 * GET /v1/calendar on a loopback port and answers what MainActivity.loadCachedOrFetch asks: every
 * day of the asked month at the asked coordinates, with the times worked out by the adhan library.
 * Used by the tests and by the README's start command.
 */
package calendar;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CalendarServer {
  private final HttpServer server;

  private CalendarServer(HttpServer server) {
    this.server = server;
  }

  /** Starts the stand-in on a free loopback port. */
  public static CalendarServer start() throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", CalendarServer::handle);
    server.start();
    return new CalendarServer(server);
  }

  /** The address to store as the app's api_url setting. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/calendar";
  }

  public void stop() {
    server.stop(0);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String body;
    if (!exchange.getRequestURI().getPath().equals("/v1/calendar")) {
      status = 404;
      body = "{\"code\":404,\"status\":\"Not Found\",\"data\":\"Unknown path\"}";
    } else {
      try {
        body = month(query(exchange.getRequestURI().getRawQuery()));
      } catch (RuntimeException e) {
        status = 400;
        body = "{\"code\":400,\"status\":\"Bad Request\",\"data\":\"Bad or missing parameter\"}";
      }
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> params = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(pair.substring(0, eq),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  /** The whole month as the service answers it; throws on a missing or bad parameter. */
  private static String month(Map<String, String> params) {
    Coordinates where = new Coordinates(Double.parseDouble(params.get("latitude")),
        Double.parseDouble(params.get("longitude")));
    int month = Integer.parseInt(params.get("month"));
    int year = Integer.parseInt(params.get("year"));
    // methodSettings: Fajr angle, minutes from sunset to Maghrib, Isha angle
    String[] settings = params.get("methodSettings").split(",");
    CalculationParameters calc = new CalculationParameters(
        Double.parseDouble(settings[0]), Double.parseDouble(settings[2]));
    calc.madhab = Madhab.SHAFI;
    calc.adjustments.maghrib = (int) Math.round(Double.parseDouble(settings[1]));

    // Both the clock and the (z) suffix use the JVM's default time zone, whatever the coordinates.
    // The real service gives each place's times in that place's own zone unless asked for another.
    SimpleDateFormat clock = new SimpleDateFormat("HH:mm (z)");
    StringBuilder days = new StringBuilder();
    LocalDate first = LocalDate.of(year, month, 1);
    for (LocalDate day = first; day.getMonthValue() == month; day = day.plusDays(1)) {
      PrayerTimes times = new PrayerTimes(where,
          new DateComponents(year, month, day.getDayOfMonth()), calc);
      HijrahDate hijri = HijrahDate.from(day);
      if (days.length() > 0) {
        days.append(',');
      }
      days.append("{\"timings\":{")
          .append(timing("Fajr", times.fajr, clock)).append(',')
          .append(timing("Sunrise", times.sunrise, clock)).append(',')
          .append(timing("Dhuhr", times.dhuhr, clock)).append(',')
          .append(timing("Asr", times.asr, clock)).append(',')
          .append(timing("Maghrib", times.maghrib, clock)).append(',')
          .append(timing("Isha", times.isha, clock))
          .append("},\"date\":{\"gregorian\":{\"date\":\"")
          .append(String.format("%02d-%02d-%04d", day.getDayOfMonth(), month, year))
          .append("\"},\"hijri\":{\"day\":\"")
          .append(String.format("%02d", hijri.get(ChronoField.DAY_OF_MONTH)))
          .append("\",\"month\":{\"number\":").append(hijri.get(ChronoField.MONTH_OF_YEAR))
          .append("},\"year\":\"").append(hijri.get(ChronoField.YEAR)).append("\"}}}");
    }
    return "{\"code\":200,\"status\":\"OK\",\"data\":[" + days + "]}";
  }

  private static String timing(String name, Date time, SimpleDateFormat clock) {
    return "\"" + name + "\":\"" + clock.format(time) + "\"";
  }
}
