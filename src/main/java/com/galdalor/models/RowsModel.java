package com.galdalor.models;

import java.util.ArrayList;

/***********************************************************************************************************
 * One origin row of a Distance Matrix reply.
 */
public class RowsModel {

	private ArrayList<ElementModel> elements;

	public ArrayList<ElementModel> getElements() {
		return elements;
	}
}
