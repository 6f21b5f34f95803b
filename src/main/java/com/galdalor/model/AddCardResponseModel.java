package com.galdalor.model;

/***********************************************************************************************************
 * Reply of the card saving; any parsed reply counts as saved.
 */
public class AddCardResponseModel {

}
