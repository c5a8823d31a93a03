/*
 * Models a seat grid as a flat list of seats plus a map from grid position to seat. Each seat has
 * a row, a column, a status code and two description strings. setSeats is the only method that
 * fills the map and the row and column counts, so getSeat and the counts reflect the last list
 * passed to it. getSeat turns any position with no seat into a locked placeholder, so callers can
 * walk the full grid without null checks.
 */
package com.lorrino.android.regencytheatres.models;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

public class DataSeatingChart {
    public static class DataSeat {
        public static final int AVAILABLE = 0;
        public static final int SOLD = 1;
        public static final int LOCKED = 2;
        public static final int SELECTED = 3;

        private int row;
        private int column;
        private int status;
        private String rowDes;
        private String colDes;

        public DataSeat(int row, int column, int status) {
            super();
            this.row = row;
            this.column = column;
            this.status = status;
        }

        public DataSeat() {
            super();
        }

        public int getRow() {
            return row;
        }
        public void setRow( int row ) {
            this.row = row;
        }
        public int getColumn() {
            return column;
        }
        public void setColumn( int column ) {
            this.column = column;
        }
        public int getStatus() {
            return status;
        }
        public void setStatus( int status ) {
            this.status = status;
        }

        public String getRowDes() {
            return rowDes;
        }

        public void setRowDes( String rowDes ) {
            this.rowDes = rowDes;
        }

        public String getColDes() {
            return colDes;
        }

        public void setColDes( String colDes ) {
            this.colDes = colDes;
        }
    }

    private int rowCount;
    private int columnCount;
    private ArrayList<DataSeat> seats = new ArrayList<DataSeat>();
    /**
     * Keyed by Point with x as column and y as row. The put and the get must keep that order or
     * lookups miss.
     */
    private HashMap<Point, DataSeat> mappedSeats = new HashMap<Point, DataSeat>();
    
	public DataSeatingChart() {
		super();
	}

    /**
     * Rebuilds the counts and the seat map from the given seats. Two seats at the same spot keep the
     * last one.
     * For an empty list both counts become 1.
     */
    public void setSeats( ArrayList<DataSeat> seats ) {
        this.seats = seats;

        int rowCount = 0;
        int columnCount = 0;
        mappedSeats.clear();

        for( DataSeat ds : seats ) {
            // The counts come from the largest index, not from how many seats there are. Seats at
            // rows 0 and 4 give rowCount 5, even though rows 1 to 3 are empty.
            rowCount = Math.max( rowCount, ds.row );
            columnCount = Math.max( columnCount, ds.column );
            mappedSeats.put( new Point( ds.column, ds.row ), ds );
        }

        this.rowCount = rowCount + 1;
        this.columnCount = columnCount + 1;
    }

    public ArrayList<DataSeat> getSeats() {
        return seats;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public DataSeat getSeat( int row, int column ) {
        DataSeat res = mappedSeats.get( new Point( column, row ) );

        if( res == null ) {
            // The placeholder is made fresh on each call and never stored, so changing its status
            // has no lasting effect.
            return new DataSeat( row, column, DataSeat.LOCKED );
        } else {
            return res;
        }
    }

}
