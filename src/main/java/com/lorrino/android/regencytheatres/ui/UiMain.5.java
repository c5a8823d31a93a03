/*
 * Builds the activity's two scrolling lists: a grid of movie posters drawn from one of three movie
 * lists, and a one-per-row list of theaters ranked by favourite status and then by distance or
 * name. Both builders sort the chosen list in place and filter it by the lower-cased search text.
 * They inflate one thumb per remaining entry and tag it with the entry's position in the full
 * sorted list, so a click can fetch the same object into dmSelectedMovie or dtSelectedTheater.
 * Poster files are queued on the shared image downloader, and each finished download is posted to
 * hHandler with its grid row and column, the same coordinates the two image updaters use to find a
 * cell. Every bitmap those updaters decode is recorded in bmpScreenRefs.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The suppression covers the SimpleDateFormat instances below, which are built from a pattern
 * alone and so use the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
    /**
     * Starts at 0 and is set to 2 when the theater location button opens the search box.
     */
    private int searchAction = 0;
    /**
     * Case-insensitive substring filter for movie titles and theater names; an empty string shows
     * every entry.
     */
    private String strSearch = "";
    /**
     * Boxed coordinates in degrees; while either is null, unboxing in updateTheaterList throws and
     * every theater falls back to a Double.MAX_VALUE distance.
     */
    private Double myLat, myLon;
    /**
     * Joined into the location button's label in updateTheaterList.
     */
    private String strGpsCity = "", strGpsAddress = "";
    private Button btnSearchClear;
    private ImageView btnLocationClear;
    /**
     * Directory for downloaded posters, each stored under its one-sheet name with "cache" appended
     * to the path.
     */
    private File dirImageMovieTitle;
    /**
     * One list per movie tab; updateMovieList sorts the selected one in place, so its order is the
     * one the thumb indexes refer to.
     */
    private ArrayList<DataMovie> dmDataMoviesPlaying, dmDataMoviesOpening, dmDataMoviesComing;
    private DataMovie dmSelectedMovie;
    private ArrayList<DataTheater> dtDataTheaters;
    private DataTheater dtSelectedTheater;
    /**
     * Every bitmap decoded by the two image updaters is appended here.
     */
    private ArrayList<Bitmap> bmpScreenRefs;
    /**
     * 100, 101 and 102 select the playing, opening and coming lists; any other value leaves the
     * poster grid empty.
     */
    private int subMenuMovieSelected;
    /**
     * 200 sorts theaters by distance and 201 by name; any other value shows an error and builds no
     * rows.
     */
    private int subMenuTheaterSelected;

	private View vMovieList, vTheaterList, vMovieDetails;
	private EditText etSearchBox;
    private RadioButton rbTheatersAlphabet, rbTheatersClosed;
    
	/**
	 * Rebuilds the poster grid for the selected movie tab; does nothing while vMovieList is null.
	 */
	private void updateMovieList() {
        clearImagesOfViews();

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(vMovieList != null) {
            TableLayout tblThumb = (TableLayout)vMovieList.findViewById(R.id.tblThumb);
            ((ScrollView)vMovieList).scrollTo(0, 0);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Usable width in dp after a 40dp allowance, then divided by 140: a 1080-pixel-wide
            // screen at density 3.0 gives 360 - 40 = 320dp, and 320 / 140 = 2 thumbs per row.
            int screenWidthDp = (int) (metrics.widthPixels / metrics.density) - 40;
            //this formula get depending on document/move thumbs dimensions and padding
            int thumbPerRow = screenWidthDp /140;

            // counter is the column within the current row and thumbTableRow the row. displayed
            // counts thumbs actually added, and index is the position in the full list, which also
            // advances for entries the filter skips.
            int counter = 0, index = 0, displayed = 0, thumbTableRow = 0;
            TableRow trTblRow = null;

            // Replaced by one of the field lists below, so the sorts reorder the field lists
            // themselves.
            ArrayList<DataMovie> tmpDataMovieList = new ArrayList<DataMovie>();

            switch(subMenuMovieSelected) {
                case 100 : {
                    tmpDataMovieList = dmDataMoviesPlaying;
                    // Newest release first; a date that fails to parse makes the comparison return
                    // 1.
                    Collections.sort(tmpDataMovieList, new Comparator<DataMovie>() {
                        public int compare(DataMovie dd1, DataMovie dd2) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                            try {
                                Date pd1 = sdf.parse(dd1.getReleaseDate());
                                Date pd2 = sdf.parse(dd2.getReleaseDate());
                                return pd2.compareTo(pd1);
                            } catch (Exception e) {
                                return 1;
                            }
                        }
                    });

                    break;
                }
                case 101 : {
                    tmpDataMovieList = dmDataMoviesOpening;
                    Collections.sort(tmpDataMovieList, new Comparator<DataMovie>() {
                        @SuppressLint("SimpleDateFormat")
                        public int compare(DataMovie dd1, DataMovie dd2) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                            try {
                                Date pd1 = sdf.parse(dd1.getReleaseDate());
                                Date pd2 = sdf.parse(dd2.getReleaseDate());

                                // When both dates lie after the epoch they sort oldest first;
                                // otherwise the order flips to newest first.
                                if( (pd1.getTime() > 0) && (pd2.getTime() > 0))
                                    return pd1.compareTo(pd2);
                                else
                                    return pd2.compareTo(pd1);
                            } catch (Exception e) {
                                return 1;
                            }
                        }
                    });

                    break;
                }
                case 102 : {
                    tmpDataMovieList = dmDataMoviesComing;
                    // Sorts ascending by release date, with ties broken by numeric movie id; the
                    // reverse below turns this into newest first, with the higher id first on
                    // equal dates.
                    Collections.sort(tmpDataMovieList, new Comparator<DataMovie>() {
                        public int compare(DataMovie dd1, DataMovie dd2) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                            try {
                                Date pd1 = sdf.parse(dd1.getReleaseDate());
                                Date pd2 = sdf.parse(dd2.getReleaseDate());

                                if(pd1.equals(pd2))
                                    return (Integer.valueOf(dd1.getMovieId())).compareTo(Integer.valueOf(dd2.getMovieId()));
                                else
                                    return pd1.compareTo(pd2);
                            } catch (Exception e) {
                                return 1;
                            }
                        }
                    });
                    Collections.reverse(tmpDataMovieList);

                    break;
                }
            }

            // A title that does not contain the search text only advances index, so the tags keep
            // pointing at positions in the unfiltered list.
            for (DataMovie dmTmpDataMovie : tmpDataMovieList) {
                if((strSearch.length() > 0) && !dmTmpDataMovie.getTitle().toLowerCase(Locale.US).contains(strSearch.toLowerCase(Locale.US))) {
                    index++;
                    continue;
                }
                else {
                    // A new table row is started and attached whenever counter is back at 0.
                    if(counter == 0) {
                        trTblRow = new TableRow(this);
                        tblThumb.addView(trTblRow);
                    }
                }

                // Inflated without a parent, then added to the row, which supplies the layout
                // params adjusted below.
                View v = vi.inflate(R.layout.movie_thumb, null);
                trTblRow.addView(v);

                // for layout view in ScrollView taking screen width by calculation, column is inclusive
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                params.setMargins(0, 2, 0, 2);
                v.setLayoutParams(params);

                displayed++;

                ImageView ivThumb = (ImageView)v.findViewById(R.id.ivThumb);
                TextView tvThumb = (TextView)v.findViewById(R.id.tvThumb);
                tvThumb.setText(dmTmpDataMovie.getTitle());

                // The tag holds the unfiltered index as a string; the click handler parses it back
                // and reads from the list of the tab selected at click time.
                ivThumb.setTag(R.string.index_movie, String.valueOf(index));
                ivThumb.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            switch(subMenuMovieSelected) {
                                case 100 : {
                                    dmSelectedMovie = dmDataMoviesPlaying.get(Integer.parseInt(v.getTag(R.string.index_movie).toString()));
                                    break;
                                }
                                case 101 : {
                                    dmSelectedMovie = dmDataMoviesOpening.get(Integer.parseInt(v.getTag(R.string.index_movie).toString()));
                                    break;
                                }
                                case 102 : {
                                    dmSelectedMovie = dmDataMoviesComing.get(Integer.parseInt(v.getTag(R.string.index_movie).toString()));
                                    break;
                                }
                            }

                            ((ScrollView)vMovieDetails).scrollTo(0, 0);
                            // Collapses the synopsis and shows the details view; any exception
                            // thrown in this handler, such as a failed parse, is ignored.
                            dislayLessMovieSynops();
                            displayMovieDetails(1);

                        } catch (Exception e) {
                        }
                    }
                });

                // Only movies with a non-empty one-sheet name queue a poster download; the others
                // keep the title text in their thumb.
                if(null != dmTmpDataMovie.getOneSheet() && dmTmpDataMovie.getOneSheet().length() > 0) {
                    final String file = new File(dirImageMovieTitle, dmTmpDataMovie.getOneSheet()).getAbsolutePath()+"cache";
                    final String movieTitleUrl = "http://www.cinema-posters.example/images/onesheets/" + dmTmpDataMovie.getOneSheet();

                    UtilDownloaderImage.getInstance(this).addUrlToDownload(movieTitleUrl, file);
                    try {
                        // The listener tag "row:col" records where this thumb sits, so the third
                        // thumb of the second row is "1:2". Row and column return as arg1 and arg2
                        // of message 1001, with the file path as its object.
                        UtilDownloaderImage.getInstance(this).addImageDownloaderListerFor(movieTitleUrl, thumbTableRow+":"+counter,
                            new DownloaderListenerImage() {
                                public void onImageDownloaded(String url, String file, String tag, String exception) {
                                    // An empty exception string marks success; a failed download
                                    // posts nothing.
                                    if(exception.length() == 0) {
                                        String[] uirowcol = tag.split(":");

                                        hHandler.obtainMessage(1001, Integer.parseInt(uirowcol[0]),
                                                Integer.parseInt(uirowcol[1]), file).sendToTarget();
                                    }
                                }
                            }
                        );
                    }
                    catch (Exception e) {}
                }

                counter++;
                index++;

                // After thumbPerRow thumbs the column resets and the row count advances, keeping
                // thumbTableRow equal to the table child index of the next row.
                if(counter == thumbPerRow) {
                    counter = 0;
                    thumbTableRow++;
                }
            }

            // if displayed on one row, set uses not to stretch columns instead of layout dimension
            if(displayed >= thumbPerRow)
                tblThumb.setStretchAllColumns(true);
            else
                tblThumb.setStretchAllColumns(false);
        }
	}

    /**
     * Decodes a downloaded poster into the thumb at the given row and column of the movie grid. A
     * missing row or cell is ignored, since the grid may have been rebuilt with fewer thumbs after
     * the download was queued.
     */
    private void updateMovieTitleImage(String image, int rowindex, int colindex) {
        TableLayout tblThumb = (TableLayout)vMovieList.findViewById(R.id.tblThumb);
        ImageView ivThumb;
        TextView tvThumb;

        if(tblThumb != null) {
            if ((tblThumb.getChildAt(rowindex)!= null) && (((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex) != null)) {
                ivThumb = (ImageView)((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex).findViewById(R.id.ivThumb);
                tvThumb = (TextView)((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex).findViewById(R.id.tvThumb);
                Bitmap bmpTmp = null;

               try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half the width and height, a quarter of the pixels.
                    options.inSampleSize = 2;

                    bmpTmp = BitmapFactory.decodeFile(image, options);
                    bmpScreenRefs.add(bmpTmp);

                    if(bmpTmp != null) {
                        ivThumb.setImageBitmap(bmpTmp);
                        // Once a bitmap is shown the title text is hidden; a null decode leaves
                        // the text visible.
                        tvThumb.setVisibility(View.GONE);
                    }
                }
                catch(OutOfMemoryError e) {
                    // An out-of-memory during decoding is logged, and any bitmap already obtained
                    // is recycled, leaving the thumb unchanged.
                    e.printStackTrace();

                    if(bmpTmp != null)
                        bmpTmp.recycle();
                }
            }
        }
    }

    /**
     * Rebuilds the theater list: marks favourites, computes distances, sorts by the chosen
     * sub-menu, labels the location button and adds one row per matching theater.
     */
    private void updateTheaterList() {
        clearImagesOfViews();

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableLayout tblThumb = (TableLayout)vTheaterList.findViewById(R.id.tblThumb);
        ((ScrollView)vTheaterList).scrollTo(0, 0);
        tblThumb.setStretchAllColumns(true);

        // Colon-separated theater ids. An id counts as a favourite when it appears as ":id:" or at
        // the start as "id:", so in "12:34:" both 12 and 34 match.
        String fav_theaters = LibFile.getInstance(this).getFavouriteTheaters();

        for (DataTheater tmpDataTheater : dtDataTheaters) {
            tmpDataTheater.setFavourite(false);
            if(fav_theaters.contains(":"+tmpDataTheater.getTheaterId()+":") ||
                    fav_theaters.startsWith(tmpDataTheater.getTheaterId()+":"))
                tmpDataTheater.setFavourite(true);

            try {
                double theaterLat = Double.parseDouble(tmpDataTheater.getLocationLat());
                double theaterLon = Double.parseDouble(tmpDataTheater.getLocationLong());
                // Coordinates go to calcDistance as integer microdegrees; for example, 40.7128
                // becomes 40712800.
                double dist = calcDistance((int)(myLat*1E6), (int)(myLon*1E6), (int)(theaterLat*1E6), (int)(theaterLon*1E6));
                tmpDataTheater.setDistance(dist);
            }
            catch (Exception e) {
                // Reached on unparsable coordinates or a missing own position; MAX_VALUE later
                // prints as "-NA-".
                tmpDataTheater.setDistance(Double.MAX_VALUE);
            }
        }

        // Both radio buttons are hidden first, then each branch reveals only the one for its mode.
        rbTheatersAlphabet.setVisibility(View.GONE);
        rbTheatersClosed.setVisibility(View.GONE);

        switch(subMenuTheaterSelected) {
            case 200 : {
                vTheaterList.findViewById(R.id.llTheaterListLoc).setVisibility(View.VISIBLE);
                rbTheatersClosed.setVisibility(View.VISIBLE);

                // favourites first, then by distance
                Collections.sort(dtDataTheaters, new Comparator<DataTheater>() {
                    public int compare(DataTheater dd1, DataTheater dd2) {
                        // Two favourites, or two non-favourites, fall through to the distance
                        // comparison; a lone favourite is ordered first.
                        if(dd1.isFavourite() && dd2.isFavourite()) {}
                        else if(dd1.isFavourite())
                            return Integer.MIN_VALUE;
                        else if(dd2.isFavourite())
                            return Integer.MAX_VALUE;

                        // Distances are compared in hundredths, truncated to int: 1.234 and 1.2
                        // give (int)(123.4 - 120.0) = 3, so the first sorts after the second.
                        return (int) ((dd1.getDistance()*100) - (dd2.getDistance()*100));
                    }
                });

                break;
            }
            case 201 : {
                vTheaterList.findViewById(R.id.llTheaterListLoc).setVisibility(View.GONE);
                rbTheatersAlphabet.setVisibility(View.VISIBLE);

                // favourites first, then by name
                Collections.sort(dtDataTheaters, new Comparator<DataTheater>() {
                    public int compare(DataTheater dd1, DataTheater dd2) {
                        if(dd1.isFavourite() && dd2.isFavourite()) {}
                        else if(dd1.isFavourite())
                            return Integer.MIN_VALUE;
                        else if(dd2.isFavourite())
                            return Integer.MAX_VALUE;

                        // Name order ignores case.
                        return dd1.getTheaterName().compareToIgnoreCase(dd2.getTheaterName());
                    }
                });

                break;
            }

            default:
                showOKAlertMsg("Error", getResources().getString(R.string.err_msg_unexpected_condition));
                return;
        }

        final Button btnTheaterListLoc = (Button)vTheaterList.findViewById(R.id.btnTheaterListLoc);
        // The label starts as "Current Location" and is replaced by the GPS address when known. A
        // known city is appended after a comma, giving "Current Location,Springfield" when only
        // the city is set.
        String tmpStrLoc = "Current Location";
        if(strGpsAddress.length() > 0)
            tmpStrLoc = strGpsAddress;
        if(strGpsCity.length() > 0) {
            if(tmpStrLoc.length() > 0)
                tmpStrLoc += ","+strGpsCity;
            else
                tmpStrLoc =  strGpsCity;
        }

        btnTheaterListLoc.setText(tmpStrLoc);
        btnTheaterListLoc.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Puts the search box into location mode: searchAction becomes 2, the location
                // clear button replaces the search clear button, and the hint asks for a location.
                searchAction = 2;
                btnSearchClear.setVisibility(View.GONE);
                btnLocationClear.setVisibility(View.VISIBLE);
                etSearchBox.setHint("Enter location");

                showSearchInputBox();
            }
        });

        TextView tvTheaterThumbName, tvTheaterThumbAddr, tvTheaterThumbDist;
        int index = 0;

        // Each theater gets its own row; filtered-out theaters still advance index, so each tag
        // matches the theater's position in dtDataTheaters.
        for (DataTheater tmpDataTheater : dtDataTheaters) {
            if((strSearch.length() > 0) && !tmpDataTheater.getTheaterName().toLowerCase(Locale.US).contains(strSearch.toLowerCase(Locale.US))) {
                index++;
                continue;
            }

            TableRow trTblRow = new TableRow(this);
            tblThumb.addView(trTblRow);

            View v = vi.inflate(R.layout.theater_thumb, null);
            trTblRow.addView(v);

            // for layout view in ScrollView taking screen width by calculation, column is inclusive
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, 10, 0, 0);
            v.setLayoutParams(params);

            v.setTag(R.string.index_theater, String.valueOf(index));
            v.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dtSelectedTheater = dtDataTheaters.get(Integer.parseInt(v.getTag(R.string.index_theater).toString()));
                        displayTheaterDetails(1);
                    } catch (Exception e) {
                    }
                }
            });

            tvTheaterThumbName = (TextView)v.findViewById(R.id.tvTheaterThumbName);
            // Shows only the part of the name before the first hyphen.
            tvTheaterThumbName.setText(tmpDataTheater.getTheaterName().split("-")[0]);

            tvTheaterThumbAddr = (TextView)v.findViewById(R.id.tvTheaterThumbAddr);
            // The third comma-separated part is shown when present and non-empty: "1 Main St,
            // Suite 2, Springfield, CA" shows " Springfield" with its leading space. Shorter
            // addresses leave the layout's default text.
            String[] strAddrParts = tmpDataTheater.getAddress().split(",");

            if(strAddrParts.length > 2)
                if ((strAddrParts[2] != null) && strAddrParts[2].length() > 0)
                    tvTheaterThumbAddr.setText(strAddrParts[2]);

            tvTheaterThumbDist = (TextView)v.findViewById(R.id.tvTheaterThumbDist);

            if(tmpDataTheater.isFavourite())
                v.findViewById(R.id.tvTheaterThumbFav).setVisibility(View.VISIBLE);

            // Whole miles, rounded by the format, so 3.6 shows "4 MI".
            if (tmpDataTheater.getDistance() != Double.MAX_VALUE)
                tvTheaterThumbDist.setText(String.format("%.0f MI", tmpDataTheater.getDistance()));
            else
                tvTheaterThumbDist.setText("-NA-");

            index++;
        }
    }

    /**
     * Decodes an image at a quarter of its width and height into the ivThumb of the theater table
     * cell at rowindex and colindex; only non-null bitmaps are recorded and shown.
     */
    private void updateTheaterTitleImage(String image, int rowindex, int colindex) {
        TableLayout tblThumb = (TableLayout)vTheaterList.findViewById(R.id.tblThumb);
        ImageView ivThumb;
        ivThumb = (ImageView)((TableRow)tblThumb.getChildAt(rowindex)).getChildAt(colindex).findViewById(R.id.ivThumb);
        Bitmap bmpTmp;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;

            bmpTmp = BitmapFactory.decodeFile(image, options);
            if(bmpTmp != null) {
                bmpScreenRefs.add(bmpTmp);
                ivThumb.setImageBitmap(bmpTmp);
            }
        }
        catch (OutOfMemoryError e) {
            // An out-of-memory during decoding is logged and the image is left unchanged.
            e.printStackTrace();
        }
    }
}
