package com.galdalor.model;

/***********************************************************************************************************
 * A city of a state.
 */
public class CityModel {

}
