package com.galdalor.model;

/***********************************************************************************************************
 * A state of a country.
 */
public class StateModel {

}
