package com.lorrino.android.regencytheatres.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataRtsFilm;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;
import com.lorrino.android.regencytheatres.models.DataRtsShow;
import com.lorrino.android.regencytheatres.models.DataRtsTicket;
import com.lorrino.android.regencytheatres.models.DataSeatingChart;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * LibHttp
 * <br/><br/>
 * <p/>
 * Thread class used for getting data from backend and performing transactions that involve 3rd parties
 */
@SuppressLint("SimpleDateFormat")
public class LibHttp extends Thread {
    private HttpPost htttpPost;
    private HttpGet htttpGet;
    private DefaultHttpClient hc;
    private Exception exception;
    private String url;
    private int command;
    private List<NameValuePair> postParams;
    private Handler hCallee;
    private Context context;

    // Special mode utilized for special cases
    private boolean isSpecialStart = false;

    ArrayList<Object> toReturn;

    /**
     * Constructor
     *
     * @param context The application context
     * @param h       The handler source that will be notified of completed processing
     */
    public LibHttp(Context context, Handler h) {
        this.hCallee = h;
        this.context = context;
    }

    /**
     * Gets the objects returned by this thread. Data was passed as reference
     *
     * @return Objects to return of ArrayList type
     */
    public ArrayList<Object> getReturn() {
        return toReturn;
    }

    /**
     * Gets last exception caused while executing this thread
     *
     * @return Exception encountered during thread execution
     */
    public Exception getException() {
        return exception;
    }

    @Override
    public void run() {
        String jsonRes;
        JSONArray root;
        ArrayList<ArrayList<DataMovie>> objReturnDataMovie;
        ArrayList<DataTheater> objReturnDataTheater;
        InputStream istmp;

        // Depending on command, perform an operation
        switch (this.command) {
            // Get movies
            case AppConstants.HTTP_REQ_JSON_MOVIES:
                // Create a connect to server REST interface, and wait for JSON data
                try {
                    jsonRes = getJSONResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create a JSON array object from response
                try {
                    root = new JSONArray(jsonRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_process_error)).sendToTarget();
                    break;
                }

                // Now create the movie objects from JSON object
                objReturnDataMovie = new ArrayList<ArrayList<DataMovie>>();
                try {
                    objReturnDataMovie.addAll(this.processJsonMovies(root));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_process_error)).sendToTarget();
                    break;
                }

                // Send result back
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_JSON_MOVIES, 1, -1, objReturnDataMovie).sendToTarget();
                }
                break;

            // Get theaters
            case AppConstants.HTTP_REQ_JSON_THEATERS:
                // Create a connect to server REST interface, and wait for JSON data
                try {
                    jsonRes = getJSONResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create a JSON array object from response
                try {
                    root = new JSONArray(jsonRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_process_error)).sendToTarget();
                    break;
                }

                // Now create the theater objects from JSON object
                objReturnDataTheater = new ArrayList<DataTheater>();
                try {
                    objReturnDataTheater.addAll(this.processJsonTheaters(root));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_process_error)).sendToTarget();
                    break;
                }

                // Send result back
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_JSON_THEATERS, 1, -1, objReturnDataTheater).sendToTarget();
                }
                break;

            // Get theater show times
            case AppConstants.HTTP_REQ_JSON_THEATER_SHOWTIME:
                // Create a connect to server REST interface, and wait for JSON data
                try {
                    jsonRes = getJSONResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create a JSON array object from response
                try {
                    root = new JSONArray(jsonRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_process_error)).sendToTarget();
                    break;
                }

                // Now create the theater and showtime objects from JSON object
                toReturn = new ArrayList<Object>();
                try {
                    toReturn.addAll(this.processJsonTheaterShowtimes(root));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Send result back
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_JSON_THEATER_SHOWTIME, 1, -1, toReturn).sendToTarget();
                }
                break;

            // Get RTS information for theater purchases
            case AppConstants.HTTP_REQ_RTS_PERFORMANCE_SCHEDULE:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    break;
                }

                // Return results
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_PERFORMANCE_SCHEDULE, 1, -1, toReturn).sendToTarget();
                }
                break;

            // Make a purchase on RTS backend
            case AppConstants.HTTP_REQ_RTS_PURCHASE:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    exception = e;
                    break;
                }

                // Return results of processing
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_PURCHASE, 1, -1, toReturn).sendToTarget();
                }
                break;

            // Get seat chart of a performance
            case AppConstants.HTTP_REQ_RTS_SEATING_CHART:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    break;
                }

                // Return results
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_SEATING_CHART, 1, -1, toReturn).sendToTarget();
                }
                break;

            // Get balance of a gift card receipt
            case AppConstants.HTTP_REQ_RTS_GIFTCARD_BALANCE:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    break;
                }

                // Return results of processing
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_GIFTCARD_BALANCE, 1, -1, toReturn).sendToTarget();
                }
                break;

            // Add funds to gift card
            case AppConstants.HTTP_REQ_RTS_GIFTCARD_ADDFUND:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    break;
                }

                // Return results of processing
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_GIFTCARD_ADDFUND, 1, -1, toReturn).sendToTarget();
                }
                break;

            // Subscribe to newsletter
            case AppConstants.HTTP_REQ_JSON_NEWSLETTER:
                // Create a connect to server REST interface, and wait for JSON data
                try {
                    getJSONResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }
                break;

            // Submit theater feedback
            case AppConstants.HTTP_REQ_JSON_FEEDBACK:
                // Create a connect to server REST interface, and wait for JSON data
                try {
                    getJSONResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }
                break;

            // Hold seats on RTS server
            case AppConstants.HTTP_REQ_RTS_SEAT_HOLD:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    break;
                }

                // Return results
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_SEAT_HOLD, 1, -1, toReturn).sendToTarget();
                }
                break;
            case AppConstants.HTTP_REQ_RTS_SEAT_RELEASE:
                // Obtain a new input stream from URL
                toReturn = new ArrayList<Object>();
                try {
                    istmp = getInStreamForXML();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, context.getString(R.string.err_msg_no_service)).sendToTarget();
                    break;
                }

                // Create the data object from XML
                try {
                    toReturn.addAll(this.parseXMLResponse(istmp));
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    if (hCallee != null)
                        hCallee.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, 1, -1, e.getMessage()).sendToTarget();
                    break;
                }

                // Return results of processing
                if (hCallee != null) {
                    hCallee.obtainMessage(AppConstants.HTTP_REQ_RTS_SEAT_RELEASE, 1, -1, toReturn).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates back-end showtime objects from JSON array response, will also update theater list for each showtime
     *
     * @param jsonArray JSON array to process
     * @return Object in ArrayList format, first object is ArrayList<DataTheater> and second is ArrayList<DataShowTime>
     * @throws Exception Thrown if JSON is invalid
     */
    private ArrayList<Object> processJsonTheaterShowtimes(JSONArray jsonArray) throws Exception {
        JSONObject jsonTheater, jsonShowtime;
        JSONArray jsonArrayShowtimes, jsonArrayTime;

        ArrayList<Object> out = new ArrayList<Object>();

        ArrayList<DataTheater> dtDataTheaters = new ArrayList<DataTheater>();
        ArrayList<DataShowTime> dstDataShowTimes = new ArrayList<DataShowTime>();

        out.add(dtDataTheaters);
        out.add(dstDataShowTimes);

        for (int i = 0, length = jsonArray.length(); i < length; i++) {

            // Extract the theater data from JSON object
            jsonTheater = jsonArray.getJSONObject(i);

            String theaterId = "";
            String movieId = "";
            String rtsTheaterId = "";
            String rtsMovieId = "";
            String movieName = "";
            SimpleDateFormat sdfDateParser = new SimpleDateFormat("yyyy-MM-dd|HH:mm:ss");

            // For each theater create a theater object and add to list
            dtDataTheaters.add(this.craeteDataTheaterFromJson(jsonTheater));

            if (jsonTheater.has("theaterId") && !(jsonTheater.get("theaterId").toString().equalsIgnoreCase("null")))
                theaterId = jsonTheater.getString("theaterId");

            if (jsonTheater.has("rtsId") && !(jsonTheater.get("rtsId").toString().equalsIgnoreCase("null")))
                rtsTheaterId = jsonTheater.getString("rtsId");
            if (jsonTheater.has("showtimes") && !(jsonTheater.get("showtimes").toString().equalsIgnoreCase("null"))) {
                if (jsonTheater.get("showtimes") instanceof JSONArray) {
                    jsonArrayShowtimes = jsonTheater.getJSONArray("showtimes");
                    // For each movie (movie = one grouping of showtimes for a movie) extract movie and showtimes
                    for (int j = 0, lengthj = jsonArrayShowtimes.length(); j < lengthj; j++) {
                        jsonShowtime = jsonArrayShowtimes.getJSONObject(j);

                        // Get movie ids from showtime
                        if (jsonShowtime.has("movieId") && !(jsonShowtime.get("movieId").toString().equalsIgnoreCase("null")))
                            movieId = jsonShowtime.getString("movieId");
                        if (jsonShowtime.has("rtscode") && !(jsonShowtime.get("rtscode").toString().equalsIgnoreCase("null")))
                            rtsMovieId = jsonShowtime.getString("rtscode");
                        if (jsonShowtime.has("movieTitle") && !(jsonShowtime.get("movieTitle").toString().equalsIgnoreCase("null")))
                            movieName = jsonShowtime.getString("movieTitle");

                        // Extract each show as a String, will need to parse later
                        if (jsonShowtime.has("times") && !(jsonShowtime.get("times").toString().equalsIgnoreCase("null"))) {
                            if (jsonShowtime.get("times") instanceof JSONArray) {
                                jsonArrayTime = jsonShowtime.getJSONArray("times");

                                // For each time (each type of show per movie sold) create a showtime object based on the date/times sold
                                for (int k = 0, lengthk = jsonArrayTime.length(); k < lengthk; k++) {
                                    if (!(jsonArrayTime.get(k).toString().equalsIgnoreCase("null"))) {
                                        String strTmp = jsonArrayTime.get(k).toString();
                                        String time = strTmp.substring(0, 19);

                                        // Create Showtime object
                                        DataShowTime dstDataShowTime = new DataShowTime();
                                        dstDataShowTime.setTheaterId(theaterId);
                                        dstDataShowTime.setRtsTheaterId(rtsTheaterId);
                                        dstDataShowTime.setMovieId(movieId);
                                        dstDataShowTime.setRtsMovieId(rtsMovieId);
                                        dstDataShowTime.setMovieName(movieName);
                                        try {
                                            dstDataShowTime.setShowTime(sdfDateParser.parse(time).getTime());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // If parsing fails the showtime is still added, without a time
                                        }
                                        dstDataShowTimes.add(dstDataShowTime);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return out;
    }

    /**
     * Creates back-end theater objects from JSON array response
     *
     * @param jsonArray JSON array to process
     * @return ArrayList of theater objects
     * @throws Exception Thrown if JSON is invalid
     */
    private ArrayList<DataTheater> processJsonTheaters(JSONArray jsonArray) throws Exception {
        JSONObject jsonTheater;

        ArrayList<DataTheater> out = new ArrayList<DataTheater>();

        for (int i = 0, length = jsonArray.length(); i < length; i++) {

            // Extract the theater data from JSON object
            jsonTheater = jsonArray.getJSONObject(i);

            // For each theater create a theater object and add to list
            out.add(this.craeteDataTheaterFromJson(jsonTheater));
        }

        return out;
    }

    /**
     * Generic creation of DataTheater object from JSON object
     *
     * @param jsonTheater JSONObject theater to convert
     * @return DataTheater object of theater
     * @throws Exception Thrown if JSON is invalid
     */
    private DataTheater craeteDataTheaterFromJson(JSONObject jsonTheater) throws Exception {
        JSONArray jsonArrayImages, jsonArrayAmenities, jsonArrayPrices;
        DataTheater dtDataTheater = new DataTheater();

        if (jsonTheater.has("theaterId") && !(jsonTheater.get("theaterId").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setTheaterId(jsonTheater.getString("theaterId"));
        }

        if (jsonTheater.has("rtsId") && !(jsonTheater.get("rtsId").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setRtsId(jsonTheater.getString("rtsId"));
        }

        if (jsonTheater.has("theaterName") && !(jsonTheater.get("theaterName").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setTheaterName(jsonTheater.getString("theaterName"));
        }

        if (jsonTheater.has("locationLat") && !(jsonTheater.get("locationLat").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setLocationLat(jsonTheater.getString("locationLat"));
        }

        if (jsonTheater.has("locationLong") && !(jsonTheater.get("locationLong").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setLocationLong(jsonTheater.getString("locationLong"));
        }

        if (jsonTheater.has("address") && !(jsonTheater.get("address").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setAddress(jsonTheater.getString("address"));
        }

        if (jsonTheater.has("boxOfficeTel") && !(jsonTheater.get("boxOfficeTel").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setBoxOfficeTel(jsonTheater.getString("boxOfficeTel"));
        }

        if (jsonTheater.has("vanityPhone") && !(jsonTheater.get("vanityPhone").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setVanityPhone(jsonTheater.getString("vanityPhone"));
        }

        if (jsonTheater.has("mobileIcon") && !(jsonTheater.get("mobileIcon").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setMobileIcon(jsonTheater.getString("mobileIcon"));
        }

        if (jsonTheater.has("onlineTicketingSurcharge") && !(jsonTheater.get("onlineTicketingSurcharge").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setOnlineTicketingSurcharge(jsonTheater.getString("onlineTicketingSurcharge"));
        }

        if (jsonTheater.has("facebookUrl") && !(jsonTheater.get("facebookUrl").toString().equalsIgnoreCase("null"))) {
            dtDataTheater.setFacebookUrl(jsonTheater.getString("facebookUrl"));
        }

        if (jsonTheater.has("photos") && !(jsonTheater.get("photos").toString().equalsIgnoreCase("null"))) {
            if (jsonTheater.getJSONArray("photos").length() > 0) {
                // Add theater photos
                jsonArrayImages = jsonTheater.getJSONArray("photos");
                for (int j = 0, lengthj = jsonArrayImages.length(); j < lengthj; j++) {
                    if (!(jsonArrayImages.get(j).toString().equalsIgnoreCase("null")))
                        dtDataTheater.getPhotos().add(jsonArrayImages.get(j).toString());
                }
            }
        }

        if (jsonTheater.has("prices") && !(jsonTheater.get("prices").toString().equalsIgnoreCase("null"))) {
            if (jsonTheater.getJSONArray("prices").length() > 0) {
                // Add theater prices
                jsonArrayPrices = jsonTheater.getJSONArray("prices");
                for (int j = 0, lengthj = jsonArrayPrices.length(); j < lengthj; j++) {
                    if (!(jsonArrayPrices.get(j).toString().equalsIgnoreCase("null")))
                        dtDataTheater.getPrices().add(jsonArrayPrices.get(j).toString());
                }
            }
        }

        if (jsonTheater.has("amentities") && !(jsonTheater.get("amentities").toString().equalsIgnoreCase("null"))) {
            if (jsonTheater.getJSONArray("amentities").length() > 0) {
                // Add theater amenities, separated by "~"
                jsonArrayAmenities = jsonTheater.getJSONArray("amentities");
                for (int j = 0, lengthj = jsonArrayAmenities.length(); j < lengthj; j++) {
                    if (!(jsonArrayAmenities.get(j).toString().equalsIgnoreCase("null")))
                        dtDataTheater.setAmenities(dtDataTheater.getAmenities() + "~" + jsonArrayAmenities.get(j).toString());
                }
            }
        }

        return dtDataTheater;
    }

    /**
     * Creates back-end movies objects from JSON array response
     *
     * @param jsonArray Array with JSON data
     * @return Returns ArrayList of objects
     * @throws Exception Thrown if JSON is invalid
     */
    private ArrayList<ArrayList<DataMovie>> processJsonMovies(JSONArray jsonArray) throws Exception {
        JSONObject jsonMovie;
        JSONArray jsonArrayImages, jsonArrayPlaying, jsonArrayOpening, jsonArrayComing;

        ArrayList<ArrayList<DataMovie>> out = new ArrayList<ArrayList<DataMovie>>();

        ArrayList<DataMovie> dmDataMoviesPlaying = new ArrayList<DataMovie>();
        ArrayList<DataMovie> dmDataMoviesOpening = new ArrayList<DataMovie>();
        ArrayList<DataMovie> dmDataMoviesComing = new ArrayList<DataMovie>();

        out.add(dmDataMoviesPlaying);
        out.add(dmDataMoviesOpening);
        out.add(dmDataMoviesComing);

        for (int i = 0, length = jsonArray.length(); i < length; i++) {

            // Extract the movie data from JSON object
            jsonMovie = jsonArray.getJSONObject(i);
            DataMovie dmDataMovie = new DataMovie();

            if (jsonMovie.has("movieId") && !(jsonMovie.get("movieId").toString().equalsIgnoreCase("null")))
                dmDataMovie.setMovieId(jsonMovie.getString("movieId"));
            if (jsonMovie.has("distributorId") && !(jsonMovie.get("distributorId").toString().equalsIgnoreCase("null")))
                dmDataMovie.setDistributorId(jsonMovie.getString("distributorId"));
            if (jsonMovie.has("title") && !(jsonMovie.get("title").toString().equalsIgnoreCase("null")))
                dmDataMovie.setTitle(jsonMovie.getString("title"));
            if (jsonMovie.has("alphaTitle") && !(jsonMovie.get("alphaTitle").toString().equalsIgnoreCase("null")))
                dmDataMovie.setAlphaTitle(jsonMovie.getString("alphaTitle"));
            if (jsonMovie.has("altTitle") && !(jsonMovie.get("altTitle").toString().equalsIgnoreCase("null")))
                dmDataMovie.setAltTitle(jsonMovie.getString("altTitle"));
            if (jsonMovie.has("language") && !(jsonMovie.get("language").toString().equalsIgnoreCase("null")))
                dmDataMovie.setLanguage(jsonMovie.getString("language"));
            if (jsonMovie.has("foreignLang") && !(jsonMovie.get("foreignLang").toString().equalsIgnoreCase("null")))
                dmDataMovie.setForeignLang(jsonMovie.getString("foreignLang"));
            if (jsonMovie.has("synopsis") && !(jsonMovie.get("synopsis").toString().equalsIgnoreCase("null")))
                dmDataMovie.setSynopsis(jsonMovie.getString("synopsis"));
            if (jsonMovie.has("logLine") && !(jsonMovie.get("logLine").toString().equalsIgnoreCase("null")))
                dmDataMovie.setLogLine(jsonMovie.getString("logLine"));
            if (jsonMovie.has("trailerPath") && !(jsonMovie.get("trailerPath").toString().equalsIgnoreCase("null")))
                dmDataMovie.setTrailerPath(jsonMovie.getString("trailerPath"));
            if (jsonMovie.has("cast") && !(jsonMovie.get("cast").toString().equalsIgnoreCase("null")))
                dmDataMovie.setCast(jsonMovie.getString("cast"));
            if (jsonMovie.has("producer") && !(jsonMovie.get("producer").toString().equalsIgnoreCase("null")))
                dmDataMovie.setProducer(jsonMovie.getString("producer"));
            if (jsonMovie.has("officialUrl") && !(jsonMovie.get("officialUrl").toString().equalsIgnoreCase("null")))
                dmDataMovie.setOfficialUrl(jsonMovie.getString("officialUrl"));
            if (jsonMovie.has("screenwriter") && !(jsonMovie.get("screenwriter").toString().equalsIgnoreCase("null")))
                dmDataMovie.setScreenwriter(jsonMovie.getString("screenwriter"));
            if (jsonMovie.has("releaseYear") && !(jsonMovie.get("releaseYear").toString().equalsIgnoreCase("null")))
                dmDataMovie.setReleaseYear(jsonMovie.getString("releaseYear"));
            if (jsonMovie.has("duration") && !(jsonMovie.get("duration").toString().equalsIgnoreCase("null")))
                dmDataMovie.setDuration(jsonMovie.getString("duration"));
            if (jsonMovie.has("ratingId") && !(jsonMovie.get("ratingId").toString().equalsIgnoreCase("null")))
                dmDataMovie.setRatingId(jsonMovie.getString("ratingId"));
            if (jsonMovie.has("subtitleLang") && !(jsonMovie.get("subtitleLang").toString().equalsIgnoreCase("null")))
                dmDataMovie.setSubtitleLang(jsonMovie.getString("subtitleLang"));
            if (jsonMovie.has("director") && !(jsonMovie.get("director").toString().equalsIgnoreCase("null")))
                dmDataMovie.setDirector(jsonMovie.getString("director"));
            if (jsonMovie.has("genre") && !(jsonMovie.get("genre").toString().equalsIgnoreCase("null")))
                dmDataMovie.setGenre(jsonMovie.getString("genre"));
            if (jsonMovie.has("oneSheet") && !(jsonMovie.get("oneSheet").toString().equalsIgnoreCase("null")))
                dmDataMovie.setOneSheet(jsonMovie.getString("oneSheet"));
            if (jsonMovie.has("featureRank") && !(jsonMovie.get("featureRank").toString().equalsIgnoreCase("null")))
                dmDataMovie.setFeatureRank(jsonMovie.getString("featureRank"));
            if (jsonMovie.has("trailerURL") && !(jsonMovie.get("trailerURL").toString().equalsIgnoreCase("null")))
                dmDataMovie.setTrailerURL(jsonMovie.getString("trailerURL"));
            if (jsonMovie.has("releaseDate") && !(jsonMovie.get("releaseDate").toString().equalsIgnoreCase("null")))
                dmDataMovie.setReleaseDate(jsonMovie.getString("releaseDate"));
            if (jsonMovie.has("rtsCode") && !(jsonMovie.get("rtsCode").toString().equalsIgnoreCase("null")))
                dmDataMovie.setRtsCode(jsonMovie.getString("rtsCode"));
            if (jsonMovie.has("ratingCode") && !(jsonMovie.get("ratingCode").toString().equalsIgnoreCase("null")))
                dmDataMovie.setRatingCode(jsonMovie.getString("ratingCode"));

            // For each movie create a movie object and add to its appropriate bin (1=playing, 2=opening, 3=coming)
            if (jsonMovie.has("images") && !(jsonMovie.get("images").toString().equalsIgnoreCase("null"))) {
                if (jsonMovie.getJSONArray("images").length() > 0) {

                    // Add movie images
                    jsonArrayImages = jsonMovie.getJSONArray("images");
                    for (int j = 0, lengthj = jsonArrayImages.length(); j < lengthj; j++) {
                        if (!(jsonArrayImages.get(j).toString().equalsIgnoreCase("null")))
                            dmDataMovie.getImages().add(jsonArrayImages.get(j).toString());
                    }
                }
            }

            if (jsonMovie.has("theatresPlaying")) {
                if (jsonMovie.getJSONArray("theatresPlaying").length() > 0) {

                    // Add movie theatres playing
                    jsonArrayPlaying = jsonMovie.getJSONArray("theatresPlaying");
                    for (int j = 0, lengthj = jsonArrayPlaying.length(); j < lengthj; j++) {
                        if (!(jsonArrayPlaying.get(j).toString().equalsIgnoreCase("null")))
                            dmDataMovie.getTheatresPlaying().add(jsonArrayPlaying.get(j).toString());
                    }
                    dmDataMoviesPlaying.add(dmDataMovie);
                }
            }

            if (jsonMovie.has("theatresOpening")) {
                if (jsonMovie.getJSONArray("theatresOpening").length() > 0) {

                    // Add movie theatres opening
                    jsonArrayOpening = jsonMovie.getJSONArray("theatresOpening");
                    for (int j = 0, lengthj = jsonArrayOpening.length(); j < lengthj; j++) {
                        if (!(jsonArrayOpening.get(j).toString().equalsIgnoreCase("null")))
                            dmDataMovie.getTheatresOpening().add(jsonArrayOpening.get(j).toString());
                    }
                    dmDataMoviesOpening.add(dmDataMovie);
                }
            }

            if (jsonMovie.has("theatresComingSoon")) {
                if (jsonMovie.getJSONArray("theatresComingSoon").length() > 0) {

                    // Add movie theatres coming soon
                    jsonArrayComing = jsonMovie.getJSONArray("theatresComingSoon");
                    for (int j = 0, lengthj = jsonArrayComing.length(); j < lengthj; j++) {
                        if (!(jsonArrayComing.get(j).toString().equalsIgnoreCase("null")))
                            dmDataMovie.getTheatresComingSoon().add(jsonArrayComing.get(j).toString());
                    }
                    dmDataMoviesComing.add(dmDataMovie);
                }
            }
        }

        return out;
    }

    /**
     * Prepare parameters for obtaining movies
     */
    public void prepareDataMovieReq() {
        this.command = AppConstants.HTTP_REQ_JSON_MOVIES;
        this.url = AppConstants.HTTP_DATA_HOST + AppConstants.HTTP_URL_MOVIES;
    }

    /**
     * Prepare parameters for obtaining theaters
     */
    public void prepareDataTheaterReq() {
        this.command = AppConstants.HTTP_REQ_JSON_THEATERS;
        this.url = AppConstants.HTTP_DATA_HOST + AppConstants.HTTP_URL_THEATERS;
    }

    /**
     * Prepare parameters for obtaining showtimes for theater
     *
     * @param theaterid Theater ID to retrieve showtimes for
     */
    public void prepareTheaterShowtimeReq(String theaterid) {
        this.command = AppConstants.HTTP_REQ_JSON_THEATER_SHOWTIME;
        this.url = AppConstants.HTTP_DATA_HOST + AppConstants.HTTP_URL_THEATERS + "?theaterid=" + theaterid;
    }

    /**
     * Prepare parameters for submitting newsletter subscription
     *
     * @param theaterid Theater notification is for
     * @param email     Email of notified
     */
    public void prepareEnewsLetterReq(String theaterid, String email) {
        this.command = AppConstants.HTTP_REQ_JSON_NEWSLETTER;

        // Create POST parameters here
        this.postParams = new ArrayList<NameValuePair>();
        this.postParams.add(new BasicNameValuePair("theaterId", theaterid));
        this.postParams.add(new BasicNameValuePair("emailAddr", email));

        this.url = AppConstants.API_NEWSLETTER_SUBMIT;
    }

    /**
     * Prepare parameters for submitting feedback
     *
     * @param theaterId      Id of theater to report feedback on
     * @param feedbackCatId  Category of feedback
     * @param feedbackText   Text of feedback
     * @param emailAddr      Email in case we need to follow up
     * @param firstName      First name
     * @param lastName       Last name
     * @param zipCode        Zip code (not sent)
     * @param followUpFlag   Allow theater to follow back
     */
    public void prepareFeedbackSubmitReq(String theaterId, String feedbackCatId, String feedbackText, String emailAddr, String firstName, String lastName, String zipCode, String followUpFlag) {
        this.command = AppConstants.HTTP_REQ_JSON_FEEDBACK;

        // Create POST parameters here
        this.postParams = new ArrayList<NameValuePair>();
        this.postParams.add(new BasicNameValuePair("theaterId", theaterId));
        this.postParams.add(new BasicNameValuePair("feedbackCatId", feedbackCatId));
        this.postParams.add(new BasicNameValuePair("feedbackText", feedbackText));
        this.postParams.add(new BasicNameValuePair("emailAddr", emailAddr));
        this.postParams.add(new BasicNameValuePair("firstName", firstName));
        this.postParams.add(new BasicNameValuePair("lastName", lastName));
        this.postParams.add(new BasicNameValuePair("subject", "Feedback"));
        this.postParams.add(new BasicNameValuePair("followUpFlag", followUpFlag));

        this.url = AppConstants.API_FEEDBACK_SUBMIT;
    }

    /**
     * Prepare parameters for obtaining RTS backend data
     *
     * @param rtsTheaterId Id of theater to retrieve info on
     */
    public void prepareRtrPerformanceScheduleReq(String rtsTheaterId) throws Exception {
        this.command = AppConstants.HTTP_REQ_RTS_PERFORMANCE_SCHEDULE;

        this.postParams = new ArrayList<NameValuePair>();
        this.url = AppConstants.HTTP_RTS_PROXY_URL;

        String xml = "<Request>"
                + "<Version>1</Version>"
                + "<Command>ShowTimeXml</Command>"
                + "<ShowAvalTickets>1</ShowAvalTickets>"
                + "<ShowSales>1</ShowSales>"
                + "<ShowSaleLinks>1</ShowSaleLinks>"
                + "</Request>";

        this.postParams.add(new BasicNameValuePair("request", xml));

        // Add additional parameters
        String tID = rtsTheaterId;
        long time = new GregorianCalendar().getTimeInMillis();
        String request = "tID=" + tID + "&time=" + time;
        String hash = hmacSha1(request + xml, AppConstants.API_HASH);
        request += "&hash=" + hash;

        this.url = this.url + "?" + request;
    }

    /**
     * Prepare parameters for making a purchase on RTS backend
     *
     * @param total                  Total cost of purchase
     * @param email                  Email purchased for
     * @param tickets                Tickets purchased
     * @param rtsTheaterId           Id of theater tickets are for
     * @param performanceid          Id of performance tickets are for
     * @param cardinfo               Credit card information
     * @param onlineticketingSurcharge fee
     * @param reservedSeats          Seats reserved for the tickets, null if seating is not reserved
     * @param holdTransactionId      transaction on for reserving order
     * @throws Exception Thrown if no tickets were selected or the total does not match
     */
    public void prepareRtrPurchaseReq(String total, String email, ArrayList<DataRtsTicket> tickets, String rtsTheaterId, String performanceid, ArrayList<String> cardinfo, String onlineticketingSurcharge, ArrayList<DataSeatingChart.DataSeat> reservedSeats, String holdTransactionId) throws Exception {
        this.command = AppConstants.HTTP_REQ_RTS_PURCHASE;

        this.postParams = new ArrayList<NameValuePair>();
        this.url = AppConstants.HTTP_RTS_PROXY_URL;

        String xml = "<Request>"
                + "<Version>1</Version>"
                + "<Command>Buy</Command>"
                + "<Data>"
                + "<Packet><PurchaseTitles><PurchaseTitle>"
                + "<PerformanceID>" + performanceid + "</PerformanceID>"
                + "<Tickets>";

        double tickettotal = 0;
        double typetotal;
        int qtytotal = 0;
        // Index of the next reserved seat to assign
        int seatEnum = 0;
        for (DataRtsTicket drtTicket : tickets) {
            try {
                typetotal = Double.parseDouble(drtTicket.getPrice()) * Double.parseDouble(drtTicket.getQty());
                String ticketXml = "";

                if (typetotal > 0) {
                    // Case of reserved seats
                    if (reservedSeats == null) {
                        ticketXml += "<Ticket>"
                                + "<Amount>" + drtTicket.getQty() + "</Amount>"
                                + "<TypeCode>" + drtTicket.getCode() + "</TypeCode>"
                                + "</Ticket>";
                    } else {
                        int ticketQuantity = Integer.parseInt(drtTicket.getQty());

                        for (int ticketEnum = 0; ticketEnum < ticketQuantity; ticketEnum++) {
                            DataSeatingChart.DataSeat seat = reservedSeats.get(seatEnum);
                            seatEnum++;

                            ticketXml += "<Ticket>"
                                    + "<Amount>1</Amount>"
                                    + "<TypeCode>" + drtTicket.getCode() + "</TypeCode>"
                                    + "<HoldSeatTransactionID>" + holdTransactionId + "</HoldSeatTransactionID>"
                                    + "<Seat>"
                                    + "<Row>" + seat.getRow() + "</Row>"
                                    + "<Col>" + seat.getColumn() + "</Col>"
                                    + "</Seat>"
                                    + "</Ticket>";
                        }
                    }
                }
                // The ticket type joins the order and its totals only once all of its tickets
                // are built
                xml += ticketXml;
                qtytotal = qtytotal + Integer.parseInt(drtTicket.getQty());
                tickettotal = tickettotal + typetotal;
            } catch (Exception innerEx) {
                // Invalid number or missing seat, skip this ticket type; its cost is then missing
                // from the total, so the total check below refuses the order
            }
        }

        if (qtytotal <= 0) {
            throw new Exception("No tickets were selected");
        }

        typetotal = Double.valueOf(onlineticketingSurcharge) * qtytotal;
        tickettotal = tickettotal + typetotal;

        // compared in cents, as sums of decimal prices in doubles may differ in the last digits
        if (Math.round(Double.parseDouble(total) * 100) != Math.round(tickettotal * 100)) {
            throw new Exception("Total does not match");
        }

        xml += "</Tickets>"
                + "</PurchaseTitle></PurchaseTitles>"
                + "<Fees>"
                + "<TicketFee>" + typetotal + "</TicketFee>"
                + "</Fees>"
                + "<Payments>"
                + "<Payment>"
                + "<Type>CreditCard</Type>"
                + "<Number>" + escapeXml(cardinfo.get(0)) + "</Number>"
                + "<Expiration>" + escapeXml(cardinfo.get(1)) + "</Expiration>"
                + "<AvsStreet>" + escapeXml(cardinfo.get(2)) + "</AvsStreet>"
                + "<AvsPostal>" + escapeXml(cardinfo.get(3)) + "</AvsPostal>"
                + "<CID>" + escapeXml(cardinfo.get(4)) + "</CID>"
                + "<NameOnCard>" + escapeXml(cardinfo.get(5)) + "</NameOnCard>"
                + "<ChargeAmount>" + total + "</ChargeAmount>"
                + "</Payment>"
                + "</Payments>"
                + "<CustomerInfo><EmailAddress>" + escapeXml(email) + "</EmailAddress></CustomerInfo>"
                + "</Packet>"
                + "</Data>"
                + "</Request>";

        this.postParams.add(new BasicNameValuePair("request", xml));

        // Add additional parameters
        String tID = rtsTheaterId;
        long time = new GregorianCalendar().getTimeInMillis();
        String request = "tID=" + tID + "&time=" + time;
        String hash = hmacSha1(request + xml, AppConstants.API_HASH);
        request += "&hash=" + hash;

        this.url = this.url + "?" + request;

    }

    /**
     * Prepare parameters for obtaining seats on RTS backend
     *
     * @param rtsTheaterId Id of theater to obtain seats for
     * @param performance  Id of performance to obtain seats
     */
    public void prepareRtrSeatSelectionReq(String rtsTheaterId, String performance) {
        this.command = AppConstants.HTTP_REQ_RTS_SEATING_CHART;

        this.postParams = new ArrayList<NameValuePair>();
        this.url = AppConstants.HTTP_RTS_PROXY_URL;

        String xml = "<Request>"
                + "<Version>1</Version>"
                + "<Command>SeatChart</Command>"
                + "<Data>"
                + "<Packet><PerformanceID>" + performance + "</PerformanceID></Packet>"
                + "</Data>"
                + "</Request>";

        this.postParams.add(new BasicNameValuePair("request", xml));

        // Add additional parameters
        String tID = rtsTheaterId;
        long time = new GregorianCalendar().getTimeInMillis();
        String request = "tID=" + tID + "&time=" + time;
        String hash = hmacSha1(request + xml, AppConstants.API_HASH);
        request += "&hash=" + hash;

        this.url = this.url + "?" + request;
    }

    /**
     * Prepare parameters for holding seats on RTS server, will do so on a performance basis
     *
     * @param rtsTheaterId    Id of theater owning performance
     * @param performance     Id of performance
     * @param selectedSeats   Seat to hold
     */
    public void prepareRtrHoldSeatsReq(String rtsTheaterId, String performance, ArrayList<DataSeatingChart.DataSeat> selectedSeats) {
        this.command = AppConstants.HTTP_REQ_RTS_SEAT_HOLD;

        this.postParams = new ArrayList<NameValuePair>();
        this.url = AppConstants.HTTP_RTS_PROXY_URL;

        String seatsXml = "";
        for (DataSeatingChart.DataSeat seat : selectedSeats) {
            seatsXml += "<Seat><Row>" + seat.getRow() + "</Row><Col>" + seat.getColumn() + "</Col><Section>(null)</Section></Seat>";
        }

        String xml = "<Request>"
                + "<Version>1</Version>"
                + "<Command>HoldSeats</Command>"
                + "<Data>"
                + "<Packet><Command>Hold</Command><Performances><Performance><PerformanceID>" + performance + "</PerformanceID><Seats>" + seatsXml + "</Seats></Performance></Performances></Packet>"
                + "</Data>"
                + "</Request>";

        this.postParams.add(new BasicNameValuePair("request", xml));

        // Add additional parameters
        String tID = rtsTheaterId;
        long time = new GregorianCalendar().getTimeInMillis();
        String request = "tID=" + tID + "&time=" + time;
        String hash = hmacSha1(request + xml, AppConstants.API_HASH);
        request += "&hash=" + hash;

        this.url = this.url + "?" + request;
    }

    /**
     * Prepare parameters for obtaining gift card remaining balance
     *
     * @param giftcard Gift card receipt to use
     */
    public void prepareRtrGiftcardBalReq(String giftcard) {
        this.command = AppConstants.HTTP_REQ_RTS_GIFTCARD_BALANCE;

        this.postParams = new ArrayList<NameValuePair>();
        this.url = AppConstants.HTTP_RTS_PROXY_URL;

        String xml = "<Request>"
                + "<Version>1</Version>"
                + "<Command>GiftInformation</Command>"
                + "<Data>"
                + "<Packet><GiftCards><GiftCard>" + escapeXml(giftcard) + "</GiftCard></GiftCards></Packet>"
                + "</Data>"
                + "</Request>";

        this.postParams.add(new BasicNameValuePair("request", xml));

        // Add additional parameters
        String tID = AppConstants.GIFTCARD_THEATER;
        long time = new GregorianCalendar().getTimeInMillis();
        String request = "tID=" + tID + "&time=" + time;
        String hash = hmacSha1(request + xml, AppConstants.API_HASH);
        request += "&hash=" + hash;

        this.url = this.url + "?" + request;

    }

    /**
     * Prepare parameters to add funds to a gift card
     *
     * @param total       Money to add
     * @param email       Customer's email
     * @param giftcard    Customer's gift card receipt
     * @param giftcardbal Current balance on the gift card
     * @param cardinfo    Credit card information
     */
    public void prepareRtrGiftcardAddFund(String total, String email, String giftcard, String giftcardbal, ArrayList<String> cardinfo) {
        this.command = AppConstants.HTTP_REQ_RTS_GIFTCARD_ADDFUND;

        this.postParams = new ArrayList<NameValuePair>();
        this.url = AppConstants.HTTP_RTS_PROXY_URL;

        String xml = "<Request>"
                + "<Version>1</Version>"
                + "<Command>Buy</Command>"
                + "<Data>"
                + "<Packet><PurchaseGifts><PurchaseGift><GiftCard>" + escapeXml(giftcard) + "</GiftCard><Amount>" + escapeXml(total) + "</Amount></PurchaseGift></PurchaseGifts>"
                + "<Payments>"
                + "<Payment>"
                + "<Type>CreditCard</Type>"
                + "<Number>" + escapeXml(cardinfo.get(0)) + "</Number>"
                + "<Expiration>" + escapeXml(cardinfo.get(1)) + "</Expiration>"
                + "<AvsStreet>" + escapeXml(cardinfo.get(2)) + "</AvsStreet>"
                + "<AvsPostal>" + escapeXml(cardinfo.get(3)) + "</AvsPostal>"
                + "<CID>" + escapeXml(cardinfo.get(4)) + "</CID>"
                + "<NameOnCard>" + escapeXml(cardinfo.get(5)) + "</NameOnCard>"
                + "<ChargeAmount>" + escapeXml(total) + "</ChargeAmount>"
                + "</Payment>"
                + "</Payments>"
                + "</Packet>"
                + "</Data>"
                + "</Request>";

        this.postParams.add(new BasicNameValuePair("request", xml));

        // Add additional parameters
        String tID = AppConstants.GIFTCARD_THEATER;
        long time = new GregorianCalendar().getTimeInMillis();
        String request = "tID=" + tID + "&time=" + time;
        String hash = hmacSha1(request + xml, AppConstants.API_HASH);
        request += "&hash=" + hash;

        this.url = this.url + "?" + request;
    }

    /**
     * Escapes XML markup characters in user supplied text
     *
     * @param value Text to escape, may be null
     * @return Escaped text, or null if value was null
     */
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Get the HMAC Sha1 of a value with key
     *
     * @param value      Value to encode
     * @param key        Key to use
     * @return Encoded string
     */
    private String hmacSha1(String value, String key) {
        try {
            // Get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes());

            byte[] hexBytes = new Hex().encode(rawHmac);

            // convert array of Hex bytes to string
            return new String(hexBytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates back-end RTS objects from XML response
     *
     * @param is Stream with XML data
     * @return Object array in form of: DataRtsPerformanceSchedule, String(purchaserResponse), String(purchaseGC), DataSeatingChart, String(transactionId)
     * @throws Exception Thrown if XML is invalid or the response reports an error
     */
    private ArrayList<Object> parseXMLResponse(InputStream is) throws Exception {

        // Null the exception first
        exception = null;

        ArrayList<Object> out = new ArrayList<Object>();
        DataRtsPerformanceSchedule rtsSchedule = new DataRtsPerformanceSchedule();
        out.add(rtsSchedule);
        out.add("");
        out.add("");
        out.add("");
        out.add("");

        // Init
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new InputStreamReader(is, "UTF-8"));

        // State machine method
        int eventType = xpp.getEventType();
        String tag = "";
        DataRtsTicket drtTicket = null;
        DataRtsFilm drfFilm = null;
        DataRtsShow drsShow = null;
        ArrayList<DataSeatingChart.DataSeat> seats = null;
        DataSeatingChart dscSeatingChart = null;
        DataSeatingChart.DataSeat dsSeat = null;
        String purchaseResponse = "";
        String giftCardBalance = "";
        String transactionId = "";
        //Iterate through until end of document
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Skip for start or end document
            if (eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) {
            }
            // New tag starting
            else if (eventType == XmlPullParser.START_TAG) {
                tag = xpp.getName();
                // Detected a new ticket
                if (tag.equals("Ticket"))
                    drtTicket = new DataRtsTicket();
                // Detected a new film
                else if (tag.equals("Film"))
                    drfFilm = new DataRtsFilm();
                // Detected a new show, this will be added to the last film
                else if (tag.equals("Show"))
                    drsShow = new DataRtsShow();
                // Detected new layout
                else if (tag.equals("Layout")) {
                    seats = new ArrayList<DataSeatingChart.DataSeat>();
                    dscSeatingChart = new DataSeatingChart();
                }
                // Detected new seat
                else if (tag.equals("Seat"))
                    dsSeat = new DataSeatingChart.DataSeat();
            }
            // Tag ending; save the finished object to its parent
            else if (eventType == XmlPullParser.END_TAG) {
                tag = xpp.getName();
                if (tag.equals("Ticket"))
                    rtsSchedule.getTickets().add(drtTicket);
                else if (tag.equals("Film"))
                    rtsSchedule.getFilms().add(drfFilm);
                else if (tag.equals("Show"))
                    drfFilm.getShows().add(drsShow);
                else if (tag.equals("Seat"))
                    seats.add(dsSeat);
                else if (tag.equals("Layout"))
                    dscSeatingChart.setSeats(seats);
            }
            // Text encountered; store it according to the current tag
            else if (eventType == XmlPullParser.TEXT) {

                // Ticket info
                if (tag.equals("Code") && drtTicket != null)
                    drtTicket.setCode(xpp.getText());
                if (tag.equals("Name") && drtTicket != null)
                    drtTicket.setName(xpp.getText());
                if (tag.equals("Price") && drtTicket != null)
                    drtTicket.setPrice(xpp.getText());
                if (tag.equals("Tax") && drtTicket != null)
                    drtTicket.setTax(xpp.getText());
                if (tag.equals("HideOnInternet") && drtTicket != null) {
                    if (xpp.getText().trim().equals("1"))
                        drtTicket.setHideOnInternet(true);
                    else {
                        try {
                            drtTicket.setHideOnInternet(Boolean.parseBoolean(xpp.getText().trim().toLowerCase(Locale.US)));
                        } catch (Exception ex) {
                            // Parsing error, do not set this field
                        }
                    }
                }

                // Film/Show info
                if (tag.equals("Title") && drfFilm != null)
                    drfFilm.setTitle(xpp.getText());
                if (tag.equals("FilmCode") && drfFilm != null)
                    drfFilm.setFilmCode(xpp.getText());
                if (tag.equals("MtFilmCode") && drfFilm != null)
                    drfFilm.setMtFilmCode(xpp.getText());
                if (tag.equals("DT") && drsShow != null)
                    drsShow.setDt(xpp.getText());
                if (tag.equals("Aud") && drsShow != null)
                    drsShow.setAud(xpp.getText());
                if (tag.equals("ID") && drsShow != null)
                    drsShow.setPerformanceId(xpp.getText());
                if (tag.equals("SD") && drsShow != null)
                    drsShow.setSd(xpp.getText());
                if (tag.equals("RE") && drsShow != null)
                    drsShow.setRe(xpp.getText());
                if (tag.equals("C") && drsShow != null)
                    if (!drsShow.getTis().contains(xpp.getText()))
                        drsShow.getTis().add(xpp.getText());

                // Extract all the information associated with booking info
                if (tag.equals("Info4") && drsShow != null) {
                    try {
                        drsShow.setReservedSeating((Integer.parseInt(xpp.getText()) & 1) == 1);
                    } catch (Exception e) {
                        // Parsing error, proceed
                    }
                }
                if (tag.equals("Code")) {
                    if ((xpp.getText().length()) > 0) {
                        String errorText = xpp.getText();
                    }
                }
                // Error found...
                if (tag.equals("ErrorText") && (xpp.getText().trim().length()) > 0)
                    exception = new Exception(xpp.getText());

                // Purchase response
                if (tag.equals("TransactionID") && (xpp.getText().trim().length()) > 0) {
                    transactionId = xpp.getText();
                    purchaseResponse += "\n     TransactionId: " + transactionId + "\n";
                }

                if (tag.equals("BarCodeData") && (xpp.getText().trim().length()) > 0)
                    purchaseResponse += "\n     Barcode: " + xpp.getText() + "\n";

                // Error in purchase
                if (tag.equals("Error") && (xpp.getText().trim().length()) > 0)
                    exception = new Exception(xpp.getText().trim());

                // Gift card information
                if (tag.equals("DebitRemain") && (xpp.getText().trim().length()) > 0)
                    giftCardBalance = xpp.getText();

                // Seat creation; Section and Type are ignored
                if (tag.equals("ColDes"))
                    dsSeat.setColDes(xpp.getText());
                else if (tag.equals("ColNum") && dsSeat != null)
                    dsSeat.setColumn(Integer.parseInt(xpp.getText()));
                else if (tag.equals("RowDes"))
                    dsSeat.setRowDes(xpp.getText());
                else if (tag.equals("RowNum") && dsSeat != null)
                    dsSeat.setRow(Integer.parseInt(xpp.getText()));
                else if (tag.equals("Section"))
                    ;
                else if (tag.equals("Type"))
                    ;
                else if (tag.equals("Status")) {
                    dsSeat.setStatus(Integer.parseInt(xpp.getText()));
                }

                if (tag.length() == 0 && (xpp.getText().trim().length()) > 0)
                    exception = new Exception(xpp.getText().trim());
            }
            eventType = xpp.next();
        }

        // Close stream
        is.close();

        // Ends
        if (exception != null)
            throw exception;

        out.set(1, purchaseResponse);
        out.set(2, giftCardBalance);
        out.set(3, dscSeatingChart);
        out.set(4, transactionId);
        return out;
    }

    /**
     * Handles connecting to backend server for JSON string
     *
     * @return String result
     * @throws Exception Thrown on connection failure or a non-200 HTTP status
     */
    private String getJSONResponse() throws Exception {
        this.htttpGet = null;
        this.htttpPost = null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstants.HTTP_TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.HTTP_TIMEOUT_SOCKET);
        this.hc = new DefaultHttpClient(httpParameters);

        // Create GET
        if (this.command == AppConstants.HTTP_REQ_JSON_MOVIES || this.command == AppConstants.HTTP_REQ_JSON_THEATERS || this.command == AppConstants.HTTP_REQ_JSON_THEATER_SHOWTIME) {
            this.htttpGet = new HttpGet(this.url);
        }

        // Create POST
        if (this.command == AppConstants.HTTP_REQ_JSON_NEWSLETTER || this.command == AppConstants.HTTP_REQ_JSON_FEEDBACK) {
            this.htttpPost = new HttpPost(this.url);
            this.htttpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        }

        // Fetch result
        HttpResponse res = this.hc.execute((this.htttpGet != null ? this.htttpGet : this.htttpPost));

        switch (res.getStatusLine().getStatusCode()) {
            case 200:
                break;
            default:
                throw new Exception("HTTP Response is NOT OK (" + res.getStatusLine().getStatusCode() + ")");
        }

        // Read character by character as UTF-8, skipping NUL characters
        InputStreamReader is = new InputStreamReader(res.getEntity().getContent(), "UTF-8");
        StringBuilder sb = new StringBuilder();
        int t = 0;
        while ((t = is.read()) != -1) {
            if ((char) t != 0)
                sb.append((char) t);
        }

        return sb.toString();
    }

    /**
     * Input stream reference for XML
     *
     * @return Input stream of XML format
     * @throws Exception Wrapper for any exception
     */
    private InputStream getInStreamForXML() throws Exception {
        this.htttpPost = null;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstants.HTTP_TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.HTTP_TIMEOUT_SOCKET);
        this.hc = new DefaultHttpClient(httpParameters);

        this.htttpPost = new HttpPost(this.url);
        this.htttpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        HttpResponse res = this.hc.execute(this.htttpPost);

        switch (res.getStatusLine().getStatusCode()) {
            case 200:
                break;
            default:
                throw new Exception("HTTP Response is NOT OK (" + res.getStatusLine().getStatusCode() + ")");
        }

        InputStream is = res.getEntity().getContent();

        Header contentEncoding = res.getFirstHeader("Content-Encoding");
        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            is = new GZIPInputStream(is);
        }

        return is;
    }

    /**
     * Special start check
     *
     * @return True if special settings in place
     */
    public boolean isSpecialStart() {
        return isSpecialStart;
    }

    /**
     * Set special start flag
     *
     * @param isSpecialStart Flag indicating a special start
     */
    public void setSpecialStart(boolean isSpecialStart) {
        this.isSpecialStart = isSpecialStart;
    }
}
