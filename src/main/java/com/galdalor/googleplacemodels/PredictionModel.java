package com.galdalor.googleplacemodels;

/***********************************************************************************************************
 * A Places autocomplete prediction.
 */
public class PredictionModel {

}
