/*
 * Shows one HTML text chosen by the "screenName" extra: "Privacy Policy" and "About Us" pick
 * those, and anything else picks the terms and conditions. onCreate reads the extra, and initUI
 * sets the header and starts the fetch. ResponseParser reads the API reply, and its error dialog
 * finishes the screen on OK. The same screenName match is applied twice, once for the header title
 * and once for the field loaded into the WebView.
 */
package com.galdalor;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galdalor.model.MixResponseModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.networking.ResponseParser;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;

public class TermsOfServiceActivity extends AbstractFragmentActivity {

	private WebView mWebView;
	private String screenName;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_use);
		// Read before initUI, since loadWebView and the reply handler both branch on it.
		if(getIntent().hasExtra("screenName"))
			screenName = getIntent().getStringExtra("screenName");
		initUI();

		setStatusBar();

	
	}
	
	/***
	 * 	This method will initialize UI
	 */
	@Override
	public void initUI()
	{
		super.initUI();
		// The right header button is hidden with INVISIBLE so it keeps its space, and the
		// notification count is removed with GONE.
		ibtnRight.setVisibility(View.INVISIBLE);
		txtNotificationCount.setVisibility(View.GONE);
		setHeaderTypeface();
		
		loadWebView();
	}
	
	
	//---------LIFE CYCLE METHODS---------------------------------------
	
	@Override protected void onStart()
	{
		super.onStart();
	}
	
	@Override protected void onStop()
	{
		super.onStop();
	}
	
	
	/***
	 * 	This method will set up the webview and header, then fetch the content
	 */
	private void loadWebView()
	{
		mWebView = (WebView) findViewById(R.id.wv_terms_of_use);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		if(screenName.equalsIgnoreCase("Privacy Policy"))
			txtHeader.setText(getResources().getString(R.string.privacy_policy));
		else if(screenName.equalsIgnoreCase("About Us"))
			txtHeader.setText(getResources().getString(R.string.about_us));
		else
			txtHeader.setText(getResources().getString(R.string.terms_condition));
		// The header is set before the request, so the title shows while the content loads.
		callApi();
	}
	
	private void callApi()
	{
		// screenName is sent with the request and also picks the field from the reply.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getAboutUsAsyncTaskModel(this, screenName, new ApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}
	
	private class ApiCallResult implements ApiCallAsyncTaskDelegate
	{
		@Override
		public void apiCallResult(String result)
		{
			ResponseParser responseParser = new ResponseParser(TermsOfServiceActivity.this);
			responseParser.setAlertDialogListener(new ErrorAlertDialogListener());
			MixResponseModel tempModel = responseParser.getResponseModel(result);
			// A null model loads nothing, and the page stays blank.
			if (tempModel != null)
			{
				if (screenName.equalsIgnoreCase("Privacy Policy"))
					mWebView.loadData(tempModel.getPrivacyPolicy(), "text/html; charset=UTF-8", null);
				else if (screenName.equalsIgnoreCase("About Us"))
					mWebView.loadData(tempModel.getAboutUs(), "text/html; charset=UTF-8", null);
				else
					mWebView.loadData(tempModel.getTermsConditions(), "text/html; charset=UTF-8", null);
			}
		}
	}
	
	private class ErrorAlertDialogListener implements AlertDialogMessage.AlertDialogListener
	{
		@Override
		public void onAlertDialogOkButtonListener()
		{
			finish();
		}
	}
}
