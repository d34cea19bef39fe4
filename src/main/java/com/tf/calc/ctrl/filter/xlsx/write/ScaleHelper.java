/*
 * Maps a line style (0 to 5) and a type (0 to 3) to a border width from a fixed table; any other
 * index throws ArrayIndexOutOfBoundsException.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

public class ScaleHelper {
	private int[][] borderWidths = { {3175, 3175, 12700, 25400}, {3175, 12700, 25400, 38100}, {3175, 3175, 12700, 25400}, {3175, 3175, 12700, 25400}, {3175, 12700, 25400, 38100}, {3175, 3175, 12700, 25400}};
	
	public int getBorderWidth(int lineStyle, int type) {
		return borderWidths[lineStyle][type];
	}
}
