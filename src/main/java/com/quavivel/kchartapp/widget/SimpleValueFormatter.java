/*
 * Formats a value as a whole number with digit grouping; from ten million up only the first four
 * characters plus "..." remain, so 12,345,678 shows as 12,3...
 */
package com.quavivel.kchartapp.widget;

public class SimpleValueFormatter implements GraphValueFormatter {
	@Override
	public String format(float value) {
		//limit 7 char width
		int display_max = 7;
		String string_value = String.format("%,d", (int)value);
		String result;

		if(value >= 10000000){
			result = string_value.substring(0,display_max-3)+"...";
		}
		else{
			result = string_value;
		}

		return result;
	}
}
