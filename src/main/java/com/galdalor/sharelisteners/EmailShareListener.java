package com.galdalor.sharelisteners;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.galdalor.utils.AppConstants;

/**
 * Click handler that shares text through any app accepting an ACTION_SEND text/plain intent. The
 * subject goes in as given, and emailText is passed through Html.fromHtml, so its tags become
 * styled text rather than raw markup. The activity is started on the context given to the
 * constructor. Two private builders assemble HTML bodies by joining heading, link, postedDate,
 * postedBy and postType between fixed labels; the second also adds a desc block. onClick does not
 * call either builder; it sends the constructor's emailText as it stands.
 */
public class EmailShareListener implements View.OnClickListener, AppConstants {

	private String heading;
	private String link;
	private String subject;
	private String desc;
	private String emailText;
	private String postType;
	private String postedBy;
	private String postedDate;
	private Context context;

	public EmailShareListener(Context context, String subject, String emailText){
		this.context = context;
		this.subject = subject;
		this.emailText = emailText;
	}

	@Override
	public void onClick(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
		context.startActivity(sendIntent);
	}

	/**
	 * It return text for SHARE use like- link, posted date, post posted by and post type
	 */
	private String getEmailTextForArticle(){
		String emailTxt =  "<body><b>"+ heading +"<br>"+
				"..............................</b><br><br><b><font color='blue'>Link to Qday thread</font></b><br>"+
				"<a href='"+ link +"'>"+ link +"</a><br><br>" +
				"<b><font color='green'>Posted Date :</font></b><br>"+
				postedDate+"<br><br>"+
				"<b><font color='green'>Posted By :</font></b><br>"+postedBy+"<br><br>" +
				"<b><font color='green'>Post type :</font></b><br>"+postType+"</body>";

		return emailTxt;
	}

	/**
	 * It return text for SHARE use like- link, posted date, post posted by, description and post type
	 */
	private String getEmaillTextForA_V_P_Q(){
		String emailTxt =  "<body><b>"+ heading +"<br>"+
				"..............................</b><br><br><b><font color='blue'>Link to Qday thread</font></b><br>"+
				"<a href='"+ link +"'>"+ link +"</a><br><br>" +
				"<b><font color='green'>Posted Date :</font></b><br>"+
				postedDate+"<br><br>"+
				"<b><font color='green'>Posted By :</font></b><br>"+postedBy+"<br><br>" +
				"<b><font color='green'>Description :</font></b><br>"+desc+"<br><br>" +
				"<b><font color='green'>Post type :</font></b><br>"+postType+"</body>";

		return emailTxt;
	}
}
