/*
 * Defines what a graph container asks of its labels: how many labels to draw and which views to
 * use, plus the maximum value that scales the graph.
 */
package com.quavivel.kchartapp.widget;

import android.view.View;

public abstract class BaseLabelAdapter {
	/**
	 * The "vote" default is always overwritten, since the only constructor assigns the given type.
	 */
	private String graphType = "vote";
	/**
	 * Used only by "rank" graphs, where the highest rank sets the scale instead of the data.
	 */
	private int maxRank;
	public int[] values;

	public BaseLabelAdapter(String graphType) {
		this.graphType = graphType;
	}
	
	public void setValues(int[] values){
		this.values = values;
	}
	
	public String getGraphType(){
		return graphType;
	}
	
	public void setMaxRank(int rank){
		maxRank = rank;
	}
	
	public int getMaxRank(){
		return maxRank;
	}
	
	public abstract int getValueLabelsAmount();
	public abstract View getValueLabelsView(int position, int value);
	public abstract View getBottomLabelsView(int position);
	public abstract int getBottomLabelsCount();
	public abstract int getMaxValue(int[] values);
}
