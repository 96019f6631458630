/*
 * Sends one HTML message over SMTP with JavaMail. The session comes from the JVM system
 * properties, and the recipients come from a delimited string. A MessagingException is printed to
 * error output and is not rethrown.
 */
package com.qihoo.redline.mail;

import com.qihoo.utils.Q;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过SMTP发送HTML邮件（扫描报告）。服务器、端口和发件人取自JVM属性：
 * mail.smtp.host、mail.smtp.port、mail.from。
 */
public class SendMail {

	/**
	 * @param title 邮件标题
	 * @param content HTML正文
	 * @param addresses 收件人，以 , 或 ; 分隔
	 * @param from 发件人，为null时使用 mail.from 设置
	 */
	public static void sendMail(String title, String content, String addresses, String from) {
		try {
			List<InternetAddress> to = new ArrayList<InternetAddress>();
			for (String address : addresses.split("[,;]")) {
				if (!Q.isEmptyString(address)) {
					to.add(new InternetAddress(address.trim()));
				}
			}
			Session session = Session.getInstance(System.getProperties());
			MimeMessage message = new MimeMessage(session);
			if (from != null) {
				message.setFrom(new InternetAddress(from));
			} else {
				// With no argument, JavaMail takes the sender from the session properties, which
				// here are the system properties.
				message.setFrom();
			}
			message.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
			message.setSubject(title, "UTF-8");
			message.setContent(content, "text/html;charset=UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (MessagingException e) {
			// Only MessagingException is caught, which covers malformed addresses. A null
			// addresses string throws NullPointerException out of the method at split.
			Q.printlnErr("邮件发送失败：" + e);
		}
	}
}
