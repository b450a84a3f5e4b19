/*
 * Holds a vector of persistence rows for alert processing; both getters return the same stored
 * reference, and the no-argument constructor leaves it null until setAlertRow is called.
 */
package com.adventnet.sym.adsm.auditing.server.alert.queue;

import com.adventnet.persistence.Row;

import java.util.Vector;

public class AlertData {

	private Vector<Row> alertRow;
	
	public AlertData(){

	}
	
	public AlertData(Vector<Row> v){
		this.alertRow = v;
	}

	public Vector<Row> getAlertDumpData(){
		return alertRow;
	}

	public Vector<Row> getAlertRow() {
		return alertRow;
	}

	public void setAlertRow(Vector<Row> alertRow) {
		this.alertRow = alertRow;
	}
	
	
	
}
