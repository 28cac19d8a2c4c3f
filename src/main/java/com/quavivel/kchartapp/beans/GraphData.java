/*
 * Carries chart data between Android components as a Parcelable: hourly, weekly and monthly int
 * series, their totals, the most recent rank and a maximum rank. writeToParcel and the Parcel
 * constructor use one fixed order: three arrays, recent_rank, three totals, then maxRank. CREATOR
 * rebuilds instances from that stream. The array constructor sets only the series, so totals and
 * ranks stay 0 until their setters are called.
 */
package com.quavivel.kchartapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class GraphData implements Parcelable{
	
	/**
	 * Each series is stored by reference; the getters hand back these same arrays.
	 */
	private int[] hourly;
	private int[] monthly;
	private int[] weekly;
	private int hourly_total;
	private int monthly_total;
	private int weekly_total;
	private int recent_rank;
	private int maxRank;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads fields in the order writeToParcel wrote them. createIntArray returns null where
	 * writeIntArray was given null, so null series survive a round trip.
	 */
	public GraphData(Parcel dest)
	{
		if(dest != null){
			
			this.hourly = dest.createIntArray();
			this.monthly = dest.createIntArray();
			this.weekly = dest.createIntArray();
			
			// recent_rank sits between the arrays and the totals in the stream; keep it here to
			// match writeToParcel.
			this.recent_rank = dest.readInt();
			
			this.hourly_total = dest.readInt();
			this.monthly_total = dest.readInt();
			this.weekly_total = dest.readInt();
			
			this.maxRank = dest.readInt();
		}

	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {


		// With a null Parcel nothing is written.
		if (dest != null)
		{

			dest.writeIntArray(this.hourly);
			dest.writeIntArray(this.monthly);
			dest.writeIntArray(this.weekly);
			
			dest.writeInt(this.recent_rank);
			
			dest.writeInt(this.hourly_total);
			dest.writeInt(this.monthly_total);
			dest.writeInt(this.weekly_total);
			
			dest.writeInt(this.maxRank);
		}

	}

	public static final Parcelable.Creator<GraphData> CREATOR = new Parcelable.Creator<GraphData>() {
		public GraphData createFromParcel(Parcel in) {
			return new GraphData(in);
		}
		public GraphData[] newArray(int size) {
			return new GraphData[size];
		}
	};
	
	/**
	 * The totals, recent_rank and maxRank keep their default 0 here.
	 */
	public GraphData(int[] hourly, int[] monthly, int[] weekly){
		this.hourly = hourly;
		this.monthly = monthly;
		this.weekly = weekly;
	}
	
	/**
	 * Returns the stored array itself, so changing its elements changes this object.
	 */
	public int[] getHourly(){
		return this.hourly;
	}

	public int[] getMonthly(){
		return this.monthly;
	}

	public int[] getWeekly(){
		return this.weekly;
	}
	
	public void setHourly_total(int hourly){
		this.hourly_total = hourly;
	}
	
	public void setMonthly_total(int monthly){
		this.monthly_total = monthly;
	}
	
	public void setWeekly_total(int weekly){
		this.weekly_total = weekly;
	}
	
	public int getHourly_total(){
		return this.hourly_total;
	}
	
	public int getMonthly_total(){
		return this.monthly_total;
	}
	
	public int getWeekly_total(){
		return this.weekly_total;
	}
	
	public void setRecent_rank(int rank){
		this.recent_rank = rank;
	}
	
	public int getRecent_rank(){
		return this.recent_rank;
	}
	
	public void setMaxRank(int maxRank){
		this.maxRank = maxRank;
	}
	
	public int getMaxRank(){
		return this.maxRank;
	}
}
