/*
 * Builds one authenticated SMTP session at construction and reuses it for every message. The class
 * is its own Authenticator, so the session asks it for the stored user and password whenever the
 * server wants a login.
 */
package com.nordadex.GeminiHoroscopes;

import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends mail over SMTP with authentication, through Gmail's server unless the Java system
 * properties mail.smtp.host and mail.smtp.port name another.
 */
public class GMailSender extends Authenticator {

	private final String user;
	private final String password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		// Reading host and port from system properties lets a caller, such as a test, send mail to
		// a local server instead; otherwise port 587 with STARTTLS is used.
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.setProperty("mail.smtp.auth", "true");
		// TLS is used where the server offers it, as Gmail's does.
		props.setProperty("mail.smtp.starttls.enable", "true");
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Sends one mail from the account, shown under the name sender, to the comma-separated
	 * recipients.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		// The From address is always the login account; sender only sets the display name, so From
		// reads as "sender <account>".
		message.setFrom(new InternetAddress(user, sender));
		message.setSubject(subject);
		message.setText(body);
		// InternetAddress.parse splits the comma-separated list and throws on a malformed address,
		// so nothing is sent in that case.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		// Any connect, login or send failure is thrown out of sendMail; synchronized makes
		// concurrent callers send one message at a time over the shared session.
		Transport.send(message);
	}
}
