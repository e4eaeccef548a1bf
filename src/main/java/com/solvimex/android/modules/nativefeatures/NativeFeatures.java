/*
 * Builds the system intents for two hand-offs, adding a contact and writing a mail, and every
 * public method ends by passing its intent to start. The context given at construction is the only
 * state the methods share, and myapp passes the application context.
 */
package com.solvimex.android.modules.nativefeatures;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The phone's own screens the app hands on to: the contacts' insert screen and the mail composer.
 * They are started from the application context, so each in a new task.
 */
public class NativeFeatures {

	private final Context context;

	public NativeFeatures(final Context context) {
		this.context = context;
	}

	/**
	 * Opens the contacts' insert screen filled in
	 * 
	 * @param name
	 * @param tel
	 * @param mail
	 */
	public void addContactNative(final String name, final String tel, final String mail) {
		final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		// Setting the raw-contact type lets the system pick the contacts screen that handles
		// inserts; the three arguments become the form's prefilled fields.
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, tel);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
		start(intent);
	}

	/**
	 * Opens the mail composer
	 * 
	 * @param subject
	 * @param body
	 * @param to
	 *            the address written to
	 */
	public void createMail(final String subject, final String body, final String to) {
		// SENDTO with a mailto URI limits the choice to mail apps, and fromParts puts the address
		// in the URI's scheme-specific part, which is where BalloonTest reads it back.
		final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(intent);
	}

	private void start(final Intent intent) {
		// A context that is not an Activity has no task to start into, and startActivity from it
		// throws without this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
